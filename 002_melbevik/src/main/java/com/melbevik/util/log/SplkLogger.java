package com.melbevik.util.log;

import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.StringUtils;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** SplkLogger.
 */
public abstract class SplkLogger
{
	private Logger logger_ = null;
	private MdcHelper mdcHelper_ = null;
	
	/**
	 * Subclasses cannot skip the class or name argument, so every instance has a logger and an
	 * MdcHelper.
	 */
	@SuppressWarnings("unused")
	private SplkLogger() {}
	
	/** Constructor.
	 * @param klass Subclass creating this instance.
	 */
	protected SplkLogger(final Class klass)
	{
		// Manager initialization runs before the argument check, so it happens even when the
		// constructor then throws.
		SplkLogManager.init();
		
		if (null == klass) {
			throw new IllegalArgumentException("SplkLogger() argument must not be null");
		}
		logger_ = SplkLogManager.getLogger(klass);
		mdcHelper_ = new MdcHelper(klass.getName());
	}
	
	/** Constructor.
	 * @param name Name to be used for the Logger
	 */
	protected SplkLogger(final String name)
	{
		SplkLogManager.init();
		
		// Whitespace-only names such as "  " are rejected, as well as null and empty ones.
		if (StringUtils.isNullOrEmptyAfterTrim(name)) {
			throw new IllegalArgumentException("SplkLogger() argument must not be null or empty");
		}
		logger_ = SplkLogManager.getLogger(name);
		mdcHelper_ = new MdcHelper(name);
	}
	
	/** Conditionally log a formatted message.
	 * @param level
	 * @param fmt
	 * @param args
	 * @return Error Code
	 */
	private String logFormattedMsg(final Level level, final String fmt, final Object...args)
	{
		// The MDC is filled and the error code obtained before the level check, so callers get an
		// error code even when the message is not written.
		final String errorCode = mdcHelper_.put(true);
		
		if (logger_.isEnabledFor(level)) {			
			String msg = fmt;
			// With no args the format string is logged as is, so a literal '%' in it is harmless.
			// With args, a bad pattern makes String.format throw IllegalFormatException.
			if (null != args && args.length > 0) {
				msg = String.format(fmt, args);
			}
			logger_.log(level, msg);				
		}
		
		return errorCode;
	}
	
	/**
	 * 50 - InfoSplk Severe errors that cause premature termination. Expect messages at this level to be immediately visible to a system operator.
	 * MDC contents are logged.
	 * @param fmt Format
	 * @param args values
	 * @return Error Code
	 */
	protected String fatal(final String fmt, final Object...args)
	{
		return logFormattedMsg(Level.FATAL, fmt, args);
	}

	/**
	 * 40 - Other runtime errors or unexpected conditions. Expect messages at this level to be immediately visible to a system operator. MDC contents
	 * are logged.
	 * @param fmt Format
	 * @param args values
	 * @return Error Code
	 */
	protected String error(final String fmt, final Object... args)
	{
		return logFormattedMsg(Level.ERROR, fmt, args);
	}

	/**
	 * 30 - Use of deprecated APIs, poor use of API, 'almost' errors, other runtime situations that are undesirable or unexpected,
	 * but not necessarily 'wrong'.
	 * @param fmt Format
	 * @param args values
	 * @return Error Code
	 */
	protected String warn(final String fmt, final Object... args)
	{
		return logFormattedMsg(Level.WARN, fmt, args);
	}

	/**
	 * 20 - InfoSplk Interesting runtime events (startup/shutdown).
	 * Expect these to be immediately visible on a console, so be conservative and keep to a minimum. Only major lifecycle events,
	 * One for each service, when it starts and finishes initializing, another when all services have initialized and the system is ready.
	 * Assembles a a string consisting of items from the MDC plus msg.
	 * @param fmt Format
	 * @param args values
	 * @return Error Code
	 */
	protected String info(final String fmt, final Object... args)
	{
		return logFormattedMsg(Level.INFO, fmt, args);
	}

	/**
	 * 15 - Log the stack trace of the specified throwable.
	 * @param th
	 */
	protected void stack2(final Throwable th)
	{
		// A null throwable logs nothing at all.
		if (null != th) {
			stack2(null, th);
		}
	}
	
