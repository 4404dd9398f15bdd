/*
 * Binds a Configuration to a file on disk and moves its contents through a serializer. load clears
 * the entries, reads the whole file through a LockedFile opened for reading, and copies in what
 * the serializer decodes. save creates missing parent directories, serializes this object and
 * overwrites the file. Each instance keeps its own serializer, obtained from newInstance on the
 * given one or on the INI default, and one LockedFile that load and save open and then close in
 * finally. The getters, setters, load, save and copy synchronize on the instance, so on one object
 * a load or save never overlaps a change of path or serializer.
 */
package com.melbevik.config;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIOException;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.file.LockedFile;
import com.melbevik.file.SplkFileLockException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ConfigurationFile extends Configuration
{
	/**
	 * Built once when the class loads; the constructors without a serializer, and those given
	 * null, take their serializer from newInstance on this template.
	 */
	public static final AbstractConfigurationSerializer DEFAULT_SERIALIZER = newDefaultSerializer();
	private AbstractConfigurationSerializer serializer;
	/**
	 * Shared by every load and save on this object; each call closes it in finally so the next
	 * call can open it again.
	 */
	private final LockedFile file = new LockedFile();
	/**
	 * Left null by the constructors without a File argument, including both copy constructors, so
	 * a path must be set before save passes its Path check.
	 */
	private File path;

	private static AbstractConfigurationSerializer newDefaultSerializer()
	{
		try
		{
			return new IniConfigurationSerializer();
		}
		catch (SplkIllegalArgumentException e)
		{
			return null;
		}
	}

	public ConfigurationFile()
	{
		this(DEFAULT_SERIALIZER);
	}

	public ConfigurationFile(AbstractConfigurationSerializer serializer)
	{
		this.serializer = (null == serializer) ? DEFAULT_SERIALIZER.newInstance() : serializer.newInstance();
	}

	public ConfigurationFile(File path) throws SplkIllegalArgumentException
	{
		this(path, DEFAULT_SERIALIZER);
	}

	public ConfigurationFile(File path, AbstractConfigurationSerializer serializer) throws SplkIllegalArgumentException
	{
		ExceptionUtils.isNull(path, "Path");
		throwIfCanonicalPathIsNullOrEmpty(path);
		this.path = path;
		this.serializer = (null == serializer) ? DEFAULT_SERIALIZER.newInstance() : serializer.newInstance();
	}

	public ConfigurationFile(Configuration config) throws SplkIllegalArgumentException
	{
		ExceptionUtils.isNull(config, "Configuration");

		serializer = DEFAULT_SERIALIZER.newInstance();

		copy(config);
	}

	public ConfigurationFile(ConfigurationFile config) throws SplkIllegalArgumentException
	{
		ExceptionUtils.isNull(config, "Configuration file");

		// Reads the source's serializer under the source's lock, the same lock its setSerializer
		// holds.
		synchronized (config)
		{
			this.serializer = config.serializer.newInstance();
		}

		copy(config);
	}

	public synchronized AbstractConfigurationSerializer getSerializer()
	{
		return serializer;
	}

	public synchronized File getPath()
	{
		return path;
	}

	public synchronized String getLineSeparator()
	{
		return serializer.getLineSeparator();
	}

	public synchronized void setSerializer(AbstractConfigurationSerializer serializer) throws SplkIllegalArgumentException
	{
		ExceptionUtils.isNull(serializer, "Serializer");

		this.serializer = serializer.newInstance();
	}

	public synchronized void setPath(File path) throws SplkIllegalArgumentException
	{
		ExceptionUtils.isNull(path, "Path");
		throwIfCanonicalPathIsNullOrEmpty(path);

		this.path = path;
	}

	public synchronized void setLineSeparator(String lineSeparator) throws SplkIllegalArgumentException
	{
		ExceptionUtils.isNull(lineSeparator, "Line separator");
		serializer.setLineSeparator(lineSeparator);
	}

	public String toString()
	{
		StringBuilder buffer = new StringBuilder("ConfigurationFile{");
		buffer.append(super.toString());
		buffer.append(",path='").append(path).append("'}");
		return buffer.toString();
	}

	public synchronized void load() throws SplkFileLockException, SplkIOException, SplkIllegalArgumentException
	{
		// Entries are cleared before the read, so if opening or reading throws
		// SplkIllegalStateException the method returns quietly with an empty configuration, not
		// the previous contents.
		clear();

		ByteBuffer b = null;
		try
		{
			file.open(path, LockedFile.AccessType.Read);
			b = file.read();
		}
		catch (SplkIllegalStateException e)
		{
			return;
		}
		finally
		{
			// Also runs on the early return; decoding happens only after close, so the lock is not
			// held while entries are copied in.
			file.close();
		}

		if (null != b)
		{
			copy(serializer.deserialize(b.array()));
		}
	}

	public synchronized void save() throws SplkFileLockException, SplkIOException, SplkIllegalArgumentException
	{
		ExceptionUtils.isNull(path, "Path");
		File dir = path.getParentFile();
		// A path without a parent component has no directories to create
		if (null != dir && !dir.exists())
		{
			dir.mkdirs();
		}

		// Checked again after mkdirs, whose boolean result is not used; the directory's existence
		// is the real test of success.
		if (null != dir && !dir.exists())
		{
			SplkIOException e = new SplkIOException("Unable to make necessary directories to save file with path: "
				+ dir.getAbsolutePath());
			e.logDebug();
			throw e;
		}

		try
		{
			byte[] b = serializer.serialize(this);
			ByteBuffer buffer = ByteBuffer.allocate(b.length);

			buffer.put(b);
			// flip moves the position back to 0 and keeps the limit at b.length, so write sees
			// every serialized byte; for a 12-byte result the position goes from 12 to 0 with the
			// limit at 12.
			buffer.flip();

			file.open(path, LockedFile.AccessType.Overwrite);

			file.write(buffer);
		}
		catch (SplkIllegalStateException e)
		{
			// A state error from the serializer or the locked file reaches callers as an I/O
			// failure naming the absolute path.
			SplkIOException ioe = new SplkIOException("Unable to save file with path: " + path.getAbsolutePath());
			ioe.logDebug();
			throw ioe;
		}
		finally
		{
			file.close();
		}
	}

	protected synchronized void copy(Configuration config)
	{
		super.copy(config);
	}

	private void throwIfCanonicalPathIsNullOrEmpty(File path) throws SplkIllegalArgumentException
	{
		try
		{
			// Resolving the canonical path rejects paths the platform cannot resolve, and
			// isNullOrEmpty rejects an empty result.
			ExceptionUtils.isNullOrEmpty(path.getCanonicalPath(), "Canonical path");
		}
		catch (IOException nestedException)
		{
			// The IOException is kept as the cause, so the reason the path could not be resolved
			// is not lost.
			SplkIllegalArgumentException e = new SplkIllegalArgumentException(String.format("Unable to get canonical path for <%s>.", path),
				nestedException);
			e.logDebug();
			throw e;
		}
	}
}
