/*
 * Holds the JavaMail session property keys and default values for SMTP connections.
 * SmtpTransportConnectionImplementer reads these keys and defaults when it builds the Properties
 * for each SMTP session.
 */
package com.melbevik.emailmanager.connection;

/**
 * Contains all properties and default values for the SMTP protocol.
 *
 */
public interface ISmtpSettings {

    public static final String PROTOCOL = "smtp";

    public static final String HOST_PROP = "mail.smtp.host";

    public static final String PORT_PROP = "mail.smtp.port";

    /**
     * Both timeout keys take values in milliseconds, which is how JavaMail reads them.
     */
    public static final String CONNECTION_TIMEOUT_PROP =
        "mail.smtp.connectiontimeout";

    public static final String TIMEOUT_PROP = "mail.smtp.timeout";

    public static final String SOCKET_FACTORY_PROP =
        "mail.smtp.socketFactory.class";

    public static final String SOCKET_FACTORY_FALLBACK_PROP =
        "mail.smtp.socketFactory.fallback";

    public static final String SOCKET_FACTORY_PORT_PROP =
        "mail.smtp.socketFactory.port";

    public static final String AUTH_PROP = "mail.smtp.auth";

    public static final String AUTH_PLAIN_DISABLE_PROP =
            "mail.smtp.auth.plain.disable";

    public static final String LOCALHOST_PROP = "mail.smtp.localhost";

    public static final String START_TLS_ENABLE_PROP = "mail.smtp.starttls.enable";

    public static final int DEFAULT_PORT = 25;

    /**
     * 60000 milliseconds is one minute. The SMTP implementer constructor applies this default and
     * the next one.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 60000;

    public static final int DEFAULT_TIMEOUT = 60000;

    /**
     * This default is written to the socket factory fallback key on every SMTP session.
     */
    public static final boolean DEFAULT_SOCKET_FACTORY_FALLBACK = true;

    public static final boolean DEFAULT_AUTH = true;

    public static final String NTLM_SMTP_AUTH_DOMAIN_PROP = "mail.smtp.auth.ntlm.domain";

    public static final String NTLM_SMTP_AUTH_NTLM_FLAGS_PROP = "mail.smtp.auth.ntlm.flags";

    /**
     * Set only when the user name contains a backslash, together with the two NTLM keys above.
     * Removed otherwise.
     */
    public static final String SMTP_AUTH_MECHANISMS_PROP = "mail.smtp.auth.mechanisms";

    /**
     * Restricts SMTP authentication to the NTLM mechanism alone when the user name has a domain
     * part.
     */
    public static final String SMTP_AUTH_MECHANISMS_PROP_VALUE = "NTLM";

}
