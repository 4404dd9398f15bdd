package com.melbevik.emailmanager;

import com.melbevik.util.log.SplkLevel;
import com.sun.mail.imap.IMAPFolder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessageContext;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;
import javax.mail.util.SharedByteArrayInputStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.safety.Whitelist;

/**
 * Simple wrapper class for basic information that we want from e-mail messages.
 * This class parses and prints out plain text and html text, header information,
 * and embedded attachments from e-mails.
 * 
 * Attachment types used here: 1 = e-mail, 2 = attachment, 3 = embedded.
 */
public class ParsedEmailMessage
{
	public   static final int		MAX_EMBEDDED_SIZE					= 2097152; //2MB
	public   static final boolean 	CONVERT_PLAINTEXT_TO_HTML			= true;

	//IMAP folder reference
	IMAPFolder						folder;

	//Strings of various body and header bits
	private String 					bodyHtmlText;
	private String					bodyPlainText;

	private String					textHeader;
	private String					htmlHeader;

	private String					from;
	private String					to;
	private String					replyTo;
	private String 					cc;
	private Address[]				cc_addresses;
	private String 					bcc;
	private Address[]				bcc_addresses;
	private String					subject;
	private Date   					dateSent;
	private Date   					dateReceived;

	//Message source and corresponding folder name and UID.
	private Part 					msg;
	private String 					folderName;
	private long 					uid;
	
	//Attachment Vector; both normal and embedded.
	private Vector<EmailAttachment>	attachment;

	//Number of html and text bodies added so far.
	private int						htmlBodyCount;
	private int						textBodyCount;

	//Unnamed attachment counter; increases for each unnamed attachment.
	private int						attnum;													

	//Embedded attachment flag.
	private boolean					hasEmbed;												

	//HTML flag; true if body is HTML
	private boolean                	isHtml;

	//Text flag; true if body is plain text
	private boolean                	isText;
	
	//True if the html body is small enough to be processed inline
	private boolean					processBody;

	private boolean 				gotMainHeader;

	private Vector<Part>			inlinePartsToProcess;
	private Vector<String>			embeddedImages;

	//Localizable strings for internationalization
	private static String fromL10nStr           = "";
	private static String toL10nStr             = "";
	private static String ccL10nStr             = "";
	private static String subjL10nStr           = "";
	private static String dateL10nStr           = "";
	private static String replyL10nStr          = "";
	private static String replyToL10nStr        = "";
	private static String parseErrorL10nStr          = "This message cannot be displayed because the installed version of Java Runtime Environment (JRE) does not include the Support for Additional Languages option. Requeue this e-mail to another agent and contact your administrator to enable the Support for Additional Languages option. See the Cisco CAD Troubleshooting Guide for more information on how to enable Support for Additional Languages option in the JRE.";
	private static String enrichedTextErrorL10nStr = "This message was delivered in an unsupported format (text/enriched). The original message is attached and can be saved and opened in another e-mail program.";

	private static final SplkLoggerEEM log = new SplkLoggerEEM(ParsedEmailMessage.class);

