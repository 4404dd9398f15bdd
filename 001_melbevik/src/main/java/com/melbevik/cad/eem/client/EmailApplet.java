/*
 * Embeds the email client in a browser page. init reads applet parameters, configures logging,
 * locale and connector port, starts an internal HTTP server and a spell checker, registers itself
 * with the EemConnector singleton and then calls codo.eem._loaded in the page. Page script then
 * drives it through the public methods, which turn JavaScript objects into JSON, build
 * EmailMessageData and hand command objects to the connector or the Executor. Connector events
 * return through the EmailMessageListener methods and go to the MailHandler that script registered
 * with setMailHandler. The JSHelper, server and spell checker created in init are shared by these
 * methods, so the methods rely on init having run first.
 */
package com.melbevik.cad.eem.client;

import com.melbevik.cad.eem.client.cmd.DeleteActiveEmailCommand;
import com.melbevik.cad.eem.client.cmd.Executor;
import com.melbevik.cad.eem.client.cmd.ForwardActiveEmailCommand;
import com.melbevik.cad.eem.client.cmd.OpenFileCommand;
import com.melbevik.cad.eem.client.cmd.ReassignEmailCommand;
import com.melbevik.cad.eem.client.cmd.SaveFileCommand;
import com.melbevik.cad.eem.client.cmd.SendActiveEmailCommand;
import com.melbevik.cad.eem.client.connector.EemConnector;
import com.melbevik.cad.eem.client.connector.EmailMessageListener;
import com.melbevik.cad.eem.client.i18n.EEMAppStringHelper;
import com.melbevik.cad.eem.client.i18n.IEEMAppStrings;
import com.melbevik.cad.eem.client.jetty.InternalServer;
import com.melbevik.cad.eem.client.js.JSHelper;
import com.melbevik.cad.eem.client.mail.EmailMessageDataUtil;
import com.melbevik.cad.eem.client.spelling.SpellChecker;
import com.melbevik.cad.eem.client.util.MiscUtil;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.json.JsonObject;
import com.melbevik.util.log.SplkLevel;

import java.applet.Applet;
import java.io.File;
import java.util.Locale;