	/**
	 * 15 - Log a message followed by the stack trace of the specified throwable.
	 * @param msg
	 * @param th
	 */
	protected void stack2(final String msg, final Throwable th)
	{
		if (logger_.isEnabledFor(SplkLevel.STACK)) {
			String lmsg = msg;
			
			// A null msg becomes "%s", so only the trace is logged. Otherwise the trace goes on
			// the line after msg. msg itself becomes part of the pattern, so any '%' in it is
			// escaped first.
			if (null == lmsg) {
				lmsg = "%s";
			} else {
				lmsg = lmsg.replace("%", "%%") + "\n%s";
			}

			mdcHelper_.put(true);
			logger_.log(SplkLevel.STACK,String.format(lmsg, SplkLogManager.getStackTrace(th) ) );
		}
	}
	
	/** logs unformatted message
	 * @param level
	 * @param fmt
	 * @param args
	 */
	public void logUnformattedMsg(final Level level, final String fmt, final Object...args)
	{
		// This path does no level check of its own. The public callers test the level first, so
		// formatting is skipped when the level is off.
		mdcHelper_.put(false);
		
		String msg = fmt;
		if (null != args && args.length > 0) {
			// Despite the name, args are applied through String.format when any are given.
			msg = String.format(fmt, args);
		}

		logger_.log(level, msg);		
	}
	
	public void logUnformattedMsg(final Level level, final String msg)
	{
		mdcHelper_.put(false);
		logger_.log(level, msg);		
	}
	
	/** Logs a formatted message at DEBUG level.
	 * @param fmt Format
	 * @param args values
	 */
	public void debug(final String fmt, final Object... args)
	{
		if (logger_.isDebugEnabled()) {
			logUnformattedMsg(Level.DEBUG, fmt, args);
		}
	}
	
	/** logs the stack trace; nothing is logged if o == null
	 * @param o
	 */
	public void stack(final Throwable o)
	{
		if (null != o && logger_.isEnabledFor(SplkLevel.STACK) ) {
			logUnformattedMsg(SplkLevel.STACK, SplkLogManager.getStackTrace(o));					
		}
	}
	
	/** logs msg followed by the stack trace
	 * @param msg
	 * @param exception
	 */
	public void stack(final String msg, final Throwable exception)
	{
		if (logger_.isEnabledFor(SplkLevel.STACK) ) {
			String lmsg = msg;
			// A null msg becomes empty, so the entry starts with a newline followed by "Stack:".
			if (null == lmsg) {
				lmsg = "";
			}
			lmsg += "\nStack:\n" + SplkLogManager.getStackTrace(exception);
			logUnformattedMsg(SplkLevel.STACK, lmsg);
		}
	}

	/** Logs a formatted message followed by the stack trace
	 * @param exception
	 * @param fmt
	 * @param args
	 */
	public void stack(final Throwable exception, String fmt, Object...args) {
		if (logger_.isEnabledFor(SplkLevel.STACK) ) {
			// The message and the trace are logged as two separate events.
			logUnformattedMsg(SplkLevel.STACK, fmt, args);
			logUnformattedMsg(SplkLevel.STACK, SplkLogManager.getStackTrace(exception));					
		}
	}
	
	/** Logs "Begin."
	 */
	public void callBegin() {
		if (logger_.isEnabledFor(SplkLevel.CALL)) {
			logUnformattedMsg(SplkLevel.CALL, "Begin.");
		}
	}
	
	/** Logs Begin with a specific message.
	 * @param fmt - printf style format string
	 * @param args - values for fmt
	 */
	public void callBegin(final String fmt, final Object...args) {
		if (logger_.isEnabledFor(SplkLevel.CALL)) {
			logUnformattedMsg(SplkLevel.CALL, fmt, args);
		}
	}
	
	/** Logs "End."
	 */
	public void callEnd() {
		if (logger_.isEnabledFor(SplkLevel.CALL)) {
			logUnformattedMsg(SplkLevel.CALL, "End.");
		}
	}
	
	/** Logs End with a specific message.
	 * @param fmt - printf style format string
	 * @param args - values for fmt
	 */
	public void callEnd(final String fmt, final Object...args) {
		if (logger_.isEnabledFor(SplkLevel.CALL)) {
			logUnformattedMsg(SplkLevel.CALL, fmt, args);
		}
	}
	
