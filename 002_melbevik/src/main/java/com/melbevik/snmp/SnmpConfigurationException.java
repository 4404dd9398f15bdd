/*
 * Unchecked exception carrying only a message, thrown when an expected SNMP registry key is
 * missing.
 */
package com.melbevik.snmp;

public class SnmpConfigurationException extends RuntimeException {
	public SnmpConfigurationException(String msg) {
		super(msg);
	}
}
