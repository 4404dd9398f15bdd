/*
 * Connects a host page to supervisor mail lookups. initialize configures logging, starts the
 * internal HTTP server and logs into IMAP with credentials taken from a JSON string, and shutdown
 * stops that server. Each prepare...View method reads the subject from a JSON string, and three of
 * the four also read the sender. It then queues a command on the shared single-thread Executor and
 * returns at once. The queued command finds the message and reports back through callbackSuccess
 * or callbackFailure, which build a JSON result and pass it to the native callback method.
 */
package com.melbevik.cad.eem.client;

import com.melbevik.cad.eem.client.cmd.Executor;
import com.melbevik.cad.eem.client.cmd.PrepareAssignmentViewCommand;
import com.melbevik.cad.eem.client.cmd.PrepareDeletedViewCommand;
import com.melbevik.cad.eem.client.cmd.PrepareQueuedViewCommand;
import com.melbevik.cad.eem.client.cmd.PrepareSentViewCommand;
import com.melbevik.cad.eem.client.jetty.InternalServer;
import com.melbevik.cad.eem.client.jetty.message.MessageServlet;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad.eem.client.mail.MailClient;
import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.json.JsonObject;
import com.melbevik.json.JsonUtil;
import com.melbevik.security.CipherUtils;

import java.io.File;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.json.simple.parser.ParseException;

public class SupervisorApi
{
   private static final SplkLoggerEemUi log = new SplkLoggerEemUi(SupervisorApi.class);

   /**
    * Relative path, so it resolves against the process working directory, and it uses backslash
    * separators. configureLogging uses it unless the config handler's flag check supplies another
    * path.
    */
   public static final String APPLET_PROPERTIES_CONFIGURATION_FILE = "..\\config\\EemSupervisor.properties";
   
   /**
    * Passed to the config handler's configDirectoryPath to locate the properties file when its
    * flag check returns true.
    */
   public static final String APPLET_PROPERTIES_CONFIGURATION_FILE_PREFIX = "EemSupervisor";
   
   /**
    * Passed as the second argument of SplkLoggerEemUi.configureAll when the properties file is
    * found.
    */
   public static final boolean APPLET_PROPERTIES_LOG_HEADERS = true;
   
   /**
    * Fallback console layout: the date, the level left-justified in five characters, the message
    * and a line break. For example, INFO is printed as "INFO " followed by a space and the
    * message.
    */
   public static final String DEFAULT_LOGGING_PATTERN = "%d %-5p %m%n";   
   
   /**
    * Keys read from the JSON given to initialize. The user and password values arrive encrypted
    * and are decrypted before the IMAP login.
    */
   public static final String CONFIGURATION_IMAP_HOST = "ImapHost";
   public static final String CONFIGURATION_IMAP_PORT = "ImapPort";
   public static final String CONFIGURATION_IMAP_USERNAME = "ImapUser";
   public static final String CONFIGURATION_IMAP_PASSWORD = "ImapPassword";
   
   /**
    * Keys read from the JSON passed to the prepare methods. Subject is also written back into
    * every callback result.
    */
   public static final String EMAIL_SUBJECT_HEADER = "Subject";
   public static final String EMAIL_SENDER_HEADER = "Sender";
   
   /**
    * Keys of the callback result JSON. A success result carries URI and a failure result carries
    * ErrorMessage, and both carry UID and Subject.
    */
   public static final String CALLBACK_RESULT_UID = "UID";
   public static final String CALLBACK_RESULT_URI = "URI";
   public static final String CALLBACK_RESULT_ERROR = "ErrorMessage";
   
   /**
    * Key handed to CipherUtils.decryptString for both the IMAP user name and the password in
    * initialize.
    */
   private static final String CIPHER_KEY = "5372b2bb35fc4b3412e3cfaa919db1d6";

   /**
    * Set by the one-argument constructor or replaced in initialize. It stays null after the
    * no-argument constructor until initialize runs, which is why shutdown checks for null.
    */
   private InternalServer httpServer;

   public SupervisorApi()
   {
   }

   public SupervisorApi(InternalServer server)
   {
      httpServer = server;     
   }
   
