package com.melbevik.exception;

import com.melbevik.util.CollectionUtils;
import com.melbevik.util.SplkLoggerSSFJ;
import com.melbevik.util.log.SplkLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class provides an encapsulation for exceptions. This class provides
 * error number/message support, as well as stack trace and nested exception support. 
 */
public class SplkException extends java.lang.Exception {
	// This is the delimiter string that is used by the
	// toString method to create a string representation of a
	// nested exception.
	//
	public static final java.lang.String NESTED_EXCEPTION_STR = "; --> nested ";
	
	// This is the delimiter string that is used by the
	// getStackTraceString method to create a string representation of
	// nested exceptions.
	//
	public static final java.lang.String NESTED_BY_EXCEPTION_STR =
			"-------- nested by:\n";
	
	// These delimiter strings enclose the stack trace in the
	// string built by the generateLogString method.
	//
	public static final java.lang.String STACK_TRACE_BEGIN_STR =
			" Stack trace <";
	
	public static final java.lang.String STACK_TRACE_END_STR = ">";
	
	/**
	 * Every accessor below reads and writes this map while holding the object's lock.
	 */
	protected java.util.Map<java.lang.String, java.lang.String> keyValues =
			new java.util.HashMap<>();
	
	private static final Logger logger = SplkLoggerSSFJ.getLogger(SplkException.class);
	
    /**
     * Captures the printStackTrace output as text at the moment of the call. A null throwable
     * raises a NullPointerException here.
     */
    public static String generateStackTraceString(Throwable throwable) {
        StringWriter str = new StringWriter();
        PrintWriter wrt = new PrintWriter(str);
        throwable.printStackTrace(wrt);
        return str.toString();
    }
    
    private java.lang.Throwable nestedException;
    
    private int errorNumber;
    
    // Stack trace of the nested exception
    private java.lang.String stackTraceString;
    
    /**
     * Creates a new SplkException object.
     */
	public SplkException() {
    	super();
	}
    
	// Constructor
    //
	public SplkException(java.lang.String message) {
        super(message);
    }
    
	// Constructor when <message> and <errorNumber> are not passed in
    //
	public SplkException(java.lang.Throwable nestedException) {
        // No message is passed to Exception, so super.getMessage() is null and getMessage returns
        // only the nested message.
        this.nestedException = nestedException;
		// The nested trace is turned into text once, here. getStackTraceString returns this stored
		// text rather than building a new trace.
		this.stackTraceString = generateStackTraceString (nestedException);
    }
    
	// Constructor
    //
	public SplkException(
			java.lang.String message, java.lang.Throwable nestedException) {
        // this(message) has to be the first statement, so the nested exception is stored after the
        // message.
        this(message);
        this.nestedException = nestedException;
		this.stackTraceString = generateStackTraceString (nestedException);
    }

	// Constructor when <nestedException> is not passed in
    //
	public SplkException(int errorNumber, java.lang.String message) {
        this(message);
        this.errorNumber = errorNumber;
    }

	// Constructor
    //
	public SplkException(
			int errorNumber, java.lang.String message,
			java.lang.Throwable nestedException) {
        // The error number is stored after delegating, because this(...) has to be the first
        // statement.
        this(message,nestedException);
        this.errorNumber = errorNumber;
    }

    // "getNestedException" method
    //
    // This method returns the "nestedException" object
	public java.lang.Throwable getNestedException() {
        return nestedException;                
    }
    
    // Accessor (Read) Methods
    //
	@Override
	public String getMessage() {
        String superStr = super.getMessage();
        
        // With message "1" and nested message "2" the result is "1: 2". With no message of its own
        // it is just "2". A nested exception without a message adds the text "null".
        if (getNestedException() == null)
            return superStr;
        else
        {
            StringBuilder sb = new StringBuilder();
            String str = getNestedException().getMessage();
            if (superStr != null)
                sb.append(superStr).append(": ");
            sb.append(str);
            return sb.toString();
        }
    }
    
	public int getErrorNumber() {
        return errorNumber;
    }
    
	/**
	 * Returns null when nothing is nested. Otherwise the text of a nested SplkException comes
	 * first, then a separator line, then the trace stored for this level.
	 */
	public String getStackTraceString()
    {
        if (null == nestedException) 
            return null;

        StringBuilder sb = new StringBuilder();
        if (nestedException instanceof SplkException)
        {
            String innerTrace = ((SplkException)nestedException).getStackTraceString();
            // Same text as NESTED_BY_EXCEPTION_STR.
            if (innerTrace != null)
                sb.append(innerTrace).append("-------- nested by:\n");
        }
        sb.append(stackTraceString);
        return sb.toString();
    }
    
	public synchronized String getKeyValuesString() {
        return CollectionUtils.toString(keyValues, "KeyValues");
    }
    
	public synchronized Map<String, String> getKeyValues() {
        // Returns a copy, so callers cannot change this exception's map through it.
        return new HashMap<>(keyValues);
    }
    
    // getValue - retrieve specified key's value
    //
	public synchronized String getValue(String key) {
        String value = keyValues.get(key);
        // A missing key and a key stored with a null value both read as "".
        return (null==value)?"":value;
    }

    // Setter (Write) Methods
    //
	// replace all key/value pairs
	//
	public synchronized void setKeyValues(Map<String, String> inKeyValues) {
        // The map is cleared first, so keys that are not in inKeyValues are dropped rather than
        // kept.
        keyValues.clear();
        keyValues.putAll(inKeyValues);
    }
	
	// set a key/value pair
	//
	public synchronized void setValue(String key, String value) {
		keyValues.put(key, value);
	}

	@Override
	public String toString() {
        // Throwable.toString goes through getLocalizedMessage to the overridden getMessage, so the
        // combined message comes before the nested part. For example:
        // "com.melbevik.exception.SplkAccessException: 1: 2; --> nested
        // com.melbevik.exception.SplkAccessException: 2".
        StringBuilder sb = new StringBuilder(super.toString());
        if (getNestedException() != null)
            sb.append(NESTED_EXCEPTION_STR).append(getNestedException());
        return sb.toString();
    }
    
    // A fatal event has occured
	//
	public void logFatal() {
    	logger.fatal(generateLogString());
    }
    
	// An error event has occured
    //
	public void logError() {
        logger.error(generateLogString());
    }

	// A warning event has occured
    //
	public void logWarn() {
        logger.warn(generateLogString());
    }
    
	// An informational event has occured
    //
	public void logInfo() {
        logger.info(generateLogString());
    }
    
	// Informational event has occured, specifically of a debugging nature
    //
	public void logDebug() {
    	logger.debug(generateLogString());
    }    

	// Log the beginning/ending of a call.
    //
	public void logCall() {
    	logger.log(SplkLevel.CALL, generateLogString());
    }    
    
	// Log the values at a specific trace point.
    //
	public void logTrace() {
    	logger.log(SplkLevel.TRACE, generateLogString());
    }
    
	public void logDump() {
    	logger.log(SplkLevel.DUMP, generateLogString());
    }

	protected java.lang.String generateLogString() {
    	// With no nested exception the trace part reads " Stack trace <null>", because string
    	// concatenation turns null into "null".
    	return this.toString() + STACK_TRACE_BEGIN_STR + 
    			this.getStackTraceString() + STACK_TRACE_END_STR;  
    }
}
