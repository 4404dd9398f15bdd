/*
 * Wraps one MIME body part as an attachment, tagged with a display name, a content ID and one of
 * three kind codes (EMAIL, FILE or EMBED). It reads the part's type, estimates its size and writes
 * its content to a path, a File or a stream. The kind code decides whether getParsedEmailMessage
 * turns the part into a nested message. Separately from the part, the object carries a temp file
 * name, a File and an AWT Component, which callers set and read back.
 */
package com.melbevik.emailmanager;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;

public class EmailAttachment 
{
	private static final SplkLoggerEEM log = new SplkLoggerEEM(EmailAttachment.class);

	private String	name;
	private String	contentID;
	private MimeBodyPart	mbp;
	/**
	 * Holds EMAIL, FILE or EMBED; attTypeStr turns it into text for logging, and any other value
	 * prints as UNDEFINED.
	 */
	private int 	type;

	public static final int EMAIL	= 1;
	public static final int FILE	= 2;
	public static final int EMBED	= 3;
	
	private String tempFileName;
	private File outFile;
	private Component c;
	
	/**
	 * Leaves the part null, so only the plain setters and getters work on an object built this
	 * way.
	 */
	public EmailAttachment()
	{}
	
	public EmailAttachment(String _name, String _contentID, MimeBodyPart _mbp, int _type)
	{
		log.callBegin("name<%s> contentID<%s> type<%s>", _name, _contentID, attTypeStr(_type));
		name = _name;
		mbp = _mbp;
		type = _type;
		contentID = _contentID;
		log.callEnd();
	}
	
	public String getName()
	{
		log.callBegin();
		log.callEnd("<%s>",name);
		return name;
	}
	
	public void setName(String _n)
	{
		name = _n;
	}
	
	public String getContentID()
	{
		log.callBegin();
		log.callEnd("<%s>", contentID);
		return contentID;
	}

	public String getContentType() throws MessagingException
	{
		return(mbp.getContentType());
	}
	
	public int getType()
	{
		log.callBegin();
		log.callEnd();
		return type;
	}
	
	public ParsedEmailMessage getParsedEmailMessage()
		throws MessagingException, IOException
	{
		log.callBegin();
		ParsedEmailMessage pe = null;
		// Only EMAIL attachments are parsed, with the part's content cast to a Part; every other
		// type returns null.
		if (type == EMAIL)
		{
			pe = new ParsedEmailMessage((Part)mbp.getContent());
		}
		log.callEnd("<%s>", pe == null ? null : pe.getHeader());
		return pe;
	}

	public void setType(int _newType)
	{
		log.callBegin("type<%d><%s>",_newType, attTypeStr(_newType));
		type = _newType;
		log.callEnd();
	}
	
	public int getSize()
	{
		log.callBegin();
		// Falls back to 1024 when reading the part's size throws MessagingException.
		int		_sz = 1024;
		try 
		{
			log.callEnd();
			_sz = mbp.getSize();
			// The compound assignment truncates back to int, so an encoded size of 2600 becomes
			// 1899.
			_sz *= 0.730769; /* Estimate the decoded size from the encoded size */
		} catch (MessagingException e) {}
		log.callEnd("<%d>",_sz);
		return _sz;
	}

	public void save(String _path) throws MessagingException,IOException
	{
		log.callEnd("path<%s>",_path);
		String 	savename;
		// An empty path saves under the last component of the name, relative to the working
		// directory: the name docs/report.pdf gives report.pdf.
		if (_path.equals(""))
		{
			savename = new File(name).getName();
		} else
		{
			savename = _path;
		}
		File f = new File(savename);
		mbp.saveFile(f);
		log.callEnd("savename<%s>", savename);
	}
	
	public void save(OutputStream _out) throws MessagingException,IOException
	{
		log.callBegin();
		InputStream _in = mbp.getInputStream();
		try
		{
			int bytesRead;
			byte[] buffer = new byte[2048];
			for (bytesRead = _in.read(buffer); bytesRead != -1;bytesRead = _in.read(buffer))
		    {
		        if (bytesRead > 0) {
		            _out.write(buffer, 0, bytesRead);
		        }
		    }
		}
		finally
		{
			// Closes the caller's output stream as well as the part's input, so the caller cannot
			// write to it afterwards.
			log.callEnd();
			_in.close();
			_out.flush();
			_out.close();
		}
	}
	
	public void save(File f) throws MessagingException,IOException
	{
		mbp.saveFile(f);
	}

	public static String attTypeStr(int _attType)
	{
		switch(_attType)
		{
		case EMAIL:		return "EMAIL";
		case FILE:		return "FILE";
		case EMBED:		return "EMBED";
		default:		return "UNDEFINED";
		}
	}

	public static int strAttType(String _attType)
	{
		if ("EMAIL".equals(_attType)) 	return EMAIL;
		if ("FILE".equals(_attType)) 	return FILE;
		if ("EMBED".equals(_attType)) 	return EMBED;
		// Matching is exact and case-sensitive, and anything else, including null, gives -1.
		return -1;
	}
	
	public String toString()
	{
		return this.getName();
	}

	public String getTempFileName() 
	{
		return tempFileName;
	}

	public void setTempFileName(String tempFileName) 
	{
		this.tempFileName = tempFileName;
	}

	public void setFile(File f)
	{
		outFile = f;
	}
	
	
	public File 	getFile()
	{
		return outFile;
	}

	public void setComponent(Component c)
	{
		this.c = c;
	}

	public Component getComponent()
	{
		return c;
	}
}
