package com.melbevik.emailmanager;

import java.io.IOException;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
* A set of static utility methods that can be used on 
* a javax.mail.Message (or a javax.mail.Part).
*/
public class MessageUtils 
{
	private static final SplkLoggerEEM	log = new SplkLoggerEEM(MessageUtils.class);

  public static void setFrom(Message message, String from) 
    throws AddressException, MessagingException 
  {
    message.setFrom(new InternetAddress(from));    
  }
  
  public static void setTo(Message message, String to) 
    throws AddressException, MessagingException 
  {
    // Replaces any existing TO recipients with this single address.
    message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));    
  }
  
  public static void setSubject(Message message, String subject) 
    throws MessagingException 
  {
    message.setSubject(subject);    
  }
  
  /**
  * Sets the specified plain text message content, the optional 
  * HTML message content as an alternative to it, and the specified
  * files as attachments. The message content type is multipart/mixed.
  */
  public static void setContent(Message message, String plainTextMessageContent, 
                                String htmlMessageContent, List<String> attachmentList) 
    throws MessagingException 
  {
    // A 'mixed' root part
    MimeMultipart mpRoot = new MimeMultipart("mixed");
    
    // And an 'alternative' subpart for text/html and text/plain parts
    Multipart multipart = new MimeMultipart("alternative");
    
    BodyPart plainMessageBodyPart = new MimeBodyPart();
    // and set the plain text message
    plainMessageBodyPart.setContent(plainTextMessageContent, "text/plain; charset=UTF-8"); 
    // Plain text goes first in the alternative part; mail clients prefer the last alternative they
    // can show, so HTML wins.
    multipart.addBodyPart(plainMessageBodyPart);    
    
	if ( htmlMessageContent != null)
	{
		/* If we have HTML content, add it as an alternative to the plain text */
	    BodyPart htmlMessageBodyPart = new MimeBodyPart();
	    htmlMessageBodyPart.setContent(htmlMessageContent, "text/html; charset=UTF-8");
	    multipart.addBodyPart(htmlMessageBodyPart);    
	}
	
	/* This part holds the plain & html alternatives. */
	MimeBodyPart contentPartRoot = new MimeBodyPart();
	contentPartRoot.setContent(multipart);
	mpRoot.addBodyPart(contentPartRoot);
	
    // Set up attachments for email
	MimeMultipart mpAttach = new MimeMultipart();
	// attachmentList must not be null; the attachment multipart is only added to the root when it
	// holds at least one part.
	for (String attachment : attachmentList)
	{
       	MimeBodyPart mbp2 = new MimeBodyPart();
    	try
        {
            mbp2.attachFile(attachment);      	
    	    mpAttach.addBodyPart(mbp2);                
   	    }
       	catch (IOException ie)
       	{
			// A file that cannot be read is reported and skipped, so the message is built without
			// it.
			System.err.println("Error: " + ie.getMessage());
       	}
	}
	
	/* Wrap the attachments as a single part & attach to the root multipart */
	if (mpAttach.getCount() > 0)
	{
		MimeBodyPart attachPartRoot = new MimeBodyPart();
		attachPartRoot.setContent(mpAttach);
		mpRoot.addBodyPart(attachPartRoot);
	}
	
    // Make the mixed multipart the message content
    message.setContent(mpRoot);
  	// Updates headers such as Content-Type to match the new content.
  	message.saveChanges();  	
  }
  public static int getHtmlSize(Part p)
	throws MessagingException, IOException
  {
	int result = 0;
	
	try
	{
		// Sums the sizes of text/html parts at any depth; other parts count as zero.
		if (p.isMimeType("multipart/*"))
		{
			Multipart mp = (Multipart)p.getContent();
			int count = mp.getCount();
			for (int i = 0; i < count; i++)
				result += getHtmlSize(mp.getBodyPart(i));
		}
		else if (p.isMimeType("text/html"))
		{	
			result += p.getSize();
		} 
	} catch (MessagingException e) {
		log.stack(e);
	}
	return (result);
  }
}
