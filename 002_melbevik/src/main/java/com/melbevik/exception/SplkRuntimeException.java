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
 * Base runtime exception carrying an optional error number, nested exception
 * and key/value data.
 */
public class SplkRuntimeException extends RuntimeException
{

    /**
     * Convenience method to generate a stack trace string from a throwable
     * exception object.
     *
     * @param throwable              - throwable object.
     *
     * @return   a stack trace string.
     *
     */
    public static String generateStackTraceString(Throwable throwable)
    {
        // printStackTrace also writes the throwable's cause chain; a null throwable throws
        // NullPointerException here.
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Construct a SplkRuntimeException with no arguments.
     */
    public SplkRuntimeException() { super(); }

    /**
     * Construct a SplkRuntimeException with a detail message string.
     *
     * @param message        - the detail message.
     */
    public SplkRuntimeException (final String message)
    {
        super(message);
    }

    /**
     * Construct a SplkRuntimeException with a nested exception.
     *
     * @param nestedException        - the nested exception thrown.
     */
    public SplkRuntimeException(Throwable nestedException)
    {
        // The nested exception is kept in its own field and is not passed to the superclass as a
        // cause.
        super();
        this.nestedException = nestedException;
        // The trace is captured now, so the stored string reflects the nested exception as it was
        // at construction; a null argument throws NullPointerException.
        stackTraceString = generateStackTraceString(nestedException);
    }

    /**
     * Construct a SplkRuntimeException with a detail message string and a
     * nested exception.
     *
     * @param message        - the detail message.
     * @param nestedException        - the nested exception thrown.
     */
    public SplkRuntimeException(final String message,
                                final Throwable nestedException)
    {
        // Same capture as the nested-only constructor, so nestedException must not be null here
        // either.
        this(message);
        this.nestedException = nestedException;
        stackTraceString = generateStackTraceString(nestedException);
    }

    /**
     * Construct a SplkRuntimeException with a detail message string and an
     * error code number.
     *
     * @param errorNumber              - an error code number.
     * @param message        - the detail message.
     */
    public SplkRuntimeException(final int errorNumber,
                                final String message)
    {
        this(message);
        this.errorNumber = errorNumber;
    }

    /**
     * Construct a SplkRuntimeException with an error code number, a detail
     * message string and a nested exception.
     *
     * @param errorNumber              - an error code number.
     * @param message        - the detail message.
     * @param nestedException        - the nested exception thrown.
     */
    public SplkRuntimeException(final int errorNumber,
                                final String message,
                                final Throwable nestedException)
    {
        this(message, nestedException);
        this.errorNumber = errorNumber;
    }

    /**
     * Return the nested exception object associated with this exception.
     *
     * @return         the nested exception object (possibly null).
     */
    public Throwable getNestedException()
    {
        return nestedException;
    }

    /**
     * Return the message associated with this exception, followed by the
     * nested exception's message if there is one.
     *
     * @return         the message string.
     */
    public String getMessage()
    {
        // With no own message, the nested message is returned alone. Own "1" with nested "2" gives
        // "1: 2"; own null with nested "2" gives "2".
        String superMessage = super.getMessage();

        if (null == getNestedException())
        {
            return superMessage;
        }

        StringBuilder buffer = new StringBuilder();
        String nestedMessage = getNestedException().getMessage();

        if (superMessage != null)
        {
            buffer.append(superMessage).append(": ");
        }

        // If the nested exception's getMessage returns null, it is appended as the text "null".
        buffer.append(nestedMessage);

        return buffer.toString();
    }

    /**
     * Return the error number associated with this exception.
     *
     * @return        the error number associated with this object (zero if
     *                     not set).
     */
    public int getErrorNumber()
    {
        return errorNumber;
    }

    /**
     * Get the stack trace string of the nested exception chain.
     *
     * @return         the stack trace string, or null if there is no nested exception.
     */
    public String getStackTraceString()
    {
        if (null == nestedException)
        {
            return null;
        }

        StringBuilder traceBuffer = new StringBuilder();
        // Recurses through nested SplkRuntimeException levels so the innermost trace comes first,
        // each followed by the separator and then the enclosing level's trace. Any other throwable
        // type ends the recursion with its own captured trace.
        if (nestedException instanceof SplkRuntimeException)
        {
            String innerTrace = ((SplkRuntimeException)nestedException).getStackTraceString();
            // This is the same text as NESTED_BY_EXCEPTION_STR; the two must stay in step.
            if (innerTrace != null)
                traceBuffer.append(innerTrace).append("-------- nested by:\n");
        }
        traceBuffer.append(stackTraceString);

        return traceBuffer.toString();
    }

    /**
     * Retrieve the key values pertaining to this exception object.
     *
     * @return       a string of the exception key values.
     */
    public synchronized String getKeyValuesString()
    {
        return CollectionUtils.toString(keyValues, "KeyValues");
    }

    /**
     * Get the exception value associated with a specific key.
     *
     * @param key       the exception key.
     *
     * @return       the retrieved value, or an empty string if not set.
     */
    public synchronized String getValue(String key)
    {
        String result = keyValues.get(key);
        // A missing key and a key mapped to null both give an empty string.
        if (null == result) return "";
        else return result;    
    }

    /**
     * Add a key/value pair to this exception.
     *
     * @param key       the key.
     * @param value       the value.
     */
    public synchronized void setValue(String key, String value)
    {
        keyValues.put(key, value);
    }

    /**
     * Return a string representation of this exception object, including a
     * nested exception object if there is one.
     *
     * @return       a string representation of this exception object.
     *
     */
    public String toString()
    {
        // Throwable.toString includes getLocalizedMessage, which defaults to the overridden
        // getMessage, so the nested message appears in the head and again after the marker. For
        // example, message "1" with a nested SplkException "2" gives
        // "com.melbevik.exception.SplkRuntimeException: 1: 2; --> nested
        // com.melbevik.exception.SplkException: 2".
        StringBuilder buffer = new StringBuilder (super.toString());

        if (getNestedException() != null)
        {
            buffer.append(NESTED_EXCEPTION_STR).append(getNestedException());
        }

        return buffer.toString();
    }

    /**
     * Logs a fatal exception log message.
     */
    public void logFatal()
    {
        logger.fatal(generateLogString());
    }

    /**
     * Logs an error exception log message.
     */
    public void logError()
    {
        logger.error(generateLogString());
    }

    /**
     * Logs a warn exception log message.
     */
    public void logWarn()
    {
        logger.warn(generateLogString());
    }

    /**
     * Logs an info exception log message.
     */
    public void logInfo()
    {
        logger.info(generateLogString());
    }

    /**
     * Logs a debug exception log message.
     */
    public void logDebug()
    {
        logger.debug(generateLogString());
    }

    /**
     * Logs a call exception log message.
     */
    public void logCall()
    {
        logger.log(SplkLevel.CALL, generateLogString());
    }

    /**
     * Logs a trace exception log message.
     */
    public void logTrace()
    {
        logger.log(SplkLevel.TRACE, generateLogString());
    }

    /**
     * Logs a dump exception log message.
     */
    public void logDump()
    {
        logger.log(SplkLevel.DUMP, generateLogString());
    }

    /**
     * Generates and returns a formatted log exception message.
     */
    protected String generateLogString()
    {
        // Without a nested exception getStackTraceString is null, and string concatenation writes
        // it as "null" inside the angle brackets.
        return this.toString() + STACK_TRACE_BEGIN_STR + getStackTraceString() + STACK_TRACE_END_STR;
    }

    public static final String NESTED_EXCEPTION_STR = "; --> nested ";
    public static final String NESTED_BY_EXCEPTION_STR = "-------- nested by:\n";
    public static final String STACK_TRACE_BEGIN_STR = " Stack trace <";
    public static final String STACK_TRACE_END_STR = ">";

    /**
     * Read and written under the instance lock by the synchronized accessors.
     */
    protected Map<String, String> keyValues = new HashMap<String, String>();

    private static final Logger logger = SplkLoggerSSFJ.getLogger(SplkRuntimeException.class);

    private Throwable nestedException;
    /**
     * Stays 0 unless one of the constructors that takes an error number is used.
     */
    private int errorNumber;
    private String stackTraceString;

}
