package com.melbevik.cad.eem.client.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/**
 * The internal server's file-type icons. On Linux this JDK's shell folders give no icon of their
 * own (the system icon is the look and feel's file icon, not an image icon), so each type answers
 * 404, the small and the large icon alike. The client runs with a display (not headless), so this
 * needs one, e.g. Xvfb.
 */
public class ShellIconServletTest {

    @Test
    public void typeWithoutAShellIconAnswers404() throws Exception {
        assumeTrue("needs an X display", System.getenv("DISPLAY") != null);
        InternalServer server = new InternalServer();
        server.start();
        try {
            for (String path : new String[] {"icon/txt", "icon/txt/large"}) {
                HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUri() + path).openConnection();
                assertEquals(path, 404, connection.getResponseCode());
            }
        } finally {
            server.stop();
        }
    }
}