	/** Logs formatted string.
	 * @param fmt
	 * @param args
	 */
	public void call(final String fmt, final Object...args) {
		if (logger_.isEnabledFor(SplkLevel.CALL)) {
			logUnformattedMsg(SplkLevel.CALL, fmt, args);
		}
	}


	/** Logs a formatted message.
	 * Only log for log level TRACE
	 * @param fmt Format
	 * @param args values for Format
	 */
	public void trace(final String fmt, final Object...args)
	{
		if (logger_.isTraceEnabled()) {
			logUnformattedMsg(Level.TRACE, fmt, args);
		}
	}

	/**
	 * The DUMP level designates output of data structures that are needed on demand for debugging individual modules.
	 * @param fmt
	 * @param args
	 */
	public void dump(final String fmt, final Object...args) {
		if (logger_.isEnabledFor(SplkLevel.DUMP)) {
			logUnformattedMsg(SplkLevel.DUMP, fmt, args);
		}
	}
	
	/**
	 * Log method arguments
	 * @param level
	 * @param methodName
	 * @param args
	 */
	public void args(final Level level, final String methodName, Object...args) {
		// Null arguments and levels above DEBUG, such as INFO or ERROR, return without logging.
		if (null == level || null == methodName || level.toInt() > Level.DEBUG_INT) {
			return;
		}
		if ( wouldLog(level) ) {
			final StringBuilder sb = new StringBuilder(methodName).append('(');
			String comma = "";
			for (Object obj : args) {
				sb.append(comma);
				comma = ",";
				if (null == obj) {
					sb.append("null");
				} else {
					// For example, args(Level.DEBUG, "open", 5, "a", null) logs open(5,`a`,null).
					if (obj instanceof Number || obj instanceof Boolean) {
						sb.append(obj.toString());
					} else {
						sb.append('`').append(obj.toString()).append('`');
					}
				}
			}
			sb.append(')');
			// Passing the built text as an argument to "%s" stops any '%' in argument values from
			// being read as format specifiers.
			logUnformattedMsg(level, "%s", sb.toString() );
		}
	}
	
	/**
	 * Would this logger would actually log a message at level.
	 * @param level
	 * @return
	 */
	public boolean wouldLog(final Level level) {
		return logger_.isEnabledFor(level);
	}

	/** Uses a properties file to configure all aspects of logging
	 * @param configFilename
	 * @param isNewFile
	 * @return true if success
	 * @throws IOException
	 */
	public static boolean configureAll(final String configFilename, final boolean isNewFile) throws IOException
	{
		return SplkLogManager.configureAll(configFilename, isNewFile);
	}
	
	/** Uses a properties file to configure all aspects of logging
	 * @param configFilename
	 * @return true if success
	 * @throws IOException
	 */
	public static boolean configureAll(final String configFilename) throws IOException
	{
		return SplkLogManager.configureAll(configFilename);
	}
	
	/** A convenient method to return the root category.
    */
  public static Logger getRootLogger()
  {
  	return SplkLogManager.getRootLogger();
  }
  
  /** 
   * Return a Logger instance named after the class.
   * 
   * @param clazz
   * @return
   */
  public static Logger getLogger(Class clazz) {
  	return SplkLogManager.getLogger(clazz);
  }
  
  /** 
   * Return a Logger instance with the given name.
   * 
   * @param name
   * @return
   */
  public static Logger getLogger(String name) {
  	return SplkLogManager.getLogger(name);
  }
  
  /**
   * Method for classes that may need to know when the log configuration file has changed.
   * 
   * @param listener
   * @throws SplkIllegalArgumentException
   */
  public void addListener(final ILogConfigurationFileChangedListener listener) throws SplkIllegalArgumentException {
  	// Registration goes to SplkLogManager's observable, not to this logger instance.
  	SplkLogManager.getObservable().addObserver(listener);
  }
  
  /**
   * Method to remove a listener.
   * 
   * @param listener
   * @throws SplkIllegalArgumentException
   */
  public void removeListener(final ILogConfigurationFileChangedListener listener) throws SplkIllegalArgumentException {
  	SplkLogManager.getObservable().removeObserver(listener);
  }
}
