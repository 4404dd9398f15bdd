/*
 * Names of the JavaMail IMAP properties, with defaults for ports 143 and 993, connection and read
 * timeouts, append buffer size, socket factory, connection pool size and NTLM options.
 */
package com.melbevik.emailmanager.connection;

public interface IImapSettings
{
	public static final String PROTOCOL = "imap";

	public static final String HOST_PROP = "mail.imap.host";

	public static final String PORT_PROP = "mail.imap.port";

	public static final int DEFAULT_PORT = 143;

	public static final int DEFAULT_SECURE_PORT = 993;

	public static final String CONNECTION_TIMEOUT_PROP = "mail.imap.connectiontimeout";

	/**
	 * Timeouts are in milliseconds: 1000 * 60 = 60000, which is one minute.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 1000 * 60; /* 60 seconds */

	public static final String TIMEOUT_PROP = "mail.imap.timeout";

	/**
	 * The read timeout uses the same 60000 ms default as the connect timeout.
	 */
	public static final int DEFAULT_TIMEOUT = 1000 * 60; /* 60 seconds */

	public static final String APPEND_BUFFER_SIZE_PROP = "mail.imap.appendbuffersize";

	/**
	 * 5 * 1024 * 1024 = 5242880 bytes.
	 */
	public static final int DEFAULT_APPEND_BUFFER_SIZE = 5 * 1024 * 1024; /* 5 MB */

	public static final String SOCKET_FACTORY_PROP = "mail.imap.socketFactory.class";

	public static final String SOCKET_FACTORY_FALLBACK_PROP = "mail.imap.socketFactory.fallback";

	/**
	 * Matches the fallback default used by EmailServiceConnectionImplementer.
	 */
	public static final boolean DEFAULT_SOCKET_FACTORY_FALLBACK = true;

	public static final String SOCKET_FACTORY_PORT_PROP = "mail.imap.socketFactory.port";

	public static final String CONNECTION_POOL_SIZE_PROP = "mail.imap.connectionpoolsize";

	/**
	 * At most three pooled IMAP connections by default.
	 */
	public static final int DEFAULT_MAXIMUM_CONNECTION_POOL_SIZE = 3;

	public static final String NTLM_IMAP_AUTH_DISABLE_PROP = "mail.imap.auth.ntlm.disable";

	public static final String NTLM_IMAP_AUTH_DOMAIN_PROP = "mail.imap.auth.ntlm.domain";

	public static final String NTLM_IMAP_AUTH_FLAGS_PROP = "mail.imap.auth.ntlm.flags";

	public static final String NTLM_IMAP_AUTH_PLAIN_DISABLE_PROP = "mail.imap.auth.plain.disable";

	public static final int DEFAULT_NTLM_AUTH_FLAGS_VALUE = 0x0205;
}
