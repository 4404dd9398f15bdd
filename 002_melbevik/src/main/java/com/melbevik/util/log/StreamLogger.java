package com.melbevik.util.log;

import com.melbevik.exception.SplkIOException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;

import org.apache.log4j.Level;

/**
 * This class is here to service the need to log data logged to an individual stream such as the output of
 * Process.getInputStream() or Process.getErrorStream().  It is not a Logger that logs its own data to a stream.
 * This class is for capturing data from stdout/stderr of a process running as a child process.
 *   
 */
public class StreamLogger implements Runnable
{
	/**
	 * stop() waits at most this long. After that the thread reference is dropped even if the
	 * thread is still running.
	 */
	public static final int	MAX_THREAD_TERMINATION_SLEEP	= 1000;	// msecs
	
	private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(StreamLogger.class);
	
	/** streamName */
	private final String name;
	/** logLevel */
	private final Level level;
	/** Thread */
	private Thread loggingThread;
	/** pipedInputStream */
	private PipedInputStream pipedInputStream;
	/** pipedOutputStream */
	private PipedOutputStream pipedOutputStream;
	
	/** Constructor
	 * @param name Name of the stream.
	 */
	public StreamLogger(final String name)
	{
		// Captured output appears only when the DUMP level is enabled.
		this(name, SplkLevel.DUMP);
	}
	
	/** Constructor
	 * @param name Name of the stream.
	 * @param level Logging level
	 */
	public StreamLogger(final String name, final Level level)
	{
		try {
			log.callBegin("Begin. Name <%s> Level <%s>.", name, level);
			
			this.name = name;
			this.level = level;
		} finally {
			log.callEnd();
		}
	}
	
	/**
	 * Returns null before start() and after stop(). A child's output has to be copied into this
	 * stream after start().
	 */
	public synchronized OutputStream getOutputStream() {
		return pipedOutputStream;
	}
	
	/**
	 * Is this thread started and running?
	 * @return true if running
	 */
	public synchronized boolean isStarted()
	{
		return (null != loggingThread && loggingThread.isAlive());
	}
	
	/**
	 * Convert the object to a string for pretty-print display.
	 * @return
	 */
	public String toString()
	{
		final StringBuilder buffer = new StringBuilder("StreamLogger{");
		buffer.append('}');
		
		return buffer.toString();
	}
	
	/**
	 * Start the logging thread.
	 * @throws SplkIOException Catch all exception
	 */
	public synchronized void start() throws SplkIOException
	{
		try
		{
			log.callBegin();
			// Every start creates a new pipe pair, so a stream obtained before a stop is never
			// reused.
			if (null == loggingThread || !loggingThread.isAlive())
			{
				pipedInputStream = new PipedInputStream();
				pipedOutputStream = new PipedOutputStream(pipedInputStream);
				
				loggingThread = new Thread(this, name);
				loggingThread.start();
			}
			else {
				log.call("Already started.");
			}
		}
		catch (IOException ioe) {
			SplkIOException exception = new SplkIOException("Unable to create pipe output stream.", ioe);
			exception.logDebug();
			// A half-created pipe is closed and the references cleared, so the logger is left
			// stopped.
			closeStreams();
			
			throw exception;
		}				
		finally {
			log.callEnd();
		}
	}
	
	/**
	 * Stop the logging thread.
	 */
	public synchronized void stop()
	{
		try {
			log.callBegin();
			if (null != loggingThread && loggingThread.isAlive())
			{				
				// Close the streams
				closeStreams();
				
				// Close down thread
				try {
					// Closing the pipe first makes readLine return or throw, which lets the thread
					// end within this wait.
					loggingThread.join(MAX_THREAD_TERMINATION_SLEEP);
				}
				catch (InterruptedException ex) {}
				
				loggingThread = null;
			}
			else {
				log.call("Already stopped.");
			}
		}
		finally {
			log.callEnd();
		}
	}
	
	/**
	 * This is the run() method for the thread.  It reads lines from the input stream and logs them.
	 */
	public void run()
	{
		try {
			log.callBegin();
			// The synchronized getter blocks until start() releases the lock, so the streams it
			// set are visible here.
			final PipedInputStream inputStream = getPipedInputStream();
			if (null == inputStream) {
				log.debug("Input stream is null.");
				return;
			}
			
			final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			
			for(;;)
			{
				try {
					String logInfo = reader.readLine();
					if (null == logInfo) {
						// End of stream: the writer has closed its end.
						closeReader(reader);
						return;
					}
					
					// Lines below the level are still read and dropped. This keeps the fixed pipe
					// buffer drained so the writer does not block.
					if ( log.wouldLog(level) ) {
						 log.logUnformattedMsg(level, logInfo);
					}
				}
				catch(IOException ex)
				{
					// This includes the failure caused by stop() closing the pipe, and it ends the
					// thread.
					log.debug("Caught exception while reading: %s.", ex);
					closeReader(reader);
					return;
				}
			}
		} finally {
			log.callEnd();
		}
		
	}
	
	/**
	 * Get the input stream.
	 * @return PipedInputStream
	 */
	private synchronized PipedInputStream getPipedInputStream() {
		return pipedInputStream;
	}
	
	/**
	 * Close the various streams and null references.
	 */
	private synchronized void closeStreams() {
		if (null != pipedOutputStream)
		{
			closeOutputStream(pipedOutputStream);
			pipedOutputStream = null;
		}
		if (null != pipedInputStream)
		{
			closeInputStream(pipedInputStream);
			pipedInputStream = null;
		}
	}

	/**
	 * Close the input stream.
	 * @param inputStream
	 */
	private void closeInputStream(final InputStream inputStream)
	{
		try {
			inputStream.close();
		}
		catch(IOException ex)
		{
			log.trace("Caught exception while closing input stream: %s.", ex);
		}
	}

	/**
	 * Close the output stream.
	 * @param outputStream
	 */
	private void closeOutputStream(final OutputStream outputStream)
	{
		try {
			outputStream.close();
		}
		catch(IOException ex)
		{
			log.trace("Caught exception while closing output stream: %s.", ex);
		}
	}

	/**
	 * Close the reader.
	 * @param reader
	 */
	private void closeReader(final Reader reader)
	{
		try {
			reader.close();
		}
		catch(IOException ex)
		{
			log.trace("Caught exception while closing reader: %s.", ex);
		}
	}

}
