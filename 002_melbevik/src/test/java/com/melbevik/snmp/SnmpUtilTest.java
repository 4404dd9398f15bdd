/*
 * Captures System.out while SnmpUtil sends one trap, then checks the printed text for the fields
 * it was given.
 */
package com.melbevik.snmp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.Test;

/**
 * SnmpUtil hands its trap to the SNMPEAClient library (the stand-in prints it on System.out).
 */
public class SnmpUtilTest {

    @Test
    public void trapIsSent() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            SnmpUtil.getInstance().sendTrap(1700000000123L, TimeZone.getTimeZone("GMT"), SnmpUtil.Severity.Error,
                "Product", "Module", "1.0", "0042", "Mailbox unreachable");
        } finally {
            // Restored in finally so a failing send doesn't leave later tests writing into the
            // buffer.
            System.setOut(out);
        }
        String trap = printed.toString("UTF-8");
        // 1700000000123 ms appears as 1700000000.123 seconds, GMT gives a zero offset and no
        // daylight saving, and Error is expected as severity 3.
        assertTrue(trap, trap.contains("time=1700000000.123 tzOffset=0 dst=0 severity=3"));
        assertTrue(trap, trap.contains("code=0042 message=Mailbox unreachable"));
    }
}
