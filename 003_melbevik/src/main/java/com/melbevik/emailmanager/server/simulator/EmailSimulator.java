/*
 * Runs a standalone loop that sends randomly generated email over SMTP at randomized intervals.
 * main loads a properties file, builds Credentials from it, logs in to IMAP and then SMTP through
 * a shared EmailUtils, and hands that EmailUtils and the file to a MessageFactory. Each pass
 * builds and sends one message. When the send failed or disconnectAfterSend is set, it calls
 * recover to log out and back in. It then sleeps for a PoissonTimer interval. The static
 * credentials and emailUtils fields are set only in main, so connectImap, connectSmtp and recover
 * must run after main has set them.
 */
package com.melbevik.emailmanager.server.simulator;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.mail.Message;

/**
 * A class for simulating the sending of email messages through SMTP.
 * 
 */
public class EmailSimulator {
	public static final String DEFAULT_PROPERTIES_FILE = "emailSimulator.properties";

	/**
	 * Connection settings read once from the properties. The shared host key fills smtpHost and
	 * imapHost only where their own keys are absent, so host=a with smtpHost=b gives SMTP on b and
	 * IMAP on a. Ports stay null when unset.
	 */
	@SuppressWarnings("deprecation")
	public static class Credentials {
		public String username = null;
		public String password = null;
		public String smtpHost = null;
		public String smtpPort = null;
		public String imapHost = null;
		public String imapPort = null;
		public boolean isSecure = false;

		Credentials(Properties properties) {
			username = properties.getProperty("user");
			password = properties.getProperty("password");
			smtpHost = properties.getProperty("smtpHost");
			imapHost = properties.getProperty("imapHost");
			String host = properties.getProperty("host");
			if (host != null) {
				if (smtpHost == null) {
					smtpHost = host;
				}
				if (imapHost == null) {
					imapHost = host;
				}
			}
			smtpPort = properties.getProperty("smtpPort");
			imapPort = properties.getProperty("imapPort");
			String secure = properties.getProperty("secure");
			// isSecure stays false when the key is missing, and parseBoolean gives true only for
			// the text true, in any case.
			if (secure != null) {
				isSecure = Boolean.parseBoolean(secure);
			}
		}
	}

	public static final SplkLoggerEEM log = new SplkLoggerEEM(EmailSimulator.class);

	private static Credentials credentials = null;
	private static EmailUtils emailUtils = null;

	/**
	 * Logs in only when the connection manager reports no connection, so a call made while
	 * connected does nothing.
	 */
	public static void connectImap() throws Exception {
		if (!emailUtils.imapConnManager.isConnected()) {
			emailUtils.loginIMAP(credentials.imapHost, credentials.imapPort, credentials.username, credentials.password, credentials.isSecure);
		}
	}

	public static void connectSmtp() throws Exception {
		if (!emailUtils.smtpConnManager.isConnected()) {
			emailUtils.loginSMTP(credentials.smtpHost, credentials.smtpPort, credentials.username, credentials.password, credentials.isSecure);
		}
	}

	/**
	 * Logout failures are swallowed so that a connection that is already broken cannot block the
	 * reconnect. Only errors from the fresh logins reach the caller.
	 */
	public static void recover() throws Exception {
		try {
			emailUtils.logoutIMAP();
		} catch (Exception e) {
		}

		try {
			emailUtils.logoutSMTP();
		} catch (Exception e) {
		}

		connectImap();
		connectSmtp();
	}

	public static void main(String[] args) {
		try {
			File propertiesFile = new File(DEFAULT_PROPERTIES_FILE);
			if (args.length > 0) {
				propertiesFile = new File(args[0]);
			} else {
				System.out.println("Using default properties file.");
			}

			System.out.println("Using properties file: " + propertiesFile.getCanonicalPath());
			// A missing path or a directory ends the program before logging or properties are
			// touched.
			if (!propertiesFile.isFile()) {
				System.out.println("The properties file either doesn't exist or is not a file.");
				System.exit(-1);
			}

			// Configure logging
			SplkLoggerEEM.configureAll(propertiesFile.getCanonicalPath());

			// Load the properties file
			Properties props = new Properties();
			try {
				FileInputStream in = new FileInputStream(propertiesFile);
				props.load(in);
				in.close();
			} catch (Exception e) {
				System.out.println("Unable to load properties file: " + e.getMessage());
				System.exit(-1);
			}
			credentials = new Credentials(props);

			// Create the email utils pointed at the server we want to use
			emailUtils = new EmailUtils();
			emailUtils.setOperationRecoveryEnabled(false);

			// Initially login to IMAP/SMTP server
			try {
				connectImap();
				connectSmtp();
			} catch (Exception e) {
				System.out.println("Unable to login to email server: " + e.getMessage());
				System.exit(-1);
			}

			// Create the message factory with some additional properties
			MessageFactory factory = new MessageFactory(emailUtils, propertiesFile);

			long intervalUnit = PoissonTimer.INTERVAL_SECONDS;
			long meanUnit = PoissonTimer.INTERVAL_SECONDS;
			double rate = 0.0;
			boolean disconnectAfterSend = false;

			String tmp = props.getProperty("disconnectAfterSend");
			if (tmp != null && tmp.length() != 0) {
				disconnectAfterSend = Boolean.parseBoolean(tmp);
			}

			// This supercedes other properties
			tmp = props.getProperty("emailsPerMinute");
			double mean = 0.0;
			if (tmp != null) {
				rate = Double.parseDouble(tmp);
				meanUnit = PoissonTimer.INTERVAL_MINUTES;
			}

			// This supercedes others too
			tmp = props.getProperty("emailsPerHour");
			if (tmp != null) {
				rate = Double.parseDouble(tmp);
				meanUnit = PoissonTimer.INTERVAL_HOURS;
			}

			// Correct for different units of time
			if (rate > 0) {
				// mean is the expected number of intervalUnit steps between sends.
				// emailsPerMinute=2 gives 60000 / 1000 / 2 = 30, so sleeps average 30 seconds.
				// With no rate property, mean stays 0 and every interval is 0, so messages go out
				// back to back.
				mean = ((double) meanUnit) / ((double) intervalUnit) / rate;
			}

			// Send emails forever
			PoissonTimer timer = new PoissonTimer("EmailTimer", mean, intervalUnit);
			while (true) {
				boolean recover = false;
				// Make/send a message
				try {
					Message message = factory.newMessage();
					emailUtils.sendMessage(message);
					System.out.println("Sent message <" + message.getSubject() + ">.");
				} catch (Exception e) {
					System.err.println("Error sending message.");
					log.stack(e);
					// A failed send forces the reconnect below even when disconnectAfterSend is
					// false.
					recover = true;
				}

				// If we've been told to disconnect after the send, do it
				if (disconnectAfterSend || recover) {
					try {
						recover();
						recover = false;
					} catch (Exception e) {
						System.err.println("Unable to disconnect/reconnect.");
						e.printStackTrace();
					}
				}

				// Get the sleep time, print it in seconds
				long sleepTime = timer.getNextInterval();
				// Integer division truncates, so 1999 ms prints as 1s.
				System.out.println("Sleeping for " + (sleepTime / PoissonTimer.INTERVAL_SECONDS) + "s.");
				Thread.sleep(sleepTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
}
