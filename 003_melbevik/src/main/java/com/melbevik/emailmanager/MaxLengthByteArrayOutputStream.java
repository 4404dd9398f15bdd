/*
 * Caps how many bytes the buffer accepts, drops the rest and sets a flag that reset clears.
 */
package com.melbevik.emailmanager;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that drops bytes beyond maxLength (when positive)
 * and records that truncation happened.
 */
public class MaxLengthByteArrayOutputStream extends ByteArrayOutputStream
{
	/**
	 * Zero or less means no cap, and only the no-argument constructor sets 32.
	 */
	protected int maxLength = -1;
	private boolean wasTruncated = false;
	public MaxLengthByteArrayOutputStream()
	{
		maxLength = 32;
	}
	public MaxLengthByteArrayOutputStream(int _bufferSize)
	{
		super(_bufferSize);
	}
	public MaxLengthByteArrayOutputStream(int _bufferSize, int _maxLength)
	{
		super(_bufferSize);
		maxLength = _maxLength;
	}
	public void setMaxLength(int _maxLength)
	{
		maxLength = _maxLength;
	}
	public synchronized void write(int b)
	{
		if (maxLength > 0)
		{
			if (count>=maxLength)
			{
				wasTruncated = true;
				return;
			}
		}
		super.write(b);
	}
	public synchronized void write(byte b[], int off, int len)
	{
		if (maxLength > 0)
		{
			if (count >= maxLength)
			{
				wasTruncated = true;
				return;
			}
		}
		if (maxLength > 0)
		{	
			// Clips a write to the room that is left: with a cap of 10, count 7 and len 5, only 3
			// bytes are kept.
			if (count+len > maxLength)
			{
				len = maxLength - count;
				wasTruncated = true;
			}
		}
		super.write(b, off, len);
	}
	public synchronized void reset()
	{
		super.reset();
		wasTruncated = false;
	}
	boolean wasTruncated()
	{
		return wasTruncated;
	}
}