   /**
    * Logging is configured first so that callBegin and any failure go to the chosen appenders.
    * Every exception is caught and only logged, so the caller gets no failure signal. Steps after
    * the failing one are skipped; for example, malformed JSON leaves the server started but no
    * IMAP login done.
    */
   public void initialize(String jsonData)
   {
      SupervisorApi.this.configureLogging();
      
      log.callBegin("Begin (after logging configured).");
      try
      {
         // This replaces any server passed to the constructor, and shutdown then stops only the
         // new instance.
         httpServer = new InternalServer();
         httpServer.start();
         
         JsonObject json = JsonUtil.parseJsonObject(jsonData);
         String imapHost = json.getString(CONFIGURATION_IMAP_HOST);
         String imapPort = json.getString(CONFIGURATION_IMAP_PORT);
         String imapUsername = json.getString(CONFIGURATION_IMAP_USERNAME);
         String imapPassword = json.getString(CONFIGURATION_IMAP_PASSWORD);
         // Both credentials are decrypted with the same key before use; a decryption failure lands
         // in the catch below.
         imapUsername = CipherUtils.getInstance().decryptString(imapUsername, CIPHER_KEY);
         imapPassword = CipherUtils.getInstance().decryptString(imapPassword, CIPHER_KEY);
         
         EmailUtils utils = MailClient.getInstance().getEemutil();
         utils.loginIMAP(imapHost, imapPort, imapUsername, imapPassword, false);
         log.debug("Initialization complete.");
      }
      catch(Exception ex)
      {
         log.stack(ex);
      }
      finally
      {
         log.callEnd();
      }
   }

   public void shutdown()
   {
      log.callBegin();
      try
      {
         if (null != httpServer)
         {
            httpServer.stop();
         }
      }
      catch(Exception ex)
      {
         log.stack(ex);
      }
      finally
      {
         log.callEnd();
      }    
   }
   
   /**
    * Returns as soon as the command is queued. The lookup runs later on the Executor's single
    * thread, in submission order with other tasks, and its outcome arrives through callbackSuccess
    * or callbackFailure. Only ParseException is caught, so invalid JSON queues no command and
    * produces no callback.
    */
   public void prepareAssignmentView(String agentId, String messageUid, String jsonData)
   {
      log.callBegin("Begin. AgentId<%s> MessageUid<%s>.", agentId, messageUid);
      try
      {
         JsonObject json = JsonUtil.parseJsonObject(jsonData);
         String subject = json.getString(SupervisorApi.EMAIL_SUBJECT_HEADER);
         Executor.executeTask(new PrepareAssignmentViewCommand(this, agentId, messageUid, subject));
      }
      catch(ParseException ex)
      {
         log.stack(ex);
      }
      finally
      {
         log.callEnd();
      }
      
   }

   /**
    * Same flow as prepareAssignmentView, except that no agent id is passed and the Sender value is
    * also read from the JSON.
    */
   public void prepareSentView(String messageUid, String jsonData)
   {
      log.callBegin("Begin. MessageUid<%s>.", messageUid);
      try
      {
         JsonObject json = JsonUtil.parseJsonObject(jsonData);
         String subject = json.getString(SupervisorApi.EMAIL_SUBJECT_HEADER);
         String sender = json.getString(SupervisorApi.EMAIL_SENDER_HEADER);
         Executor.executeTask(new PrepareSentViewCommand(this, messageUid, subject, sender));
      }
      catch(ParseException ex)
      {
         log.stack(ex);
      }
      finally
      {
         log.callEnd();
      }

   }

   /**
    * Same flow as prepareSentView, with the CSQ id also handed to the command.
    */
   public void prepareDeletedView(String messageUid, String csqId, String jsonData)
   {
      log.callBegin("Begin. MessageUid<%s> CSQId<%s>.", messageUid, csqId);
      try
      {
         JsonObject json = JsonUtil.parseJsonObject(jsonData);
         String subject = json.getString(SupervisorApi.EMAIL_SUBJECT_HEADER);
         String sender = json.getString(SupervisorApi.EMAIL_SENDER_HEADER);
         Executor.executeTask(new PrepareDeletedViewCommand(this, messageUid, csqId, subject, sender));
      }
      catch(ParseException ex)
      {
         log.stack(ex);
      }
      finally
      {
         log.callEnd();
      }
   }

   /**
    * Same flow as prepareDeletedView, but it queues the command for the queued-message view.
    */
   public void prepareQueuedView(String messageUid, String csqId, String jsonData)
   {
      log.callBegin("Begin. MessageUid<%s> CSQId<%s>.", messageUid, csqId);
      try
      {
         JsonObject json = JsonUtil.parseJsonObject(jsonData);
         String subject = json.getString(SupervisorApi.EMAIL_SUBJECT_HEADER);
         String sender = json.getString(SupervisorApi.EMAIL_SENDER_HEADER);
         Executor.executeTask(new PrepareQueuedViewCommand(this, messageUid, csqId, subject, sender));
      }
      catch(ParseException ex)
      {
         log.stack(ex);
      }
      finally
      {
         log.callEnd();
      }
   }
   /**
    * Declared native, so its body comes from code outside Java. It receives the JSON string built
    * by callbackSuccess or callbackFailure.
    */
   public native void callback(String jsonResult);

