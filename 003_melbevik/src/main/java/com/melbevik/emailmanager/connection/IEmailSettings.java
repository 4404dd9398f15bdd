/*
 * JavaMail property names and defaults shared by the email connections: MIME decode strictness,
 * debug switch, transport protocol, StartTLS and the SSL socket factory.
 */
package com.melbevik.emailmanager.connection;

public interface IEmailSettings
{
	public static final boolean DEFAULT_MIME_DECODE_TEXT_STRICT = false;

	public static final String MIME_DECODE_TEXT_STRICT_PROP = "mail.mime.decodetext.strict";

	public static final String MAIL_DEBUG_PROP = "mail.debug";

	public static final String MAIL_TRANSPORT_PROTOCOL_PROP = "mail.transport.protocol";

	public static final boolean DEFAULT_USE_START_TLS = true;

	/**
	 * Used as the initial socket factory of every EmailServiceConnectionImplementer.
	 */
	public static final String DEFAULT_SOCKET_FACTORY = "javax.net.ssl.SSLSocketFactory";

	public static final String SSL_SOCKETFACTORY_PROVIDER_PROP = "ssl.SocketFactory.provider";
}