	private static final Pattern CID = Pattern.compile("(src=?.*?\")cid:");
	private static final Pattern BASE_HREF_FILE = Pattern.compile("<BASE href=\"?file.*?>", Pattern.CASE_INSENSITIVE);
	private static final Pattern LEAD_LT = Pattern.compile("^<");
	private static final Pattern TRAIL_GT = Pattern.compile(">$");
	private static final Pattern URL = Pattern.compile("((?:|http|https|ftp|sftp)(?::\\/{2}[\\w]+)(?:[\\/|\\.]?)(?:[^\\s\"\\<\\>\\{\\}\\|\\^\\~\\[\\]\\`\\\\]*))",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public ParsedEmailMessage()
	{
		log.callBegin();

		this.bodyHtmlText         = "";
		this.bodyPlainText        = "";

		this.folder               = null;
		this.folderName		      = "";
		this.uid	              = 0;

		this.from                 = "";
		this.to                   = "";
		this.replyTo              = "";
		this.cc                   = "";
		this.cc_addresses         = null;
		this.bcc                  = "";
		this.bcc_addresses        = null;
		this.subject		      = "";

		this.attachment           = new Vector<EmailAttachment>(2); 
		this.htmlBodyCount        = 0;
		this.textBodyCount        = 0;
		this.attnum               = 1; 
		this.gotMainHeader		  = false;
		
		this.hasEmbed             = false; 
		this.isHtml               = false;
		this.isText				  = false;
		this.processBody		  = true;
		
		this.inlinePartsToProcess = new Vector<Part>(2);
		this.embeddedImages		  = new Vector<String>(1);

		log.callEnd();
	}

	/**
	 * Initialize ParsedEmailMessage for EEM, where we fill out attributes with information parsed from msg
	 * @param m
	 * @param f
	 * @throws MessagingException
	 * @throws IOException
	 **/
	public ParsedEmailMessage(Message m, IMAPFolder f) throws MessagingException, IOException
	{
		this();
		log.callBegin("m(subj<%s> date<%s>) f<%s>",m.getSubject(),m.getReceivedDate(),f.getFullName());
		
		this.msg = m;
		this.processBody = processableSize(m);
		
		this.folder      = f;
		this.folderName  = f.getFullName();
		this.uid		 = f.getUID(m);

		try
		{
			writeToLog(msg);
		}
		catch (Exception e)
		{
			//logging the raw message is best effort only.
		}

		parseMessage(msg, this, EmailAttachment.FILE);
		
		if(processBody)
		{
			addInlineParts(inlinePartsToProcess,this);
		}
		// else the body is too large to be processed inline.

		log.callEnd("<%s>",getHeader());
	}

	/**
	 * Initialize ParsedEmailMessage from a single part, where we fill out attributes with information parsed from it
	 * @param p
	 * @throws MessagingException
	 * @throws IOException
	 **/
	public ParsedEmailMessage(Part p) throws MessagingException, IOException
	{
		this();
		log.callBegin();

		this.msg = p;
		parseMessage(msg, this, EmailAttachment.FILE);
		addInlineParts(inlinePartsToProcess,this);

		log.callEnd();
	}
	
	/**
	 * Uses MessageUtils to get the size of the HTML body and checks it against MAX_EMBEDDED_SIZE.
	 * @param p
	 * @return true if the body is small enough to be processed inline
	 */
	public boolean processableSize(Part p)
	{
		log.callBegin();
		boolean result = true;

		try
		{
			int htmlSize  = MessageUtils.getHtmlSize(p); 

			log.debug("HTML Body size: <%d>.",htmlSize);
			if(htmlSize > MAX_EMBEDDED_SIZE)
			{
				log.debug("Text is too big to process inline, setting processBody to false.");
				result = false;
			}
		}
		catch (IOException e)
		{
			log.stack(e);
		}
		catch (MessagingException e)
		{
			log.stack(e);
		}
		log.callEnd();

		return result;
	}

	/** @return Whether or not this e-mail has embedded attachments */
	public boolean hasEmbed()
	{
		log.callBegin();
		log.callEnd("<%b>",hasEmbed);

		return hasEmbed;
	}

	/** @return Sender of e-mail.*/
	public String getFrom()
	{
		log.callBegin();
		log.callEnd("<%s>",from);

		return from;
	}

	/** @return Receipents of e-mail. */
	public String getTo()
	{
		log.callBegin();
		log.callEnd("<%s>",to);

		return to;
	}

	/** @return Reply to part of e-mail. */
	public String getReplyTo()
	{
		log.callBegin();
		log.callEnd("<%s>",to);

		return replyTo;
	}

	/** @return CC recipients. */
	public String getCC()
	{
		log.callBegin();
		log.callEnd("<%s>",cc);

		return cc;
	}
	
	/** @return CC addresses as comma delimited list of internet addresses without display names.*/
	public String getCCAddressesOnly()
	{
		String val = parseAddressNoDisplayNames(cc_addresses);
		log.call("Returning <%s>.",val);
		return val;
	}
	

	/** @return BCC recipients. */
	public String getBCC()
	{
		log.callBegin();
		log.callEnd("End. Returning <%s>.", bcc);

		return bcc;
	}
	
	/** @return BCC addresses as comma delimited list of internet addresses without display names.*/
	public String getBCCAddressesOnly()
	{
		String val = parseAddressNoDisplayNames(bcc_addresses);
		log.call("Returning <%s>.",val);
		return val;
	}

	/** @return TO and CC recipients combined. */
	public String getCombinedToCC()
	{
		log.callBegin();

		StringBuilder recipients = new StringBuilder(to);

		if(cc != null && !cc.isEmpty())
		{
			if(recipients.length() > 0)
			{
				recipients.append(",");
			}
			recipients.append(cc);

		}

		String result = recipients.toString();

		log.callEnd("<%s>",result);

		return result;
	}
	
	/** @return The date the e-mail was sent */
	public Date getDateSent()
	{
		log.callBegin();
		log.callEnd("<%s>",dateSent);

		return dateSent;
	}
	
	/** @return The date the e-mail was received */
	public Date getDateReceived()
	{
		log.callBegin();
		log.callEnd("<%s>",dateReceived);

		return dateReceived;
	}

	/** @return Subject of e-mail. */
	public String getSubject()
	{
		log.callBegin();
		log.callEnd("<%s>",dateReceived);

		return subject;
	}

	/** @return Attributes from e-mail header in text/plain MIME type */
	public String getHeader()
	{
		log.callBegin();
		log.callEnd("<%s>",textHeader);

		return textHeader;
	}
	
	/** @return The folder that the email belongs to */
	public String getFoldername()
	{
		return folderName;
	}

	/** @return Attributes from e-mail header in text/html MIME type. */
	public String getHeaderHTML()
	{
		log.callBegin();
		log.callEnd("<%s>",htmlHeader);

		return htmlHeader;
	}

	/**
	 * Sets localized message strings needed to parse incoming emails
	 * @param fromL10n
	 * @param replyToL10n
	 * @param toL10n
	 * @param ccL10n
	 * @param subjL10n
	 * @param dateL10n
	 * @param replyL10n
	 * @param parseErrorL10n
	 * @param enrichedTextErrorL10n
	 */
	public static void setLocalizedMessageStrings(String fromL10n,
			String replyToL10n, 
			String toL10n, 
			String ccL10n, 
			String subjL10n, 
			String dateL10n, 
			String replyL10n, 
			String parseErrorL10n, 
			String enrichedTextErrorL10n)
	{
		log.callBegin("from<%s> replyTo<%s> to<%s> cc<%s> subj<%s> date<%s> reply<%s>",fromL10n,replyToL10n,toL10n,ccL10n,subjL10n,dateL10n,replyL10n);

		fromL10nStr    = fromL10n;
		replyToL10nStr = replyToL10n;
		toL10nStr      = toL10n;
		ccL10nStr      = ccL10n;
		subjL10nStr    = subjL10n;
		dateL10nStr    = dateL10n;
		replyL10nStr   = replyL10n;

		if(null != parseErrorL10n && !parseErrorL10n.equals(""))
		{
			parseErrorL10nStr = parseErrorL10n;
		}
		
		if(null != enrichedTextErrorL10n && !enrichedTextErrorL10n.equals(""))
		{
			enrichedTextErrorL10nStr = enrichedTextErrorL10n;
		}

		log.callEnd();
	}

	/**
	 * Writes body in html to PrintWriter if the body was processed.  Otherwise this function
	 * streams the text/html parts of the message directly.
	 * @param pw
	 * @throws IOException
	 * @throws MessagingException
	 */
	public void writeHtmlBody(PrintWriter pw) throws IOException, MessagingException
	{
		if(processBody)
		{
			pw.write(bodyHtmlText);
		}
		else
		{
			String header;

			if (htmlHeader != null)
			{
				header = htmlHeader;
			}
			else
			{
				header = textHeader;
			}

			streamHtmlBody(pw, msg,header);
		}

		pw.flush();

		log.callEnd();
	}

	/**
	 * Streams the content of the file to the writer with the given key header info.
	 * 
	 * @param pw
	 * @param p
	 * @param header
	 * @return whether or not this is the first time streaming or not.
	 * @throws MessagingException
	 * @throws IOException
	 */
	private boolean streamHtmlBody(PrintWriter pw,Part p,String header) throws MessagingException,IOException
	{
		return streamHtmlBody(pw,p,header,true);
	}

	/**
	 * Streams the content of the part to the writer, writing the header before every html body but the first.
	 * @param pw
	 * @param p
	 * @param header
	 * @param firstBody true if no html body has been streamed yet
	 * @return whether or not no html body has been streamed yet.
	 * @throws MessagingException
	 * @throws IOException
	 */
	private boolean streamHtmlBody(PrintWriter pw,Part p,String header,boolean firstBody) throws MessagingException,IOException
	{			

		if (p.isMimeType("multipart/*"))
		{
			Multipart mp = (Multipart)p.getContent();
			int count = mp.getCount();

			for (int i = 0; i < count; i++)
			{
				firstBody = streamHtmlBody(pw, mp.getBodyPart(i),header,firstBody);
			}

		}
		else
		{
			if (p.isMimeType("text/html"))
			{
				// stream results
				ContentType ct     = new ContentType(p.getContentType());
				Charset c          = Charset.forName(ct.getParameter("charset") != null ? ct.getParameter("charset") : MimeUtility.getDefaultJavaCharset());
				CharsetDecoder cd  = c.newDecoder();

				cd.onMalformedInput(java.nio.charset.CodingErrorAction.IGNORE);
				cd.onUnmappableCharacter(CodingErrorAction.IGNORE);

				BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(),cd));
				StringBuilder html = new StringBuilder();

				try
				{
					String htmlString = reader.readLine();

					while (htmlString != null)
					{
						html.append(htmlString).append("\n");
						htmlString = reader.readLine();
					}
				}
				finally
				{
					reader.close();
				}

				if(!firstBody && header != null)
				{
					pw.println("<u>" + header + "</u><br>");
				}

				//Strip cid prefixes, file base hrefs and comments.
				pw.println(processHtmlString(html.toString()));

				firstBody = false;

			}

		}

