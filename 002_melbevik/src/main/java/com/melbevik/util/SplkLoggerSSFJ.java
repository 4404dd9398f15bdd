/*
 * Each method formats one fixed message template and passes it, with its arguments filled into the
 * placeholders in order, to the inherited error, warn or info call at the level its number range
 * names. Callers log a numbered message by calling the method of that number; FileUtils keeps one
 * instance in a static field built with its own class.
 */
package com.melbevik.util;

import com.melbevik.util.log.SplkLogger;

import java.util.Locale;

/**
 * Logging layer with the SSFJ messages. The error messages are in the range 2000-2999, the warning messages in the
 * range 3000-3999 and the information messages in the range 0-1999.
 */
public class SplkLoggerSSFJ extends SplkLogger
{
    public SplkLoggerSSFJ(Class cls)
    {
        // The class is handed on unchanged to the SplkLogger constructor.
        super(cls);
    }

    public void SSFJ2000(String cmd)
    {
        error("Client <%s> failed to connect to any service.", cmd);
    }

    public void SSFJ2001(String cmd, String params)
    {
        error("Client <%s> failed to send heart beat to service at <%s>.", cmd, params);
    }

    public void SSFJ2002(String serviceName)
    {
        error("Internal error: Client <%s> is not configured with information to locate the service.", serviceName);
    }

    /**
     * The four arguments fill the placeholders in order; port and backlog go to %d, so they must
     * stay int.
     */
    public void SSFJ2003(String service, int port, String addr, int backlog)
    {
        error("Cannot create <%s> service on port <%d> bind address <%s> with <%d> backlog.", service, port, addr, backlog);
    }

    public void SSFJ2004(Throwable err)
    {
        error("Insufficient memory to run applet or application: <%s>.", err);
    }

    /**
     * FileUtils.getProperty calls this for each failure it turns into the caller's default value,
     * passing the caught exception, which %s formats.
     */
    public void SSFJ2005(String filename, Exception ex)
    {
        error("Unable to read file <%s>: %s", filename, ex);
    }

    public void SSFJ2006(String dataType)
    {
        error("Client cannot retrieve <%s> event information from socket message.", dataType);
    }

    public void SSFJ2007(String service)
    {
        error("Internal error: Client is not configured with information to locate the <%s> service.", service);
    }

    /**
     * Takes an Error rather than an Exception, so failures raised as errors while the library
     * loads can be logged here.
     */
    public void SSFJ2008(Error throwable)
    {
        error("Exception in loading SplkStd library: %s.", throwable);
    }

    public void SSFJ3000(String key, Locale locale, String bundle, Exception ex)
    {
        // Logged at warning level, so a missing key is reported without being treated as an error.
        warn("No localized string or resource found for the given key <%s> Locale <%s> Base name <%s>: %s.", key, locale, bundle, ex);
    }

    public void SSFJ3001(Locale locale, String bundle, Exception ex)
    {
        warn("Resource bundle not found for locale <%s> Base name <%s>: %s.", locale, bundle, ex);
    }

    public void SSFJ3002(String socketThreadName, Exception ex)
    {
        warn("Received an invalid event from %s socket service. Recovery initiated. Error <%s>.", socketThreadName, ex);
    }

    public void SSFJ0000(String cmd, String params)
    {
        info("Client <%s> connected to service at <%s>.", cmd, params);
    }

    public void SSFJ0001(String cmd, String params)
    {
        info("Client <%s> disconnected from service at <%s>.", cmd, params);
    }

    public void SSFJ0002(String name, int port)
    {
        info("<%s> service on port %d has shut down.", name, port);
    }

    public void SSFJ0003(String name, int port)
    {
        info("<%s> service on port <%d> has started.", name, port);
    }

    /**
     * The new size is formatted with %d; for example 4096 logs "The maximum MelbevikEvent body
     * size has been changed to <4096>."
     */
    public void SSFJ0004(int maxMelbevikEventBodySize)
    {
        info("The maximum MelbevikEvent body size has been changed to <%d>.", maxMelbevikEventBodySize);
    }

    public void SSFJ0005(int waitTime)
    {
        info("The time to sleep in milliseconds between attempts to read from socket channel has been changed to <%d>.", waitTime);
    }

    public void SSFJ0006(String msg)
    {
        info("Using %s Paths.", msg);
    }

    public void SSFJ0007(String msg)
    {
        info("Successfully bootstrap %s.", msg);
    }

    public void SSFJ0008()
    {
        // A fixed message with no placeholders, so nothing is formatted into it.
        info("Starting JNI callback thread.");
    }

    public void SSFJ0009()
    {
        info("Terminating JNI callback thread.");
    }

    public void SSFJ0010()
    {
        info("JNI callback thread stopped.");
    }

}
