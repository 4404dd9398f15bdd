/*
 * Builds randomized javax.mail messages from pools of sender addresses, recipient addresses, text
 * templates and attachment files. The properties constructor loads the file, points workingDir at
 * the file's parent and then calls initialize, which resolves each configured path against
 * workingDir and fills the pools. newMessage draws from each pool with getRandom and uses the
 * DEFAULT_ constants for any empty pool. It then passes the parts to EmailUtils to fill the
 * message from makeMessage.
 */
package com.melbevik.emailmanager.server.simulator;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.server.utils.MiscUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * A class for randomly generating email message objects.
 * 
 */
public class MessageFactory {
	public static final String DEFAULT_ADDRESS = "test@test.com";
	public static final String DEFAULT_SUBJECT = "Test message";
	public static final String DEFAULT_BODY = "<h1>Test message:</h1><br>\n<u>Hello World!</u>";

	public static final int DEFAULT_MAX_ATTACHMENTS = 5;

	private static class MessageContent {
		public String subject;
		public String body;

		MessageContent(String subject, String body) {
			this.subject = subject;
			this.body = body;
		}
	}

	private EmailUtils emailUtils;
	private File workingDir;

	// Random number generator
	private Random random;

	// Lists of message data
	private List<String> fromAddressList;
	private List<String> toAddressList;
	private List<MessageContent> messages;
	private List<File> attachments;
	private int maxAttachments = DEFAULT_MAX_ATTACHMENTS;

