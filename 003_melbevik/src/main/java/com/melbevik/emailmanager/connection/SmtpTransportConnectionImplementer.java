/*
 * Opens a JavaMail SMTP Transport from the connection settings held by the base class, and closes
 * it again on destroy. createService uses the same two-pass scheme as the IMAP implementer: fresh
 * properties per pass, one secure/plain flip when the security type is ANY, and a recorded outcome
 * in securityHint and the security type. Differences from IMAP: null credentials become empty, and
 * when both user name and password are empty, authentication is turned off and null credentials
 * are passed to connect. A backslash in the user name restricts SMTP authentication to NTLM and
 * supplies the domain.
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
import javax.mail.Transport;

/**
 * Implements a connection to the SMTP transport service.
 */
public class SmtpTransportConnectionImplementer
extends EmailServiceConnectionImplementer {

    private static final SplkLoggerEEM log =
            new SplkLoggerEEM(SmtpTransportConnectionImplementer.class);

    /**
     * The default is on. createService may still turn authentication off for one call when the
     * credentials are empty, without changing this field.
     */
    private boolean isUsingAuth = true;

    /**
     * Null until a connect succeeds, and set back to null after a failed connect or
     * destroyService.
     */
    private Transport transport = null;

    /**
     * Applies the SMTP defaults for both timeouts and for socket factory fallback.
     */
    public SmtpTransportConnectionImplementer(String name)
    throws SplkIllegalArgumentException {
        super(name);
        try {
            log.callBegin();
            setConnectionTimeout(ISmtpSettings.DEFAULT_CONNECTION_TIMEOUT);
            setTimeout(ISmtpSettings.DEFAULT_TIMEOUT);
            setSocketFactoryFallback(
                ISmtpSettings.DEFAULT_SOCKET_FACTORY_FALLBACK);
        } finally {
            log.callEnd();
        }
    }

    public synchronized boolean isUsingAuth() {
        return isUsingAuth;
    }

    public synchronized void setUsingAuth(boolean isUsingAuth) {
        try {
            log.callBegin("Begin. Is using auth <%b>.", isUsingAuth);
            this.isUsingAuth = isUsingAuth;
        } finally {
            log.callEnd();
        }
    }

    public synchronized String toString() {
        StringBuilder buffer = new StringBuilder("SmtpTransportConnectionImplementer{");
        buffer.append(super.toString());
        buffer.append(",isUsingAuth=").append(isUsingAuth).append("}");
        return buffer.toString();
    }

    public synchronized Transport getTransport() {
        return transport;
    }

    /**
     * Authentication comes from the isAuth argument, not the field, so createService can turn it
     * off for empty credentials.
     */
    protected Properties getProperties(
        String host,
        int port,
        boolean isSecure,
        boolean isAuth) {
        log.trace(
            "Host <%s> Port <%d> IsSecure <%b> IsAuth <%b>.",
            host, port, isSecure, isAuth);
        Properties properties = new Properties();
        properties.setProperty(
            "mail.debug",
            Boolean.toString(log.wouldLog(SplkLevel.DUMP)));
        properties.setProperty(ISmtpSettings.HOST_PROP, host);
        // The server host is also used as the local host name that JavaMail sends in its SMTP
        // greeting.
        properties.setProperty(ISmtpSettings.LOCALHOST_PROP, host);

        properties.setProperty(ISmtpSettings.PORT_PROP, Integer.toString(port));
        properties.setProperty(
            ISmtpSettings.CONNECTION_TIMEOUT_PROP,
            convertAndAdjustInt(getConnectionTimeout()));
        properties.setProperty(
            ISmtpSettings.TIMEOUT_PROP,
            convertAndAdjustInt(getTimeout()));
        properties.setProperty(
            ISmtpSettings.SOCKET_FACTORY_FALLBACK_PROP,
            Boolean.toString(getSocketFactoryFallback()));
        properties.setProperty(
            ISmtpSettings.SOCKET_FACTORY_PORT_PROP, Integer.toString(port));

        properties.setProperty(
        		"mail.mime.decodetext.strict",
        		Boolean.toString(getMimeDecodeTextStrict()));

        properties.setProperty(ISmtpSettings.AUTH_PROP, Boolean.toString(isAuth));
        // STARTTLS follows the inherited setting on its own and does not depend on isSecure.
        properties.setProperty(ISmtpSettings.START_TLS_ENABLE_PROP, Boolean.toString(isUseStartTLS()));

        int ntlmIndex = getUserName().indexOf("\\");
        boolean isNTLM = ntlmIndex != -1;
        log.debug("SMTP Implementer: Is it a NTLM Connection :" + isNTLM);
        if (isNTLM) {
            String domainName = getUserName().substring(0, ntlmIndex);
            log.debug("SMTP Implementer: NTLM Connection, getting the domain name :" + domainName);
            properties.setProperty(ISmtpSettings.SMTP_AUTH_MECHANISMS_PROP, ISmtpSettings.SMTP_AUTH_MECHANISMS_PROP_VALUE);
            properties.setProperty(ISmtpSettings.NTLM_SMTP_AUTH_DOMAIN_PROP, domainName);
            properties.setProperty(ISmtpSettings.NTLM_SMTP_AUTH_NTLM_FLAGS_PROP, Integer.toString(517));
        }
        else {
            log.debug("SMTP Implementer: Not an NTLM Connection, disabling NTLM Authentication");
            properties.remove(ISmtpSettings.SMTP_AUTH_MECHANISMS_PROP);
            properties.remove(ISmtpSettings.NTLM_SMTP_AUTH_DOMAIN_PROP);
            properties.remove(ISmtpSettings.NTLM_SMTP_AUTH_NTLM_FLAGS_PROP);
        }


        // setSecurityProvider runs before the secure socket factory class name is read. Plain
        // connections get an empty class name.
        if (isSecure) {
            setSecurityProvider();
            properties.setProperty(
                ISmtpSettings.SOCKET_FACTORY_PROP, getSocketFactory());

        } else {
            properties.setProperty(ISmtpSettings.SOCKET_FACTORY_PROP, "");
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
            boolean isSecure =
                EmailSecurityConnectionType.SECURE == securityHint &&
                EmailSecurityConnectionType.UNSECURE != getSecurityType();
           
            String userName = getUserName();
            String password = getPassword();

            // Nulls are turned into empty strings so the later indexOf and equals calls have a
            // value to work on.
            if( userName == null ) {
                userName = "";
            }
            if( password == null ) {
                password = "";
            }
            int ntlmIndex = userName.indexOf("\\");

            if (ntlmIndex != -1) {
                userName = userName.substring(ntlmIndex + 1);
            }

            boolean isAuth = isUsingAuth();
            // Authentication is turned off only when both values are empty after the domain is
            // stripped. Example: "DOMAIN\" with an empty password turns it off, while an empty
            // user with the password "pw" keeps it on.
            if( userName.equals("") &&
                password.equals("") ) {
                isAuth = false;
                // With authentication off, null credentials are passed to connect.
                userName = null;
                password = null;
            }

            // There are at most two passes. Pass 1 either returns or rethrows, so the loop never
            // falls through.
            for (int pass = 0; pass < 2; ++pass) {
                this.mailSession = Session.getInstance(
                    getProperties(host, port, isSecure, isAuth),
                    getAuthenticator());
                setEmailLogging();
                try {
                	
                    log.EEM0001(host, Integer.toString(port), getUserName(), isAuth, isSecure);
                    transport =
                            mailSession.getTransport(ISmtpSettings.PROTOCOL);
                    log.trace("Transport <%s>.", transport);
                    transport.connect(host, userName, password );
                } catch (MessagingException e) {
                    // Clears the failed transport so getTransport does not return a half-opened
                    // transport.
                    transport = null;

                    //
                    // If there's a better way, have to rewrite this.
                    //
                    if (e.toString().contains("UnknownHostException")) {
                        log.EEM1004(e.getMessage());
                        log.stack(e);
                    }
                    else if (e.toString().contains("ConnectException")) {
                        log.EEM1005();
                        log.stack(e);
                    }
                    else if (e.toString().toString().contains("AuthenticationFailedException")) {
                        log.EEM1006(getUserName());
                        log.stack(e);
                    }
                    else {
                        log.EEM1007(e.toString());
                        log.stack(e);
                    }
                                            
                    log.debug("SMTP connection error: %s.", e);
                    // The condition holds only on pass 0, so the flip happens at most once. Any
                    // other failure is rethrown to the caller.
                    if (0 >= pass &&
                        EmailSecurityConnectionType.ANY == getSecurityType()) {
                        log.EEM3001(isSecure);
                        isSecure = !isSecure;
                    } else {
                        throw e;
                    }
                    continue;
                }

                // Records the mode that worked. Setting the security type to SECURE or UNSECURE
                // also ends the ANY retry for later connects.
                securityHint =
                    (isSecure)
                        ? EmailSecurityConnectionType.SECURE
                        : EmailSecurityConnectionType.UNSECURE;
                try {
                    setSecurityType(securityHint);
                } catch (SplkIllegalArgumentException e) {
                    // should not happen
                }

                log.EEM0007(host, Integer.toString(port), getUserName(), isSecure);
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
            if (null != transport) {
                transport.close();
                transport = null;
            }
        } catch (MessagingException e) {
            log.debug("Caught exception while closing transport. %s", e);
        } finally {
            log.debug("End");
        }
    }
}
