/*
 * Checks that applet.log sends page messages to the log4j logger named "JavaScript" at the level
 * given. An appender is hung on the root logger only after startup, so only the test's own calls
 * are kept. The JsValue text comes back unchanged through JsWindow's toLogString, so "send failed"
 * logs as "send failed".
 */
package com.melbevik.cad.eem.client;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

/**
 * The page's log calls reach the client's log under the JavaScript logger at the level named.
 */
public class JsLogTest {

    private EmailApplet applet;
    private DesktopSide desktop;

    /**
     * Filled by log4j's appender calls and read by the test; both sides lock on captor.
     */
    private final List<LoggingEvent> events = new ArrayList<LoggingEvent>();

    private final AppenderSkeleton captor = new AppenderSkeleton() {
        // Only the JavaScript logger's events are kept, so other client logging does not change
        // the count.
        protected synchronized void append(LoggingEvent event) {
            if ("JavaScript".equals(event.getLoggerName())) {
                events.add(event);
            }
        }

        public void close() {
        }

        public boolean requiresLayout() {
            return false;
        }
    };

    @After
    public void tearDown() throws Exception {
        // The root logger outlives the test, so the appender is removed; otherwise later tests
        // would keep adding to a list nobody reads.
        SplkLoggerEemUi.getRootLogger().removeAppender(captor);
        if (applet != null) {
            applet.stop();
            applet.destroy();
        }
        if (desktop != null) {
            desktop.close();
        }
    }

    @Test
    public void pageLogCallsAreLoggedAtTheirLevel() throws Exception {
        desktop = new DesktopSide();
        applet = EmailAppletStartTest.startApplet(new JsWindow(), desktop.getPort());
        SplkLoggerEemUi.getRootLogger().addAppender(captor);

        applet.log("warn", new JsWindow.JsValue("page could not load a template"));
        applet.log("error", new JsWindow.JsValue("send failed"));

        // The asserts run with no waiting, so both log calls must have reached the appender before
        // applet.log returns.
        synchronized (captor) {
            assertEquals(2, events.size());
            assertEquals(Level.WARN, events.get(0).getLevel());
            assertEquals("page could not load a template", events.get(0).getRenderedMessage());
            assertEquals(Level.ERROR, events.get(1).getLevel());
            assertEquals("send failed", events.get(1).getRenderedMessage());
        }
    }
}