   /**
    * Runs on the executor thread, called by the prepare commands. With no catch block, an
    * exception here reaches the command, whose catch then calls callbackFailure. Example: if the
    * servlet returns /msg/42 for the key, the result holds URI "/EemUi/view.jsp?baseURI=/msg/42"
    * plus UID and Subject.
    */
   public void callbackSuccess(MessageKey key, String uniqueId, String subject)
   {
      log.callBegin("Begin. MessageKey<%s> UniqueId<%s>.", key, uniqueId);
      
      try
      {
         StringBuilder sb = new StringBuilder("/EemUi/view.jsp?baseURI=");
         // The content URI is appended exactly as returned, with no encoding step here.
         sb.append(MessageServlet.getInstance().getMessageContentURI(key));
         
         JsonObject json = new JsonObject();
         json.putString(CALLBACK_RESULT_URI, sb.toString());
         json.putString(CALLBACK_RESULT_UID, uniqueId);
         json.putString(EMAIL_SUBJECT_HEADER, subject);
         log.trace("JSON Result<%s>.", json.toString());

         callback(json.toString());
      }
      finally
      {
         log.callEnd();
      }
      
   }

   /**
    * Builds the failure result with the error text in place of a URI. The error text comes from an
    * exception message and may be null.
    */
   public void callbackFailure(String errorMessage, String uniqueId, String subject)
   {
      log.callBegin("Begin. ErrorMessage<%s> UniqueId<%s>.", errorMessage, uniqueId);
      try
      {
         JsonObject json = new JsonObject();
         json.putString(CALLBACK_RESULT_ERROR, errorMessage);
         json.putString(CALLBACK_RESULT_UID, uniqueId);
         json.putString(EMAIL_SUBJECT_HEADER, subject);
         log.trace("JSON Result<%s>.", json.toString());
         callback(json.toString());
      }
      finally
      {
         log.callEnd();
      }
   }
   
   /**
    * Picks the properties file, configures log4j from it if it exists, and otherwise falls back to
    * a console appender.
    */
   private void configureLogging() 
   {       
      boolean isConfigured = false;
      try 
      {
         String filename = APPLET_PROPERTIES_CONFIGURATION_FILE;
         File configFile = new File(filename);
         ConfigFileHandler citrixConfig = new ConfigFileHandler();
         // When the flag is set, a non-empty path from the handler replaces the default. A null or
         // empty result keeps the relative default path.
         if (citrixConfig.checkCitrixFlag()) {
             // We are using Citrix
             filename = citrixConfig.configDirectoryPath(APPLET_PROPERTIES_CONFIGURATION_FILE_PREFIX);
             // See if we got a valid file name
             if (filename != null && !filename.isEmpty()) {
                 configFile = new File(filename);
             }
         }
         // These lines go to standard output because no logger is configured yet at this point.
         System.out.println("configureLogging: Config file exists? "       + configFile.exists());
         System.out.println("configureLogging: Config file path: "         + configFile.getPath());
         System.out.println("configureLogging: Config file absolute path: "+ configFile.getAbsolutePath());
         System.out.println("configureLogging: Config file canonical path: " + configFile.getCanonicalPath());
         // If the file is missing, or if getCanonicalPath or configureAll throws, isConfigured
         // stays false and the console fallback below runs.
         if (configFile.exists()) 
         {
            SplkLoggerEemUi.configureAll(configFile.getCanonicalPath(), APPLET_PROPERTIES_LOG_HEADERS);
            isConfigured = true;
         }
      } 
      catch (Exception e) {
         System.out.println("configureLogging: Error encountered in configuring logging: " + e );         
      }
      // The fallback adds a console appender to the root logger and sets the level to INFO, so
      // debug and trace output is dropped.
      if(!isConfigured) 
      {
         String pattern = DEFAULT_LOGGING_PATTERN;
         ConsoleAppender appender = new ConsoleAppender(new PatternLayout(pattern));
         Logger logger = SplkLoggerEemUi.getRootLogger();  
         logger.addAppender(appender);
         Level level = Level.INFO;
         logger.setLevel(level);
      }
   }
   
}
