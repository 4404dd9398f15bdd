package com.melbevik.emailmanager.connection;

/**
 * Three connection-security choices; the implementer defaults its type to ANY and its hint to
 * SECURE.
 */
public enum EmailSecurityConnectionType
{
	ANY,
	SECURE,
	UNSECURE
}