import netscape.javascript.JSObject;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class EmailApplet extends Applet implements EmailMessageListener
{
	private static final SplkLoggerEemUi log = new SplkLoggerEemUi(EmailApplet.class);
	/**
	 * Receives messages relayed from page script through log(String, JSObject); it is named
	 * "JavaScript" rather than after a class.
	 */
	private static final SplkLoggerEemUi jsLog = new SplkLoggerEemUi("JavaScript");

	/**
	 * A relative Windows-style path, which File resolves against the process working directory;
	 * configureLogging tries it first and falls back to it when no Citrix directory is found.
	 */
	final public static String APPLET_PROPERTIES_CONFIGURATION_FILE        = "..\\config\\EemUi.properties";	
	final public static String APPLET_PROPERTIES_CONFIGURATION_FILE_PREFIX = "EemUi";	

	/**
	 * Indicates whether the headers for the property file for the EemUi applet should be dumped.
	 * NOTE: The default value for this is set to "true" (intentionally).
	 */
	@SuppressWarnings("unused")
	final public static boolean APPLET_PROPERTIES_LOG_HEADERS = true; // Set to true. LOGGER Is not yet available/created at this point!

	/**
	 * Indicates the tag name used to contain logging level information within
	 * the context of an applet.
	 */
	final public static String LOGGING_LEVEL_TAG = "Level";

	/**
	 * Indicates the tag name used to contain logging pattern information within
	 * the context of an applet.
	 */
	final public static String LOGGING_PATTERN_TAG = "Pattern";

	final public static String  DEFAULT_LOGGING_PATTERN = "%d %-5p %m%n";

	/**
	 * The hosting page's window, captured in init; because it is static, every instance of this
	 * class in the JVM shares it.
	 */
	private static JSObject jsContext = null;
	private JSHelper helper;

	private InternalServer httpServer;

	/**
	 * Volatile because setMailHandler runs on the script's calling thread, while connector
	 * callbacks and Executor tasks read it on other threads; it stays null until script calls
	 * setMailHandler.
	 */
	private volatile MailHandler mailHandler;
	private volatile SpellChecker		spellChecker;

	//******************************************************************************
	// Business methods go here.
	//******************************************************************************
	public void init()
	{
		System.out.println("EmailApplet: init: Begin.");
		log.debug("Begin init.");

		// Logging is configured before the loggers above are used; until then, progress goes only
		// to System.out.
		configurePolicies();
		configureLogging( );

		//
		// Set the UI locale if provided.
		//
		setAppletLocale(getParameter("locale"));
	
		//
		// Set the applet connector port if provided.
		//
		setConnectorPort(getParameter("port"));
		
		jsContext = JSObject.getWindow(this);
		try {
			log.trace("JSHelper: <%s>.", helper);
			helper = new JSHelper( jsContext );
			helper.init( );
			log.trace("HttpServer: <%s>.", httpServer);

			httpServer = new InternalServer( );
			httpServer.start( );
			
			// Created synchronously so the sc* methods have an object to call, but its
			// initialization runs on a separate task, so init does not wait for it.
			spellChecker = new SpellChecker( getCodeBase().toString() );
			// Create a separate thread to initialize spell checker.
			Executor.executeIndependentTask(new Runnable( )
			{
				public void run( )
				{
					initSpellChecker( );
				}
			});

			// Setup the connector up.		
			EemConnector.getInstance().addEmailListener(this);

			// Initialize the connector on a background task.
			Executor.executeTask(new Runnable( )
			{
				public void run( )
				{
					// Connector initialization runs off the applet thread; its outcome reaches the
					// page later through configUpdated and the other listener callbacks registered
					// just above.
					EemConnector.getInstance().initialize( );
				}
			});


			log.EEMUI0004("INITIALIZED");

			// Tells the page that the applet is ready; this is reached only if every step above
			// completed without throwing.
			JSObject codoEem = helper.getObject(jsContext, "codo.eem");
			codoEem.call("_loaded", null);
		}
		catch (Exception e) {
			System.err.println("Unable to initialize applet.");
			e.printStackTrace( );
			// Any failure is printed to stderr and rethrown unchecked, so the container sees init
			// fail and _loaded is never called.
			throw new RuntimeException(e);
		}
		finally {
			log.callEnd();
		}
	}
	

	public void start( )
	{
		log.EEMUI0004("STARTED");
	}
	

	public void stop( )
	{
		log.EEMUI0004("STOPPED");
	}
	

	public void destroy( )
	{
		// Each shutdown step has its own try, so a failure stopping the HTTP server still lets the
		// connector be detached and shut down.
		try {
			log.debug("Shutting down http server");
			if (httpServer != null) {
				httpServer.stop( );
			}
		}
		catch (Exception e) {
			log.stack(e);
		}

		try {
			log.debug("Shutting down EemConnector");
			// The listener is removed before shutdown, so events raised while the connector closes
			// no longer reach this applet.
			EemConnector.getInstance().removeEmailListener(this);
			EemConnector.getInstance().shutdown( );
		}
		catch (Exception e) {
			log.stack(e);
		}
		log.EEMUI0004("DESTROYED");
	}
	

	//******************************************************************************
	//   Public methods positing as JavaScript externally-visible methods go here.
	//******************************************************************************
	public void setMailHandler(JSObject handler)
	{
		// Each call replaces any earlier handler. If the connector's configuration is already
		// complete, configUpdated may have fired while no handler existed, so the configuration is
		// pushed here on a background task; otherwise configUpdated delivers it once it completes.
		mailHandler = new JSMailHandler(handler, helper);
		final EemConnector connector = EemConnector.getInstance();
		
		//
		// If the EemConfig is valid, the config is already loaded.  Pass on the
		// config for immediate processing.
		//
		if (connector.getConfig().isComplete( )) {
			Executor.executeTask( new Runnable( )
			{
				public void run( )
				{
					JsonObject config = getEmailConfig( );
					mailHandler.onConfiguration(config);
					if (connector.draftsLoaded()) {
						// Check to see if the cad side requested the email display to
						// be cleared before the applet control was initialized.  If so,
						// pass the clear email display event to the applet.
						connector.notifyClearEmailDisplay();
					}
				}
			});
		}
	}
	
	
	/**
	 * Autosave and full save go to different connector methods, and isDirty and the contents JSON
	 * are passed through unchanged. Any failure is logged and rethrown as an Error, so the calling
	 * script sees an exception.
	 */
	public void saveEmail(JSObject activeEmail,  boolean isDirty, boolean isAutosave, JSObject contents)
	{
		try {
			log.debug("Saving email.");
			JsonObject jsonMessage = helper.toJsonObject(activeEmail);
			JsonObject jsonContents = helper.toJsonObject( contents );
			EmailMessageData message = EmailMessageDataUtil.convertFromJson( jsonMessage );
			
			if (isAutosave)
				EemConnector.getInstance().autosave(message, isDirty, jsonContents);
			else
				EemConnector.getInstance().completeSave(message, isDirty, jsonContents);
		}
		catch (Throwable t) {
			log.stack(t);
			t.printStackTrace();
			throw new Error(t);
		}
	}


	public void sendEmail(final JSObject activeEmail, final JSObject contents)
	{
		log.callBegin();
		try {
			log.debug("Sending email.");
			JsonObject jsonMessage = helper.toJsonObject(activeEmail);
			JsonObject jsonContents = helper.toJsonObject( contents );
			// respond_from is read from the raw JSON before conversion and handed to
			// SendActiveEmailCommand separately from the converted message; the connector's
			// executeTask carries out the send.
			String eMailIdToUseForReviewCSQ = jsonMessage.getString("respond_from");
			EmailMessageData message = EmailMessageDataUtil.convertFromJson( jsonMessage );
			log.trace("message.to: <%s>, message.from: <%s>.", message.to, message.sender);

			EemConnector.getInstance( ).executeTask( new SendActiveEmailCommand( message, jsonContents, eMailIdToUseForReviewCSQ ) );
		}
		catch (Throwable t) {
			log.stack(t);
			t.printStackTrace( );
			throw new Error(t);
		}
		log.callEnd();
	}


	public void forwardEmail(JSObject activeEmail, JSObject contents)
	{
		try {
			log.debug("Forwarding email.");
			JsonObject jsonMessage = helper.toJsonObject(activeEmail);
			JsonObject jsonContents = helper.toJsonObject( contents );

			EmailMessageData message = EmailMessageDataUtil.convertFromJson( jsonMessage );
			EemConnector.getInstance( ).executeTask( new ForwardActiveEmailCommand( message, jsonContents ) );
		}
		catch (Throwable t) {
			log.stack(t);
			t.printStackTrace( );
			throw new Error(t);
		}
	}


	/**
	 * destinationCSQ is passed to ReassignEmailCommand as given, with no check here; errors are
	 * rethrown as Error, as in the other email actions.
	 */
	public void reassignEmail(JSObject activeEmail, String destinationCSQ)
	{
		try {
			log.debug("Reassigning email.");
			JsonObject jsonMessage = helper.toJsonObject( activeEmail );

			EmailMessageData message = EmailMessageDataUtil.convertFromJson( jsonMessage );
			EemConnector.getInstance( ).executeTask( new ReassignEmailCommand( message, destinationCSQ ) );
		}
		catch (Throwable t) {
			log.stack(t);
			t.printStackTrace( );
			throw new Error(t);
		}
	}


	public void deleteEmail(JSObject activeEmail)
	{
		try {
			log.debug("Deleting email.");
			JsonObject jsonMessage = helper.toJsonObject( activeEmail );

			EmailMessageData message = EmailMessageDataUtil.convertFromJson( jsonMessage );
			EemConnector.getInstance( ).executeTask( new DeleteActiveEmailCommand( message ) );
		}
		catch (Throwable t) {
			log.stack(t);
			t.printStackTrace( );
			throw new Error(t);
		}
	}


	/**
	 * The file dialog runs on an independent task, so the script call returns at once. The result
	 * arrives later through callback: the attachment JSON for the chosen path, or null when the
	 * dialog is cancelled.
	 */
	public void chooseFile(final String title, final JSObject callback)
	{
		log.callBegin( );
		Executor.executeIndependentTask( new Runnable( )
		{
			public void run( )
			{
				log.callBegin( );

				try {
					String path = MiscUtil.showChooseFileDialog( title, true );
					JsonObject result = null;

					if (null != path) {
						result = EmailMessageDataUtil.getFileAttachment(path);
					}

					log.debug("Selected: <%s>.", result);

					// A cancelled dialog calls back with null.
					JSObject jsObj = (null != result) ? helper.toJSObject(result) : null;
					helper.callback(callback, jsObj);
				}
				catch (Exception e) {
					// Even on failure the callback is invoked with null, so the script is not left
					// waiting; if that callback itself fails, the failure is only logged.
					log.debug("Unable to initiate callback.");
					log.stack(e);
					try {
						helper.callback(callback, null);
					}
					catch (Exception ex) {
						log.stack(ex);
					}
				}

				log.callEnd( );
			}
		} );
		log.callEnd( );
	}
	

	/**
	 * Both file methods hand the path to a command on an independent task and return immediately;
	 * no result reaches the script from here.
	 */
	public void openFile(String file)
	{
		log.callBegin("Begin. file=<%s>.", file);
		Executor.executeIndependentTask(new OpenFileCommand(file));
		log.callEnd( );
	}
	

	public void saveFile(String file)
	{
		log.callBegin("Begin. file=<%s>.", file);
		Executor.executeIndependentTask(new SaveFileCommand(file));
		log.callEnd( );
	}

	
	/**
	 * The sc* methods forward to the spell checker created in init. Nothing here stops them from
	 * running before its background initialization finishes, and for an unsupported language it is
	 * never initialized.
	 */
	public void scSetText(final String string)
	{
		spellChecker.setText(string);
	}

	public JSObject scNextBadWord(String styleClass)
	{
		// A null word from the spell checker is returned as null rather than converted, which
		// tells the script there is nothing more to report.
		JsonObject word = spellChecker.nextWord(styleClass);
		if (word == null) {
			return null;
		}
		return helper.toJSObject(word);
	}

	public void scAdd(final String word)
	{
		spellChecker.add(word);
	}
	
	public void scChange(String newWord)
	{
		spellChecker.change(newWord);
	}

	public void scChangeAll(String newWord)
	{
		spellChecker.changeAll(newWord);
	}
	
	public void scIgnoreAll(String word)
	{
		spellChecker.ignoreAll(word);
	}
	
	public String scGetAmendedText()
	{
		return spellChecker.getAmendedText();
	}


	//******************************************************************************
	//   Logging methods.
	//******************************************************************************
	public void log(String level, JSObject arguments)
	{
		// Level names are compared exactly and case-sensitively. The levels info through fatal go
		// through the JS* methods, and an unrecognised name such as "INFO" or "log" is dropped
		// without any message.
		if (level.equals("debug")) jsLog.debug(helper.toLogString(arguments));
		else if (level.equals("trace")) jsLog.trace(helper.toLogString(arguments));
		else if (level.equals("call")) jsLog.call(helper.toLogString(arguments));
		else if (level.equals("dump")) jsLog.dump(helper.toLogString(arguments));
		else if (level.equals("info")) jsLog.JSINFO(helper.toLogString(arguments));
		else if (level.equals("warn")) jsLog.JSWARN(helper.toLogString(arguments));
		else if (level.equals("error")) jsLog.JSERROR(helper.toLogString(arguments));
		else if (level.equals("fatal")) jsLog.JSFATAL(helper.toLogString(arguments));
	}
	
	
	//******************************************************************************
	//   EmailMessageListener methods will come here.
	//******************************************************************************
	public void configUpdated( boolean complete )
	{
		// Only a complete configuration is pushed, and only once script has registered a handler;
		// otherwise setMailHandler pushes it when the handler arrives.
		log.callBegin("Begin. complete <%b>.", complete);
		if (complete && mailHandler != null) {
			mailHandler.onConfiguration(getEmailConfig());
		}
		log.callEnd( );
	}
	
	
	/**
	 * These listener methods forward each connector event one-to-one to the handler registered by
	 * script; onSaveActiveEmail maps to onSaveEmail.
	 */
	public void onLoading()
	{
		mailHandler.onLoading();
	}

	public void onError(String message)
	{
		mailHandler.onError(message);
	}
	
	public void onSetActiveEmail(JsonObject message)
	{
		mailHandler.onSetActiveEmail( message );
	}
	
	
	public void onSaveActiveEmail (JsonObject message)
	{
		mailHandler.onSaveEmail( message );
	}
	
	
	public void onClearEmailDisplay()
	{
		mailHandler.onClearEmailDisplay();
	}

	public void onAutosaveResults(boolean succeeded)
	{
		mailHandler.onAutosaveResults(succeeded);
	}	

	/**
	 * Accepts a two-character language code or a five-character language and country string. For
	 * "en_US", characters 0-1 become the language and 3-4 the country, giving Locale("en","US");
	 * the character at index 2 is not checked. Any other length throws, and the exception is
	 * caught below, so the locale is left unchanged and init continues.
	 */
	private void setAppletLocale(String strLocale)
	{
		try {
			log.callBegin("Recieved Locale <%s>.", strLocale);
			ExceptionUtils.checkIfNullOrEmpty(strLocale, 9999, "Internal Error: Locale is null or empty.") ;
			// Language-only locale string, e.g. "en"
			if (strLocale.length() == 2) {
				EEMAppStringHelper.getInstance( ).setLocale(new Locale(strLocale));
			}
			// Language and country locale string, e.g. "en_US"
			else if (strLocale.length() == 5) { 
				EEMAppStringHelper.getInstance( ).setLocale(new Locale(strLocale.substring(0, 2), strLocale.substring(3, 5)));
			} 
			// Invalid length of locale string
			else {
				throw new SplkIllegalArgumentException();
			}
		}	
		catch (SplkIllegalArgumentException e) {
			log.debug("Caught <%s> which should not happen.", e);
			log.stack( e );
		}
		finally {
			log.callEnd();
		}
	}	
	
	
	/**
	 * An absent parameter leaves the connector's default port. A present value must parse as an
	 * int within 0..65535: "8080" is logged and applied, while "70000" or "abc" only logs the
	 * EEMUI3000 warning and leaves the port unchanged.
	 */
	private void setConnectorPort(String port)
	{
		if (port == null)
			return;

		try {
			int portValue = Integer.parseInt(port);

			if (portValue < 0 || portValue > 65535) {
				log.EEMUI3000(port);
				return;
			}

			log.EEMUI0001(portValue);
			EemConnector.getInstance().setConnectorPort(portValue);
		}
		catch (NumberFormatException e) {
			log.EEMUI3000(port);
			log.stack(e);
		}
	}
	
	
	//******************************************************************************
	//   Policy and configuration methods go here.
	//******************************************************************************
	private void configureLogging( )
	{
		// First candidate is the default relative file. When the Citrix flag is set,
		// ConfigFileHandler supplies a file for the EemUi prefix instead, falling back to the
		// default path if it returns nothing. If that file exists, it configures every logger;
		// otherwise, and also when any step throws, a console appender is built from the Pattern
		// and Level applet parameters.
		boolean isConfigured = false;

		try {
			File configFile = new File(APPLET_PROPERTIES_CONFIGURATION_FILE);
			ConfigFileHandler citrixConfig = new ConfigFileHandler();
			
			if (citrixConfig.checkCitrixFlag()==true)
			{
				String filename = citrixConfig.configDirectoryPath(APPLET_PROPERTIES_CONFIGURATION_FILE_PREFIX);
				if (filename == null || filename.isEmpty()) {
					filename = APPLET_PROPERTIES_CONFIGURATION_FILE;  // We were unable to find config dir. So the default.
				}
				configFile = new File(filename);
			}
			
			// These four lines show exactly which file was probed and how it resolves against the
			// working directory.
			System.out.println("configureLogging: Config file exists? " + configFile.exists( ));
			System.out.println("configureLogging: Config file path: " + configFile.getPath( ));
			System.out.println("configureLogging: Config file absolute path: " + configFile.getAbsolutePath( ));
			System.out.println("configureLogging: Config file canonical path: " + configFile.getCanonicalPath( ));

			if (configFile.exists( )) {
				SplkLoggerEemUi.configureAll(configFile.getCanonicalPath( ), APPLET_PROPERTIES_LOG_HEADERS);
				isConfigured = true;
			}
		}
		catch (Exception e) {			
			System.out.println("configureLogging: Error encountered in configuring logging: " + e); 
		}

		if (! isConfigured) {
			// NOTE: Since there is currently no log before the log has been configured, log messages are displayed
			//       on the standard output screen as an alternative.
			String levelArgument = getParameter(LOGGING_LEVEL_TAG);
			String patternArgument = getParameter(LOGGING_PATTERN_TAG); 
			String pattern = (null != patternArgument) ? patternArgument : DEFAULT_LOGGING_PATTERN;

			ConsoleAppender appender = new ConsoleAppender(new PatternLayout(pattern));
			Logger logger = SplkLoggerEemUi.getRootLogger( );
			logger.addAppender(appender);

			// An absent Level parameter gives INFO; a present one is parsed by SplkLevel.toLevel
			// with INFO passed as its default.
			Level level = (null != levelArgument) ? SplkLevel.toLevel(levelArgument, Level.INFO) : Level.INFO;
			logger.setLevel(level); 
		}
	}
	

	private void configurePolicies( )
	{
		// Force security manager to null.
		System.setSecurityManager(null);
	}

	
	/**
	 * Returns the connector configuration JSON plus an "appletInfo" object holding the internal
	 * server's base URI, so it depends on init having started httpServer. Failures are rethrown as
	 * Error.
	 */
	private JsonObject getEmailConfig( )
	{
		try {
			log.debug("Getting Json configuration.");
			JsonObject config = EemConnector.getInstance().getConfig().toJson( );
			log.debug("Got: <%s>.", config.toString());
			config.putJsonObject("appletInfo", getAppletConfig( ));
			return config;
		}
		catch (Throwable t) {
			log.stack(t);
			t.printStackTrace( );
			throw new Error(t);
		}
	}
	
	
	private JsonObject getAppletConfig( )
	{
		JsonObject result = new JsonObject();
		result.putString("internalServerBaseURI", httpServer.getBaseUri().toString());

		return result;
	}

	private void initSpellChecker( )
	{
		log.callBegin();

		try {
			// The display name is taken in US English, for example "German" for locale "de", so it
			// can be compared with the names in SPELL_CHECK_SUPPORTED_LANGUAGES whatever the UI
			// locale; the comparison ignores case.
			String currentLocaleLanguage = EEMAppStringHelper.getInstance( ).getLocale().getDisplayLanguage(Locale.US);
			log.debug("Current Language = " + currentLocaleLanguage);

			boolean spellCheckSupported = false;
			// Check if current locale language matches one of the supported languages.
			for (int i=0; i<IEEMAppStrings.SPELL_CHECK_SUPPORTED_LANGUAGES.length; i++)
			{
				// A missing or empty language is treated as unsupported.
				if (currentLocaleLanguage == null ||
						currentLocaleLanguage.equals(""))
				{
					spellCheckSupported = false;
					break;
				}	

				if (currentLocaleLanguage.equalsIgnoreCase(IEEMAppStrings.SPELL_CHECK_SUPPORTED_LANGUAGES[i]))
				{
					spellCheckSupported = true;
					break;
				}
			}

			log.debug("Spell Check supported: " + spellCheckSupported);

			// Initialize spell checker only if the current language is one of the supported languages.
			if (spellCheckSupported)
			{
				spellChecker.initialize(currentLocaleLanguage);
			}
		}
		finally {
			log.callEnd();
		}
	}

}
