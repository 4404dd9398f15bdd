/*
 * Starts the real EmailApplet the way its host would, against a DesktopSide. It checks that the
 * configuration the desktop supplies reaches the page's onConfiguration call. It also checks that
 * a stop and start keeps the message server answering. Each test builds its own desktop and
 * applet, and tearDown stops and destroys them.
 */
package com.melbevik.cad.eem.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melbevik.cad.eem.client.jetty.message.MessageServlet;
import com.melbevik.cad.eem.client.jetty.message.source.MessageKey;
import com.melbevik.cad_eem_connector.event.ConfigInfoRequest;
import com.melbevik.json.JsonObject;
import com.melbevik.json.JsonUtil;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The client's start as its host does it: EmailApplet with its stub and page window, init, the
 * mail handler, start; the agent desktop answers the configuration requests.
 * The connector is one per JVM and keeps the configuration it got, so the first start runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EmailAppletStartTest {

    /**
     * Set by each test so tearDown can stop and destroy what was started, even after a failed
     * assertion.
     */
    private EmailApplet applet;
    private DesktopSide desktop;

    @After
    public void tearDown() throws Exception {
        if (applet != null) {
            applet.stop();
            applet.destroy();
        }
        if (desktop != null) {
            desktop.close();
        }
    }

    @Test
    public void startAsksTheDesktopForItsConfigurationAndHandsItToThePage() throws Exception {
        desktop = new DesktopSide();

        JsWindow window = new JsWindow();
        applet = startApplet(window, desktop.getPort());

        // The page gets the configuration as JSON text in the first argument; 20 s covers the
        // request and answer round trips.
        JsWindow.Call configuration = window.await("onConfiguration", 20000);
        assertNotNull("onConfiguration", configuration);
        JsonObject config = JsonUtil.parseJsonObject(configuration.json(0));
        assertEquals("agent1", config.getJsonObject("agentInfo").getString("agentId"));
        List<JsonObject> csqs = config.getArray("csqInfo");
        assertEquals(1, csqs.size());
        assertEquals("sales@example.com", csqs.get(0).getString("csqEmail"));
        assertEquals("Regards, Alice (1001)", config.<JsonObject>getArray("templateInfo").get(0).getString("templateText"));
        assertEquals("deleted@example.com", config.getJsonObject("mailstoreConfig").getString("deletedEmailAddress"));

        // Collects the info types from the requests the desktop kept. Types 1 to 5 must all have
        // been asked, duplicates aside.
        Set<Integer> asked = new HashSet<Integer>();
        for (Object event : desktop.received) {
            if (event instanceof ConfigInfoRequest) {
                asked.add(((ConfigInfoRequest) event).getInfoType());
            }
        }
        assertTrue("all five requests: " + asked, asked.containsAll(Arrays.asList(1, 2, 3, 4, 5)));
    }

    @Test
    public void stoppedAndStartedAgainStillServesThePage() throws Exception {
        desktop = new DesktopSide();
        applet = startApplet(new JsWindow(), desktop.getPort());

        // The agent leaves the page and comes back: the host calls stop, then start.
        applet.stop();
        // After stop and start, the message server must still answer HTTP.
        applet.start();

        String content = MessageServlet.getInstance().getMessageContentURI(new MessageKey("Assignments/agent1", "1", 0));
        HttpURLConnection connection = (HttpURLConnection) new URL(content).openConnection();
        // A 404 shows the server responded but holds no content for this key; a stopped server
        // would make the connection fail instead.
        assertEquals(404, connection.getResponseCode());
    }

    /** What the host does: stub, init, mail handler, start. */
    static EmailApplet startApplet(final JsWindow window, int desktopPort) throws MalformedURLException {
        // Parameters the applet reads through its stub: the locale, the desktop's port, and the
        // log level.
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("locale", "en_US");
        parameters.put("port", Integer.toString(desktopPort));
        parameters.put("Level", "WARN");
        // The temp directory stands as code and document base, so URL-relative lookups resolve
        // somewhere that exists.
        final URL codeBase = new File(System.getProperty("java.io.tmpdir")).toURI().toURL();
        EmailApplet applet = new EmailApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return parameters.get(name); }
            // The JsWindow doubles as the applet context, which gives the applet its page window.
            public AppletContext getAppletContext() { return window; }
            public void appletResize(int width, int height) { }
        });
        // Same order as the host: init, then the mail handler, then start, so the handler is set
        // before start.
        applet.init();
        applet.setMailHandler(window);
        applet.start();
        return applet;
    }
}
