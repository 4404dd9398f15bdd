/*
 * Opens a JavaMail IMAP Store from the connection settings held by the base class, and closes it
 * again on destroy. createService builds a fresh Properties set through getProperties on each pass
 * and opens a new Session with it. It then connects the store. When the security type is ANY, a
 * failed first pass is retried once with the opposite secure/plain choice. The outcome is recorded
 * in securityHint and the security type, and later calls start from those. A backslash in the user
 * name selects NTLM: the part before it becomes the NTLM domain in the properties, and the part
 * after it is the login name.
 */
package com.melbevik.emailmanager.connection;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.util.log.SplkLevel;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Implements a connection to the IMAP store service.
 */
public class ImapStoreConnectionImplementer
extends EmailServiceConnectionImplementer {

    private static final SplkLoggerEEM log =
            new SplkLoggerEEM(ImapStoreConnectionImplementer.class);

    /**
     * Bytes.
     */
    private int appendBufferSize = IImapSettings.DEFAULT_APPEND_BUFFER_SIZE;

    /**
     * Written to mail.imap.connectionpoolsize. The setter clamps the value to at least 1.
     */
    private int connectionPoolSize = IImapSettings.DEFAULT_MAXIMUM_CONNECTION_POOL_SIZE;

    /**
     * Null until a connect succeeds. It is set back to null after a failed connect and after
     * destroyService, so callers of getStore must handle null.
     */
    private Store store = null;

    /**
     * Replaces the base class defaults with the IMAP timeouts and always turns socket factory
     * fallback on, instead of using a settings default.
     */
    public ImapStoreConnectionImplementer(String name)
    throws SplkIllegalArgumentException {
        super(name);
        try {
            log.callBegin();
            // Milliseconds, written to mail.imap.connectiontimeout and mail.imap.timeout.
            setConnectionTimeout(IImapSettings.DEFAULT_CONNECTION_TIMEOUT);
            setTimeout(IImapSettings.DEFAULT_TIMEOUT);
            setSocketFactoryFallback(
                true);
        } finally {
            log.callEnd();
        }
    }

    /**
     * Gets the append buffer size.
     * @return Append buffer size.
     */
    public synchronized int getAppendBufferSize() {
       return appendBufferSize;
    }

    /**
     * Gets the connection pool size.
     * <br><br>
     * The number of connections in the connection pool.
     * @return connectionPoolSize.
     */
    public int getConnectionPoolSize() {
        return connectionPoolSize;
    }

    /**
     * Sets the append buffer size.
     * @param appendBufferSize Append buffer size
     */
    public synchronized void setAppendBufferSize(int appendBufferSize) {
        try {
            log.callBegin(
                "Begin. Append buffer size <%d>.", appendBufferSize);
            this.appendBufferSize = appendBufferSize;
        } finally {
            log.callEnd();
        }
    }

    /**
     * Sets the connection pool size.
     * <br><br>
     * The number of connections in the connection pool.
     * @param connectionPoolSize
     */
    public void setConnectionPoolSize(int connectionPoolSize) {
        try {
            log.callBegin(
                "Begin. Connection pool size <%d>.", connectionPoolSize);
            this.connectionPoolSize = connectionPoolSize;

            //
            // The pool size is kept at 1 or more.
            //
            if (this.connectionPoolSize <= 0) {
                this.connectionPoolSize = 1;
            }
        } finally {
            log.callEnd();
        }
    }

    /**
     * Adds only appendBufferSize to the base class text. The pool size and the store are left out.
     */
    public synchronized String toString() {
        StringBuilder buffer =
            new StringBuilder("ImapStoreConnectionImplementer{");
        buffer.append(super.toString());
        buffer.append(",appendBufferSize=").append(appendBufferSize).append("}");
        return buffer.toString();
    }

    public synchronized Store getStore() {
        return store;
    }

    /**
     * Returns a new Properties object on every call, so each connect pass gets settings that match
     * its own isSecure value. JavaMail debug output is switched on only when this logger would log
     * at DUMP level.
     */
    protected Properties getProperties(
        String host,
        int port,
        boolean isSecure) {
        log.trace(
            "Host <%s> Port <%d> Is secure <%b>.", host, port, isSecure);
        Properties properties = new Properties();

        properties.setProperty(
            "mail.debug",
            Boolean.toString(log.wouldLog(SplkLevel.DUMP)));
        properties.setProperty("mail.imap.host", host);
        properties.setProperty("mail.imap.port", Integer.toString(port));
        properties.setProperty(
        		"mail.imap.connectiontimeout",
            convertAndAdjustInt(getConnectionTimeout()));
        properties.setProperty(
            "mail.imap.connectionpoolsize",
            Integer.toString(getConnectionPoolSize()));
        properties.setProperty(
            "mail.imap.timeout", convertAndAdjustInt(getTimeout()));
        properties.setProperty(
            "mail.imap.appendbuffersize",
            convertAndAdjustInt(getAppendBufferSize()));
        properties.setProperty(
            "mail.imap.socketFactory.fallback",
            Boolean.toString(getSocketFactoryFallback()));
        properties.setProperty(
            "mail.imap.socketFactory.port", Integer.toString(port));
        properties.setProperty(
        		"mail.mime.decodetext.strict",
        		Boolean.toString(getMimeDecodeTextStrict()));

        int ntlmIndex = getUserName().indexOf("\\");
        boolean isNTLM = ntlmIndex != -1;
        log.debug("IMAP Implementer: Is it a NTLM Connection :" + isNTLM);


       if( isNTLM)
       {
           String domainName = getUserName().substring(0, ntlmIndex);
           log.debug("IMAP Implementer: NTLM Connection, getting the domain name :" + domainName);
           // On an NTLM connection, NTLM authentication is enabled and PLAIN is disabled. The
           // flags come from the IMAP settings default.
           properties.setProperty("mail.imap.auth.ntlm.disable" , "false");
           properties.setProperty("mail.imap.auth.ntlm.domain" , domainName);
           properties.setProperty("mail.imap.auth.ntlm.flags", Integer.toString(IImapSettings.DEFAULT_NTLM_AUTH_FLAGS_VALUE));
           properties.setProperty("mail.imap.auth.plain.disable", "true");

       }
       else
       {
           log.debug("IMAP Implementer: Not an NTLM Connection, disabling NTLM Authentication");
           // On a non-NTLM connection, the opposite choice is made: NTLM is disabled and PLAIN is
           // allowed.
           properties.setProperty("mail.imap.auth.ntlm.disable", "true");
           properties.remove("mail.imap.auth.ntlm.domain");
           properties.remove("mail.imap.auth.ntlm.flags");
           properties.setProperty("mail.imap.auth.plain.disable", "false");
       }

        // setSecurityProvider runs before getSocketFactory is read, so the provider is in place
        // when the secure socket factory class name is set.
        if (isSecure) {
            setSecurityProvider();
            properties.setProperty(
                "mail.imap.socketFactory.class", getSocketFactory());

        } else {
            // Plain connections get an empty socket factory class name rather than no key at all.
            properties.setProperty("mail.imap.socketFactory.class", "");
        }
        return properties;
    }

    @Override
    protected void createService(String host, int port)
    throws NoSuchProviderException,
           AuthenticationFailedException,
           MessagingException {
        try {

            log.debug("Begin. Host <%s> Port <%d>.", host, port);
            // The first pass is secure only when the last successful connect was secure and the
            // security type is not UNSECURE. Any other hint starts the first pass in plain mode.
            boolean isSecure = EmailSecurityConnectionType.SECURE == securityHint &&
                EmailSecurityConnectionType.UNSECURE != getSecurityType();
           
            String userName = getUserName();
            int ntlmIndex = userName.indexOf("\\");

            if (ntlmIndex != -1) {
                userName = userName.substring(ntlmIndex + 1);
                log.debug("Username used for NTLM Connection : " + userName);
            }


            // There are at most two passes. Pass 1 either returns or rethrows, so the loop never
            // ends without one of the two. Example: type ANY with hint SECURE tries secure on pass
            // 0, and after a failure tries plain on pass 1.
            for (int pass = 0; pass < 2; ++pass) {
                // A new Session is built on each pass because the properties differ between a
                // secure and a plain attempt.
                this.mailSession = Session.getInstance(
                    getProperties(host, port, isSecure), getAuthenticator());
                setEmailLogging();
                try {

                    log.EEM0000(host, Integer.toString(port), getUserName(), isSecure);
                    store = mailSession.getStore("imap");

                    log.trace("Store <%s>.", store);
                    store.connect(host, userName, getPassword());
                } catch (MessagingException e) {
                    // Clears the failed store so getStore and the heartbeat do not see a
                    // half-opened store.
                    store = null;

                    //
                    // If there's a better way, have to rewrite this.
                    //
                    if (e.toString().contains("UnknownHostException")) {
                        log.EEM1000(e.getMessage());
                        log.stack(e);
                    }
                    else if (e.toString().contains("ConnectException")) {
                        log.EEM1001();
                        log.stack(e);
                    }
                    else if (e.toString().toString().contains("AuthenticationFailedException")) {
                        log.EEM1002(getUserName());
                        log.stack(e);
                    }
                    else {
                        log.EEM1003(e.toString());
                        log.stack(e);
                    }
                    
                    //
                    // With security type ANY, retry once with the other security setting.
                    //
                    log.debug("IMAP connection error: %s.", e);
                    // The condition holds only on pass 0, so the flip happens at most once. Any
                    // other failure is rethrown to the caller.
                    if (0 >= pass &&
                        EmailSecurityConnectionType.ANY == getSecurityType()) {
                        log.EEM3000(isSecure);
                        isSecure = !isSecure;
                    } else {
                        throw e;
                    }
                    continue;
                }

                // Records the mode that worked so the next createService starts in it. Because the
                // security type is also set to SECURE or UNSECURE, the ANY retry is available only
                // until the first success.
                securityHint =
                        (isSecure)
                            ? EmailSecurityConnectionType.SECURE
                            : EmailSecurityConnectionType.UNSECURE;
                try {
                    setSecurityType(securityHint);
                } catch (SplkIllegalArgumentException e) {
                    // should not happen
                }

                log.EEM0006(host, Integer.toString(port), getUserName(), isSecure);
                return;
            }
        } catch (IllegalStateException e) {
            log.debug(
                "Attempting to connect when already connected. "
                    + "Use existing connection. %s",
                e);
        } finally {
            log.debug("End");
        }
    }

    /**
     * A failure while closing is logged and swallowed, so destroyService never throws
     * MessagingException.
     */
    @Override
    protected void destroyService() {
        try {

            log.debug("Begin");

            if (null != store) {
                store.close();
                store = null;
            }
        } catch (MessagingException e) {
            log.debug("Caught exception while closing store. %s", e);
        } finally {
            log.debug("End");
        }
    }
}