		return firstBody;
	}

	/**
	 * Appends local htmlText to supplied htmlText and sets bodyHtmlText.
	 * @param b
	 * @param h
	 */
	private void addHtmlBody(String b, String h)
	{
		log.callBegin();
		//truncate as we need to see relevant fields (header) early on, even if body it truncated.
		log.debug("HtmlHeader(100)<%.100s>,\nHtmlBody(100)<%.100s>",h,b);

		String htmlText = b;
		htmlText        = processHtmlString(htmlText);

		htmlBodyCount++;

		if((h != null) && (htmlBodyCount > 1))
		{ 
			bodyHtmlText += "<u>" + h + "</u><br>";
		}

		bodyHtmlText += htmlText;

		log.dump("HTML Body after: \n<%s>",bodyHtmlText);

		log.callEnd();
	}

	/**
	 * Removes cid prefixes, file base hrefs and comments from html string.
	 * @param htmlString
	 * @return the processed html
	 */
	public static String processHtmlString(String htmlString)
	{
		//Get rid of <BASE href="file: -.* >, matched case insensitive so
		// BASE HREF="FILE: WHICH IS UPPER CASE IS REMOVED AS WELL.

		String returnString = htmlString;
		Matcher mtch = CID.matcher(returnString);
		returnString = mtch.replaceAll("$1");

		Matcher baseMtch = BASE_HREF_FILE.matcher(returnString);
		returnString = baseMtch.replaceAll("");

		//use the jsoup package to remove HTML comments and add a target for <a>
		Document doc = Jsoup.parse(returnString);
		doc.select("a").attr("target","_blank");

		removeComments(doc);

		return doc.html();
	}
	
	private static void removeComments(Node node) 
	{
	    
		int i = 0;
	    while (i < node.childNodes().size()) 
	    {
	        Node child = node.childNode(i);
	        if (child.nodeName().equals("#comment")) child.remove();
	        else 
	        {
	            removeComments(child);
	            i++;
	        }
	    }
	}

	/** @return local htmlText, which is a raw html version of all the text/html parts found. */
	public String getHtmlBody()
	{
		log.callBegin();

		log.callEnd("HtmlBody(100)<%.100s>",bodyHtmlText);

		return bodyHtmlText;
	}

	/**
	 * Appends supplied text body to bodyPlainText.
	 * @param b
	 * @param h
	 */
	private void addTextBody(String b, String h)
	{
		log.callBegin();

		//truncate as we need to see relevant fields (header) early on, even if body it truncated.
		log.debug("TextHeader(100)<%.100s>,\nTextBody(100)<%.100s>",h,b);

		textBodyCount++;

		if((h != null) && (textBodyCount > 1))
		{ 
			bodyPlainText += h + "\n";
		}

		bodyPlainText += b;

		log.dump("Plain Text body after: \n<%s>",bodyPlainText);
		log.callEnd();
	}

	/** @return local textBody, which is a raw text version of all the text/plain parts found. */
	public String getTextBody()
	{
		log.callBegin();

		log.callEnd("TextBody(100)<%.100s>",bodyPlainText);

		return bodyPlainText;
	}

	/**
	 * Adds an attachment to the email
	 * @param f
	 * @param p
	 * @param attType
	 * @throws MessagingException
	 */
	private void addAttachment(String f, MimeBodyPart p, int attType) throws MessagingException
	{
		log.callBegin("filename<%s> contentID<%s> attType<%s>",f,p.getContentID(),EmailAttachment.attTypeStr(attType));
		log.debug("Add %s attachment filename<%s> contentID<%s> ",EmailAttachment.attTypeStr(attType),f,p.getContentID());

		String fileName;

		if(f == null || f.equals(""))
		{
			fileName = "ATT" + attnum++;
			log.debug("Auto generated filename<%s>",fileName);
		}
		else
		{
			fileName = f;
		}

		String cid = p.getContentID();
		cid = cidCleaner(cid);
		
		//an embedded part without Content-ID can only be a regular attachment
		if(cid == null && attType == EmailAttachment.EMBED)
		{
			log.debug("Embedded attachment <"+fileName+"> could not be embedded because the Content-ID is null.");
			attType = EmailAttachment.FILE;
		}
		
		attachment.addElement(new EmailAttachment(fileName,cid,p,attType));

		log.callEnd();
	}

	/**
	 * Cleans up the CID header
	 * @param cid
	 * @return the cid without leading &lt; and trailing &gt;
	 */
	public static String cidCleaner(String cid)
	{
		log.callBegin();

		String result = cid;

		if(result != null)
		{
			Matcher mtch = LEAD_LT.matcher(result);
			result = mtch.replaceAll("");

			mtch = TRAIL_GT.matcher(result);
			result = mtch.replaceAll("");
		}

		log.callEnd();
		return result;
	}

	/** @return Any attachments found in the email (embedded and regular.) */
	public Vector<EmailAttachment> getAttachments()
	{
		log.callBegin();

		log.callEnd("attachment count <%d>",attachment.size());

		return attachment;
	}

	/** @return True if message is html. */
	public boolean typeIsHTML()
	{
		log.callBegin();

		log.callEnd("<%b>",isHtml);

		return isHtml;
	}

	/** @return True if message is text. */
	public boolean typeIsText()
	{
		log.callBegin();

		log.callEnd("<%b>",isText);

		return isText;
	}

	/** @return The UID number of the message in its IMAP folder.  */
	public long getUID() throws Exception
	{
		log.callBegin();
		log.callEnd("<%d>",uid);

		return uid;
	}

	/** @return The raw underlying e-mail with this header info on it. */
	public Message getMessage()
	{
		log.callBegin();
		log.callEnd();
		return (Message)this.msg;
	}

	/**
	 * Saves embeds to local directory
	 * @param saveDir
	 * @throws MessagingException
	 */
	public void saveEmbed(String saveDir) throws MessagingException
	{
		log.callBegin("saveDir<%s>",saveDir);

		for(EmailAttachment ea : attachment)
		{
			if(ea.getType() == EmailAttachment.EMBED)
			{
				try
				{
					File embeddedFile = new File(saveDir + "\\" + ea.getContentID());

					//the embedded file has to land directly in the save directory
					File baseDir = new File(saveDir + "\\" + "x").getCanonicalFile().getParentFile();
					File parentDir = embeddedFile.getCanonicalFile().getParentFile();
					if(baseDir == null || !baseDir.equals(parentDir))
					{
						log.debug("Content-ID <%s> does not name a file in <%s>, skipping.",ea.getContentID(),saveDir);
						continue;
					}

					log.debug("Checking creation rights for <%s>",embeddedFile);
					
					//make sure we can actually create a file
					boolean result = true;
					try
					{
						embeddedFile.createNewFile();
						result = embeddedFile.canWrite();
					}
					catch(Exception e)
					{
						result = false;
						log.stack(e);
					}

					if(result == false)
					{
						log.debug("Unable to create file, skipping.");
						continue;
					}
					else
					{
						log.debug("Saving <%s>",ea.getContentID());
						ea.save(embeddedFile.getCanonicalPath());
					}
				}
				catch(MessagingException me)
				{
					throw me;
				}
				catch(Exception ex)
				{
					throw new MessagingException("Unable to save embedded attachment.",ex);
				}
			}
		}

		log.callEnd();
	}

	/**
	 * Saves html to local directory
	 * @param saveFile
	 * @throws IOException
	 * @throws MessagingException
	 */
	public void saveHtmlBody(String saveFile) throws IOException, MessagingException
	{
		log.callBegin("saveFile<%s>",saveFile);

		File file = new File(saveFile);
		FileOutputStream fStream = new FileOutputStream(file);

		try
		{
			if(processBody)
			{
				fStream.write(bodyHtmlText.getBytes());
			}
			else
			{
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(fStream));

				String header;

				if (htmlHeader != null)
				{
					header = htmlHeader;
				}
				else
				{
					header = textHeader;
				}

				streamHtmlBody(pw,msg,header);

				pw.flush();

				pw.close();
			}
		}
		finally
		{
			fStream.close();
		}

		log.callEnd();
	}

	/**
	 * Builds the text and html headers from the message and stores the main header fields.
	 * @param m
	 * @throws MessagingException
	 */
	private void parseHeaders(Message m) throws MessagingException
	{
		log.callBegin();

		DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,Locale.getDefault());

		//Get the sent and received dates.
		Date dr;
		if((dr = m.getReceivedDate()) == null)
		{
			dr = m.getSentDate();
		}

		Date ds;
		if((ds = m.getSentDate()) == null)
		{
			ds = m.getReceivedDate();
		}

		//format the address lists
		String loc_from = parseAddress(m.getFrom());
		String loc_replyTo = parseAddress(m.getReplyTo());
		String loc_to   = parseAddress(m.getRecipients(Message.RecipientType.TO ));
		
		Address[] loc_cc_raw    = m.getRecipients(Message.RecipientType.CC );
		String loc_cc = parseAddress(loc_cc_raw);

		Address[] loc_bcc_raw   = m.getRecipients(Message.RecipientType.BCC);
		String loc_bcc = parseAddress(loc_bcc_raw);

		htmlHeader = "<b>" + fromL10nStr + "</b>" + escapeHtmlCharacters(loc_from)    + "<br>\n"
				+ "<b>" + dateL10nStr + "</b>" + ((dr == null) ? "" : dateFormatter.format(dr)) + "<br>\n"
				+ "<b>" + toL10nStr   + "</b>" + escapeHtmlCharacters(loc_to) + "<br>\n";
		
		if(null != loc_replyTo && !loc_replyTo.equals(""))
		{
			htmlHeader += "<b>" + replyToL10nStr + "</b>" + escapeHtmlCharacters(loc_replyTo) +  "<br>\n";
		}

		if(null != loc_cc && !loc_cc.equals(""))
		{
			htmlHeader += "<b>" + ccL10nStr + "</b>" + escapeHtmlCharacters(loc_cc) +  "<br>\n";
		}

		htmlHeader += "<b>" + subjL10nStr + "</b>" + escapeHtmlCharacters(m.getSubject()) + "<br>\n";

		textHeader = fromL10nStr + loc_from + "\n"
				+ dateL10nStr + ((dr == null) ? "" : dateFormatter.format(dr)) + "\n"
				+ toL10nStr   + loc_to   + "\n";
		
		if(null != loc_replyTo && !loc_replyTo.equals(""))
		{
			textHeader += replyToL10nStr + loc_replyTo + "\n";
		}
		
		if(null != loc_cc && !loc_cc.equals(""))
		{
			textHeader += ccL10nStr + loc_cc + "\n";
		}
		
		textHeader += subjL10nStr + m.getSubject() + "\n";
		
		//Only set the main headers we care about if we haven't gotten one already.
		if(gotMainHeader == false)
		{
			this.from           = loc_from;
			this.replyTo       = loc_replyTo;
			this.to             = loc_to;
			this.cc             = loc_cc;
			this.cc_addresses   = loc_cc_raw;
			this.bcc            = loc_bcc;
			this.bcc_addresses  = loc_bcc_raw;
			this.subject        = m.getSubject();
			this.dateReceived   = dr;
			this.dateSent       = ds;
			
			gotMainHeader = true;
		}
	}
	
	/**
	 * Formats the addresses as a comma delimited list including display names.
	 * @param a
	 * @return the formatted addresses
	 */
	public static String parseAddress(Address[] a)
	{
		StringBuilder s = new StringBuilder("");

		if(a != null)
		{
			for(int j=0;j<a.length;j++)
			{
				if(j>0)
				{
					s.append(",");
				}
				InternetAddress ia = (InternetAddress)a[j];
				s.append(ia.toUnicodeString());
			}
		}

		return s.toString();
	}
	
	/**
	 * Formats the addresses as a comma delimited list without display names.
	 * @param a
	 * @return the formatted addresses
	 */
	public static String parseAddressNoDisplayNames(Address[] a)
	{
		StringBuilder s = new StringBuilder("");

		if(a != null)
		{
			for(int j=0;j<a.length;j++)
			{
				if(j>0)
				{
					s.append(",");
				}
				InternetAddress ia = (InternetAddress)a[j];
				s.append(ia.getAddress());
			}
		}
		
		return s.toString();
	}

	/**
	 * Escapes HTML characters
	 * @param textString
	 * @return string except the HTML characters in it are escaped
	 */
	public static String escapeHtmlCharacters(String textString)
	{
		return StringEscapeUtils.escapeHtml4(textString);
	}

	/**
	 * Unescapes HTML characters
	 * @param htmlString
	 * @return string except the HTML characters in it are unescaped
	 */
	public static String unescapeHtmlCharacters(String htmlString)
	{
		return StringEscapeUtils.unescapeHtml4(htmlString);
	}

	/**
	 * Recursively parses through MIME structure and sets internal booleans/flags
	 * @param p
	 * @param pe
	 * @param incomingMimePart - attType
	 * @throws MessagingException
	 * @throws IOException
	 */
	private void parseMessage(Part p, ParsedEmailMessage pe, int incomingMimePart) throws MessagingException, IOException
	{
		int mimePart = incomingMimePart;
		log.callBegin();
		log.dump("p.toString<%s>",p.toString());
		try { log.debug("Content-Type<%s>, Content-Disposition<%s>, Content-Decription<%s>",p.getContentType(),p.getDisposition(),p.getDescription()); } catch (Exception ex) { }

		if(p instanceof Message)
		{
			//need to parse out the headers, then pass in the text-only part
			parseHeaders((Message)p);
			log.debug("Message header text<%s>, html<%s>",textHeader,htmlHeader);
		}

		String ctStr = null;
		try
		{
			ctStr = p.getContentType(); //This is where MIME could not be loaded exceptions are thrown.
		}
		catch(MessagingException e)
		{
			if("Unable to load BODYSTRUCTURE".equals(e.getMessage()))
			{
				log.debug("Now handling 'Unable to load BODYSTRUCTURE' messaging Exception.");

				//Attempt using session to generate a valid MIME message
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				p.writeTo(bos);
				bos.close();

				//bis
				SharedByteArrayInputStream bis = new SharedByteArrayInputStream(bos.toByteArray());

				//session
				MessageContext mc = new MessageContext(p);
				Session session   = mc.getSession();

				//Generate new parts.
				p = new MimeMessage(session,bis);
				bis.close();
			}
			else
			{
				//unknown Messaging Exception
				log.debug("Unknown Messaging Exception while parsing content:");
				log.stack(e);
			}

		}

		if (p.isMimeType("multipart/*"))
		{
			if(p.isMimeType("multipart/related"))
			{
				mimePart = EmailAttachment.EMBED;
				log.trace("Contains Embedded images");
			}
			else
			{
				mimePart = EmailAttachment.FILE;
				log.trace("Contains attached files");
			}
			
			try
			{
				Multipart mp = (Multipart)p.getContent();
				int count = mp.getCount();
				for (int i = 0; i < count; i++)
				{
					log.debug("Now recursively parsing MIME sub-part <%d> of <%d>",i+1, count);
					parseMessage(mp.getBodyPart(i), pe, mimePart);
				}
			}
			catch(MessagingException e)
			{
				log.debug("Unknown Messaging Exception:");
				log.stack(e);
			}

		}
		else if (p.isMimeType("message/rfc822")) //treat as another message/attachment.
		{
			log.debug("Part is an rfc822 embedded email. Treating as attachment of type email.");

			Message tmpMsg = (Message)p.getContent();  
			String sub = tmpMsg.getSubject();
			pe.addAttachment(sub, (MimeBodyPart)p, EmailAttachment.EMAIL); 
		}
		else
		{
			String filename = p.getFileName();
			//local sanity check
			if(null != ctStr)  //Anything that we've escaped to here does have a content type.
			{
				try
				{			
					//Get the filename from the content type's name parameter
					ContentType ct = new ContentType(ctStr);
					if(ct.getParameter("name") != null)
					{
						filename = ct.getParameter("name");
					}
				}
				catch (ParseException pex)
				{ 								};
			}			

			if(null != filename) //some sort of attachment
			{
				log.debug("Part is some other attached file: <%s>",filename);

				filename = MimeUtility.decodeText(filename);

				//Wrap the DataHandler in a MimeBodyPart if needed
				if(!(p instanceof MimeBodyPart))
				{
					MimeBodyPart attachMBP = new MimeBodyPart();
					attachMBP.setDataHandler(p.getDataHandler());
					pe.addAttachment(filename,attachMBP,mimePart);
				}
				else
				{
					pe.addAttachment(filename,(MimeBodyPart)p,mimePart);
				}
				
				if(mimePart == EmailAttachment.EMBED)
				{
					hasEmbed = true;
					if(p.getContentType().contains("image")) //only want images for html:cid
					{
						MimeBodyPart image = (MimeBodyPart)p;
						embeddedImages.add(cidCleaner(image.getContentID()));
					}
					
				}
			}
			else if(p.isMimeType("text/html") || p.isMimeType("text/plain") || p.isMimeType("text/enriched"))
			{
				if(p.isMimeType("text/html"))
				{
					isHtml = true;
					log.trace("Part is text/html");
				}
				else if(p.isMimeType("text/plain"))
				{
					isText = true;
					log.trace("Part is text/plain");
				}
				else	//text/enriched
				{
					log.trace("Part is text/enriched");
				}
				//add it to the vector of parts to be processed.
				inlinePartsToProcess.add(p);
			}
			else //all unknowns should be treated as attachments(raw files)
			{
				String fn = "";
				if(p.isMimeType("message/delivery-status"))
				{
					log.debug("Part is a email delivery status message");
					fn = "details.txt";
				}
				else
				{
					log.debug("Unknown type treat as file attachment");
				}
				if(!(p instanceof MimeBodyPart))
				{
					MimeBodyPart attachMBP = new MimeBodyPart();
					attachMBP.setDataHandler(p.getDataHandler());
					pe.addAttachment(fn,attachMBP,EmailAttachment.FILE);
				}
				else
				{
					pe.addAttachment(fn, (MimeBodyPart)p, EmailAttachment.FILE);
				}
			}
		} 

		log.callEnd();
	}

	/**
	 * Adds all supported inline parts to the ParsedEmailMessage
	 * @param partsToProcess
	 * @param pe
	 * @throws MessagingException
	 * @throws IOException
	 */
	private void addInlineParts(Vector<Part> partsToProcess, ParsedEmailMessage pe) throws MessagingException, IOException 
	{
		log.callBegin();
		
		//The simple rule to adhere to is:
		//1) There can be several instances of both html and text/plain parts in an e-mail.
		//2) We concatenate all of them together as text if there is text parts.
		//3) We concatenate all of them together as html if there is html as well (independent of if there is text or not)
		
		if(!(isText || isHtml) || partsToProcess.size() == 0) //All parts are some unknown text type, i.e,)text/enriched, or no parts at all!
		{
			log.debug("There were no html or plain text parts in this message! There is no content to be displayed inline.");
			if(partsToProcess.size() > 0)
			{
				log.debug("There is an enriched text portion(s) of the message delivered. Saving as attachment.");
			
				//Truncate original subject to 24 characters,
				//add numeric suffix for multiple attachments with the same subject, and append .eml
				int i = 0;
				for(Part p : partsToProcess)
				{
					String subj = (subject == null) ? "" : subject;
					String fn = subj.substring(0, (subj.length() > 24) ? 24 : subj.length()) + "[" + ++i + "].eml";
					
					//Wrap the full original message in a multipart so it can be saved as an EML file.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					msg.writeTo(out);
					
					MimeBodyPart mbp = new MimeBodyPart(new ByteArrayInputStream(out.toByteArray()));
					MimeMultipart mmp = new MimeMultipart("related");
					mmp.addBodyPart(mbp);
					
					MimeBodyPart mbp2 = new MimeBodyPart();
					mbp2.setContent(mmp);

					pe.addAttachment(fn, mbp2, EmailAttachment.FILE);
					
					if(i < 2)
					{
						pe.addHtmlBody(enrichedTextErrorL10nStr,htmlHeader);
						pe.addTextBody(enrichedTextErrorL10nStr,textHeader);
					}
				}
			}
		}
		else
		{
			boolean htmlAndText = (isText && isHtml);
			
			if (htmlAndText)
			{
				log.debug("There is both a plain text and html part in original message; using each for our respective parsed parts.");
			}
			else
			{
				log.debug("There is only a %s part in the original message; using for both our html and plain text parsed parts.",isHtml ? ("html") : ("plain text"));
			}
			
			int i = 0;
			for (Part p : partsToProcess)
			{
				log.trace("Now adding part <%d> of <%d>",++i,partsToProcess.size());

				// read the content tolerating malformed characters
				String utf7SafeContent = "";
				utf7SafeContent        = getContentUTF7Safe(p);

				//If the original message has both text and html, write the content directly without any conversion.
				if(htmlAndText)
				{
					if(p.isMimeType("text/html"))
					{
						pe.addHtmlBody(utf7SafeContent,htmlHeader);
					}
					else if(p.isMimeType("text/plain"))
					{
						pe.addTextBody(utf7SafeContent,textHeader);
					}
					else
					{
						log.debug("Ignoring part as its MimeType <%s> is not supported within the EEM viewer pane.",p.getContentType());
					}
				}
				//if only one kind is present we need to convert it for the other body.
				else if( p.isMimeType("text/html"))
				{
					//unescape htmlstring fill the text buf.
					pe.addTextBody(html2text(utf7SafeContent),textHeader);
					pe.addHtmlBody(utf7SafeContent,htmlHeader);
				}
				else if( p.isMimeType("text/plain"))
				{
					pe.addTextBody(utf7SafeContent,textHeader);
					
					//Test if we want to convert text-only messages to HTML.
					if(CONVERT_PLAINTEXT_TO_HTML)
					{
						pe.addHtmlBody(text2html(utf7SafeContent,embeddedImages,true), htmlHeader);
					}
				}
				else
				{
					//this is an enriched text part.
					log.debug("Ignoring part as its MimeType <%s> is not supported within the EEM viewer pane.",p.getContentType());
				}
			}
		}
		
		log.callEnd();
	}

	/**
	 * Gets the content of the given part while ignoring malformed or unmappable characters
	 * in its charset. If the charset is unknown the default charset is used.
	 * If reading fails for a UTF-7 part, the raw part is written out instead;
	 * otherwise the localized parse error text is returned.
	 * @param message 
	 * @return string containing message body
	 */
	public static String getContentUTF7Safe(final Part message)
	{
		log.callBegin();

		Charset charset          = null;
		String charsetName       = null;
		StringBuilder result     = new StringBuilder();
		
		//Get Content Type
		try
		{
			//this may fail saying the MIME is invalid
			ContentType ct = new ContentType(message.getContentType());
			charsetName =  ct.getParameter("charset"); //get the charset returned
			charset     = Charset.forName(charsetName); 
		}
		catch (Exception e)
		{
			//Fall back to the default Java charset if we can't detect it.
			charsetName = MimeUtility.getDefaultJavaCharset();
			try
			{
				charset = Charset.forName(charsetName);
			}
			catch(Exception ex)
			{
				charset = Charset.defaultCharset();
			}
		}
		
		try
		{
			// Read with a decoder that ignores malformed and unmappable input.
			CharsetDecoder cd  = charset.newDecoder();
			cd.onMalformedInput(java.nio.charset.CodingErrorAction.IGNORE);
			cd.onUnmappableCharacter(java.nio.charset.CodingErrorAction.IGNORE);

			InputStreamReader in = new InputStreamReader(message.getInputStream(), cd);

			try
			{
				char[] buffer = new char[1024];  // arbitrary buffer size
				int read = in.read(buffer);

				while (read != -1)
				{
					if ( read > 0 )
					{
						result.append(buffer, 0, read);
					}
					read = in.read(buffer);
				}
			}
			finally
			{
				in.close();
			}
			
			log.dump("Result: <%s>",result.toString());
		}
		catch(Exception e)
		{
			log.trace("Caught exception. Now writing bytes directly. Stack Trace: <%s>",e.toString());
			
			try
			{
				//For UTF-7 parts write the raw part out as text.
				if("UTF-7".equalsIgnoreCase(charsetName) || "UNICODE-1-1-UTF-7".equalsIgnoreCase(charsetName))
				{
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					message.writeTo(bao);
					result.append(bao.toString());
				}
				else
				{
					throw new IOException();
				}
			}
			catch (IOException ex)
			{
				result.setLength(0); //reset the StringBuilder
				result.append(parseErrorL10nStr);
				
				log.debug("Caught IOException: Changing Body of the email to: <%s>",result.toString());
			}
			catch (MessagingException ex)
			{
				result.setLength(0); //reset the StringBuilder
				result.append(parseErrorL10nStr);
				
				log.debug("Caught MessagingException: Changing Body of the email to: <%s>",result.toString());
			}
		}
		
		log.callEnd();
		
		return result.toString();
	}

	/**
	 * Disambiguates the original HTML-text in a supplied message and replaces it with plain text, with it's links
	 * converted to look like &lt;hyper-linked-url-text&gt;
	 * @param htmlString
	 * @return htmlString with htmlElements converted to text
	 */
	public static String html2text(String htmlString)
	{
		log.callBegin();

		String result      = "";
		Whitelist plainTextWL = new Whitelist();

		plainTextWL = plainTextWL.addAttributes("a", "href");
		plainTextWL = plainTextWL.addAttributes("img","src");

		plainTextWL = plainTextWL.addProtocols("a", "href", "sftp", "ftp", "http", "https");
		plainTextWL = plainTextWL.addTags("a", "br", "p", "hr", "div");
		result = Jsoup.clean(htmlString, plainTextWL);
		
		if (result != null)
		{
			result = result.replace("\n","");
			result = result.replace("<br />", "\r\n");
			result = result.replace("<hr />", "\r\n------------------------------------------------------------------------\r\n");
			result = result.replace("<p>", "\r\n");
			result = result.replace("</p>", "\r\n");
			result = result.replace("<div>","\r\n");
			result = result.replace("</div>", "\r\n");
			result = htmlUrl2textUrl(result);
		}

		result = unescapeHtmlCharacters(result);

		log.dump("Result: <%s>",result);

		log.callEnd();
		return result;
	}

	/**
	 * Essentially, we are looking for &lt;a href=&quot;URL&quot;&gt;Text&lt;/a&lt; and we want Text &lt;URL&gt;
	 * @param html
	 * @return the HTML text with the hyperlinked text
	 */
	public static String htmlUrl2textUrl(String html)
	{
		log.callBegin();

		StringBuilder result = new StringBuilder("");
		int i = 0;

		int urlStart = 0,urlEnd = 0,tagEnd = 0;

		while(i<html.length())
		{
			urlStart = html.indexOf("<a href=\"",i);
			if(urlStart <0) //EOI reached
			{
				result.append(html.substring(i,html.length()));
				break;
			}

			urlEnd = html.indexOf("\">",urlStart + 9); //9 is len('<a href=\"');
			if(urlEnd < 0) //failed
			{
				result.append(html.substring(i,urlStart + 9));
				i = urlStart + 9;
			}
			else
			{
				tagEnd = html.indexOf("</a>",urlEnd + 2); //2 is len('\">');
				if(tagEnd < 0)
				{
					result.append(html.substring(i,urlEnd + 2));
					i = urlEnd + 2; 
				}
				else
				{
					//we have a complete url that we now need to write into plain
					result.append(html.substring(i,urlStart) + html.substring(urlEnd+2,tagEnd) + "<" + html.substring(urlStart+9,urlEnd) + ">");
					i = tagEnd + 4; //4 is len('</a>')
				}
			}
		}

		log.dump("Result: <%s>",result);

		log.callEnd();
		return result.toString();
	}

	/**
	 * Converts a text/plain message to html, optionally turning urls into links
	 * and [cid:...] references to embedded images into img tags.
	 * @param textString
	 * @param embeddedImages
	 * @param convertURLs
	 * @return converting a text/plain message to text/html
	 */
	public static String text2html(String textString,Vector<String> embeddedImages, boolean convertURLs)
	{
		log.callBegin();

		String result = "\n<pre style=\"word-wrap: break-word; white-space: pre-wrap;\">\n";
		if(convertURLs)
		{
			Matcher matcher = URL.matcher(textString);
			StringBuilder linked = new StringBuilder();
			int last = 0;
			while(matcher.find())
			{
				String url = escapeHtmlCharacters(matcher.group(1));
				linked.append(escapeHtmlCharacters(textString.substring(last, matcher.start())));
				linked.append("<a href=\"").append(url).append("\">").append(url).append("</a>");
				last = matcher.end();
			}
			linked.append(escapeHtmlCharacters(textString.substring(last)));
			result += linked.toString();
		}
		else
		{
			result += escapeHtmlCharacters(textString);
		}

		//Make sure embed image IDs work for plaintext with url support. 
		if(convertURLs && null != embeddedImages && embeddedImages.size() > 0)
		{
			result = cidImg2HtmlImg(result, embeddedImages);
		}

		result += "\n</pre>\n";

		log.dump("Result: <%s>",result);

		log.callEnd();
		return result;
	}

	/**
	 * This excludes &lt;a href&gt;&lt;/a&gt; pairs from the escaping functions, as we want to still render links.
	 * This is clearly very difficult to "get right" without write an entire regex parse.
	 * @param text
	 * @return the escaped text with links kept
	 */
	public static String noHyperLinkEscapeHtml(String text)
	{
		log.callBegin();

		StringBuilder result = new StringBuilder("");
		int i = 0;
		int urlStart = 0,urlEnd = 0;

		while(i<text.length())
		{
			urlStart = text.indexOf("<a href=\"",i);
			//EOI reached
			if(urlStart <0) 
			{
				result.append(escapeHtmlCharacters(text.substring(i,text.length())));
				break;
			}

			urlEnd = text.indexOf("</a>",urlStart + 9); //9 is len('<a href=\"');
			//failed to find the end, which should exist(malformed html)
			if(urlEnd < 0) 
			{ 
				//escape up to the anchor tag
				result.append(escapeHtmlCharacters(text.substring(i,urlStart + 9))); //9 len('<a href=\"');
				i = urlStart + 9;
			}
			else
			{
				//escape up to the anchor tag, then append unchanged until the end tag.
				result.append(escapeHtmlCharacters(text.substring(i,urlStart)) + text.substring(urlStart,urlEnd+4));
				i = urlEnd + 4; //4 is len('</a>')
			}
		}

		log.dump("Result: <%s>",result);

		log.callEnd();

		return result.toString();
	}

	/**
	 * Replaces all [cid:...] references that match a known cid with an img tag.
	 * @param text
	 * @param cids
	 * @return converted result
	 */
	public static String cidImg2HtmlImg(String text,Vector<String> cids)
	{
		log.callBegin();

		StringBuilder result = new StringBuilder("");
		int i = 0;
		int cidStart = 0,cidEnd = 0;

		while(i<text.length())
		{
			//need to convert [cid: block into an img tag
			cidStart = text.indexOf("[cid:",i);
			//EOI reached as there is no match for [cid: anywhere
			if(cidStart < 0) 
			{
				result.append(text.substring(i,text.length()));
				break;
			}
			else
			{
				//find matching close bracket
				cidEnd = text.indexOf("]",cidStart + 5);
				if(cidEnd < 0) //no closing bracket, leave the text as is.
				{
					result.append(text.substring(i,cidStart + 5)); //5 is len('[cid:')
					i = cidStart + 5;
				}
				else
				{
					String cid = text.substring(cidStart+5,cidEnd);

					//leave text unmodified if we don't have a match for the cid.
					if(cids.indexOf(cid) < 0)
					{
						log.trace("Matching cid not found!");
						result.append(text.substring(i,cidEnd+1)); //1 is len(']')
						i = cidEnd+1;
					}
					else
					{
						result.append(text.substring(i,cidStart) + "<img src=\"" + cid + "\">");
						i = cidEnd + 1; //1 is len(']')
					}
				}

			}
		}

		log.dump("Result: <%s>",result);

		log.callEnd();

		return result.toString();
	}

	/**
	 * Prints the raw underlying email (header info, original body part, attachments included)
	 * @throws IOException
	 * @throws MessagingException
	 */
	public void PrintRaw() throws IOException, MessagingException
	{
		msg.writeTo(System.out);
	}

	/**
	 * Saves raw as the supplied filename.
	 * @param filename
	 * @throws IOException
	 * @throws MessagingException
	 */
	public void saveRaw(String filename) throws IOException, MessagingException
	{
		FileOutputStream out = new FileOutputStream(filename);
		try
		{
			msg.writeTo(out);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Saves raw to the supplied file.
	 * @param file
	 * @throws IOException
	 * @throws MessagingException
	 */
	public void saveRaw(File file) throws IOException, MessagingException
	{
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			msg.writeTo(out);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Writes out the raw message to a supplied OutputStream.
	 * @throws Exception
	 */
	public void writeTo(OutputStream out) throws Exception
	{

		msg.writeTo(out); 
	}

	/**
	 * Writes the raw message to the log at DUMP level, truncated to a maximum length.
	 */
	public static void writeToLog(Part m) throws MessagingException, IOException
	{	
		if(log.wouldLog(SplkLevel.DUMP))
		{
			MaxLengthByteArrayOutputStream bao = new MaxLengthByteArrayOutputStream(256,512*1024);
			log.dump("RAW BEGIN *************************");
			m.writeTo(bao);
			log.dump(bao.toString());

			if(bao.wasTruncated())
			{
				log.dump("RAW END (Output was truncated)  *************************");
			}
			else
			{
				log.dump("RAW END   *************************");
			}
		}
	}

	/**
	 * Returns if the message is within size constraints to be written and saved in the viewer pane.
	 * If this variable is false, the problem could be in the message or in its children
	 * @return true if the message is within size constraints for the viewer pane
	 */
	public boolean isBodyAvailable()
	{
		return processBody;
	}
}
