/*
 * Sends SNMP traps through the native SNMPEAClient library, which is loaded when the lazily
 * created single instance is first built. The public sendTrap turns a millisecond timestamp and
 * TimeZone into separate seconds, milliseconds, UTC offset and DST-flag arguments for the native
 * method.
 */
package com.melbevik.snmp;

import com.melbevik.util.SplkLoggerSSFJ;

import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class SnmpUtil {
	private static final Logger log = SplkLoggerSSFJ.getLogger(SnmpUtil.class);

	private static SnmpUtil instance;
	
	/**
	 * Synchronized, so concurrent first calls build one instance and load the library once.
	 */
	public synchronized static SnmpUtil getInstance() {
		if (instance == null) {
			instance = new SnmpUtil();
		}
		
		return instance;
	}
	
	/**
	 * The native call receives getValue() (1 to 4), not the ordinal.
	 */
	public static enum Severity {
		Informational(1),
		Warning(2),
		Error(3),
		Fatal(4);
		
		private int value;
		
		Severity(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
	}
	
	
	private SnmpUtil() {
		System.loadLibrary("SNMPEAClient");
	}
	
	public void sendTrap(long time, TimeZone tz, Severity severity, String product, String module, String version, String code, String message) {
		log.trace(String.format("Sending SNMP trap: [time=%d;tz=%s;severity=%s;product=%s,module=%s,version=%s,code=%s,message=%s]",
				time, tz, severity, product, module, version, code, message));
		// Example: time=1234567 gives timeSeconds=1234 and timeMillis=567; a zone two hours ahead
		// of UTC gives tzOffset=7200 seconds.
		int timeSeconds = (int)(time / 1000);
		short timeMillis = (short)(time % 1000);
		int tzOffset = tz.getOffset(time) / 1000;
		short dstFlag = (short)(tz.inDaylightTime(new Date(time)) ? 1 : 0);
		int sev = severity.getValue();
		
		this.sendTrap(timeSeconds, timeMillis, tzOffset, dstFlag, sev, product, module, version, code, message);
	}
	
	private native void sendTrap(int timeSeconds, short timeMillis, int tzOffset, short dstFlag, int severity, 
			String product, String module, String version, String code, String message);
	
	
	public static void main(String[] args) {
		int i=0;
		// Sends a numbered test trap every five seconds until the process is stopped; an
		// interrupted sleep is ignored and the loop continues.
		while (true) {
			SnmpUtil.getInstance().sendTrap(System.currentTimeMillis(), TimeZone.getDefault(), Severity.Informational, "Test Product", "Test Module", "0.0", "0123", String.format("Test message number %d.", ++i));
			
			System.out.format("Sent trap %d%n", i);
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {}
		}
	}
}