	/**
	 * Subject is the file name without its last extension, so greeting.txt becomes greeting. Body
	 * is each line followed by \n, so the file's own line endings are not kept. Returns null for a
	 * non-file or on any read error; a name with no dot also ends in null, because substring with
	 * -1 throws inside the try.
	 */
	private static MessageContent readMessageFromFile(File file) {
		BufferedReader in = null;
		MessageContent result = null;
		if (file.isFile()) {
			try {
				String subject = file.getName();
				subject = subject.substring(0, subject.lastIndexOf('.'));

				StringBuffer body = new StringBuffer();
				in = new BufferedReader(new FileReader(file));
				String line = in.readLine();
				while (line != null) {
					body.append(line);
					body.append("\n");
					line = in.readLine();
				}
				result = new MessageContent(subject, body.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * Pools start empty, so until initialize runs newMessage yields only the defaults. A failed
	 * SHA1PRNG lookup falls back to a Random seeded with the clock.
	 */
	public MessageFactory(EmailUtils emailUtils) {
		this.emailUtils = emailUtils;

		// Start in the working directory
		workingDir = new File(System.getProperty("user.dir"));

		// Get a random number generator
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (Exception e) {
			e.printStackTrace();
			random = new Random(System.currentTimeMillis());
		}

		// Initialize lists
		fromAddressList = new ArrayList<String>();
		toAddressList = new ArrayList<String>();
		messages = new ArrayList<MessageContent>();
		attachments = new ArrayList<File>();
	}

	/**
	 * A properties file that cannot be read is only printed, which leaves empty properties and
	 * empty pools. setWorkingDir must come before initialize because every configured path is
	 * relative to it. A file with no parent gives null, and new File(null, name) then resolves
	 * against the current directory.
	 */
	@SuppressWarnings("deprecation")
	public MessageFactory(EmailUtils emailUtils, File propertiesFile) {
		this(emailUtils);

		Properties props = new Properties();
		try {
			FileInputStream in = new FileInputStream(propertiesFile);
			props.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setWorkingDir(propertiesFile.getParentFile());
		initialize(props);
	}

	public Message newMessage() throws MessagingException {
		Message result = emailUtils.makeMessage();

		String fromAddress = DEFAULT_ADDRESS;
		if (!fromAddressList.isEmpty()) {
			fromAddress = getRandom(fromAddressList);
		}

		String toAddress = DEFAULT_ADDRESS;
		if (!toAddressList.isEmpty()) {
			toAddress = getRandom(toAddressList);
		}

		String subject = DEFAULT_SUBJECT;
		String body = DEFAULT_BODY;
		if (!messages.isEmpty()) {
			MessageContent content = getRandom(messages);
			if (content != null) {
				subject = content.subject;
				body = content.body;
			}
		}

		List<String> attachmentList = new ArrayList<String>();
		// With maxAttachments 3 and five files, nextInt(4) yields 0 to 3 attachments.
		if (!attachments.isEmpty() && maxAttachments > 0) {
			// Between zero and the maximum number of attachments, inclusive
			int attachmentCount = random.nextInt(Math.min(maxAttachments, attachments.size()) + 1);
			// Each draw is independent, so one file can be attached twice. A file whose canonical
			// path fails is dropped, which leaves fewer attachments.
			for (int i = 0; i < attachmentCount; i++) {
				File attachment = getRandom(attachments);
				String path = null;
				try {
					path = attachment.getCanonicalPath();
				} catch (IOException e) {
				}
				if (path != null) {
					attachmentList.add(path);
				}
			}
		}

		emailUtils.setMessageTo(result, toAddress);
		emailUtils.setMessageFrom(result, fromAddress);
		emailUtils.setMessageSubject(result, subject);
		emailUtils.setMessageContent(result, body, body, attachmentList);

		return result;
	}

	public void setWorkingDir(File workingDir) {
		this.workingDir = workingDir;
	}

	/**
	 * Every key is optional, and an absent key leaves its pool unchanged. A null argument changes
	 * nothing.
	 */
	@SuppressWarnings("deprecation")
	void initialize(Properties properties) {
		if (properties == null)
			return;

		// Read in addresses
		String tmp = properties.getProperty("fromAddressFile");
		if (tmp != null) {
			File tmpFile = new File(workingDir, tmp);
			MiscUtils.readFileToList(tmpFile.getAbsolutePath(), fromAddressList);
		}

		tmp = properties.getProperty("toAddressFile");
		if (tmp != null) {
			File tmpFile = new File(workingDir, tmp);
			MiscUtils.readFileToList(tmpFile.getAbsolutePath(), toAddressList);
		}

		// Initialize message "templates"
		tmp = properties.getProperty("messageDirectory");
		if (tmp != null) {
			File dir = new File(workingDir, tmp);
			if (dir.isDirectory()) {
				// Only regular files ending in .txt become templates. Files that fail to read are
				// left out.
				File[] files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isFile() && file.getName().endsWith(".txt");
					}
				});
				MessageContent msg = null;
				for (File file : files) {
					msg = readMessageFromFile(file);
					if (msg != null) {
						messages.add(msg);
					}
				}
			}
		}

		// Initialize message attachments
		tmp = properties.getProperty("attachmentDirectory");
		if (tmp != null) {
			File dir = new File(workingDir, tmp);
			if (dir.isDirectory()) {
				// Every regular file in the directory becomes a candidate attachment, whatever its
				// extension; subdirectories are ignored.
				for (File file : dir.listFiles()) {
					if (file.isFile()) {
						attachments.add(file);
					}
				}
			}
		}

		// Initialize maximum number of attachments per message
		tmp = properties.getProperty("maxAttachments");
		if (tmp != null) {
			// An unparseable value keeps the previous maxAttachments, default 5. Negatives are
			// clamped to 0, which turns attachments off.
			try {
				maxAttachments = Integer.parseInt(tmp);
			} catch (Exception e) {
			}
			if (maxAttachments < 0) {
				maxAttachments = 0;
			}
		}
	}

	/**
	 * Works on any Collection by advancing an iterator idx+1 times, so with size 3 and idx 2 it
	 * returns the third element. An empty collection gives null.
	 */
	private <T> T getRandom(Collection<T> collection) {
		T result = null;
		if (!collection.isEmpty()) {
			int idx = random.nextInt(collection.size());
			Iterator<T> itr = collection.iterator();
			for (int i = 0; i <= idx; i++) {
				result = itr.next();
			}
		}
		return result;
	}
}
