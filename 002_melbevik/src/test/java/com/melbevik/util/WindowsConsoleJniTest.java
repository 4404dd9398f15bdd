/*
 * Sets a console title through the shared instance and checks that the same text reads back.
 */
package com.melbevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WindowsConsoleJniTest {

    @Test
    public void titleSetIsReturned() {
        WindowsConsoleJni console = WindowsConsoleJni.getInstance();
        // Only a nonzero return counts as a successful set, so the read-back check runs only after
        // one.
        assertTrue(console.setConsoleTitle("E-mail manager") != 0);
        assertEquals("E-mail manager", console.getConsoleTitle());
    }
}
