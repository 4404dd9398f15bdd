package com.melbevik.cad.eem.client.jetty;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.jetty.message.MessageServlet;

import java.net.URI;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/*
 * This is the class used to run the jetty server on the requested port.
 */

public class InternalServer extends Server {

    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(InternalServer.class);

    /**
     * Creates a Jetty web server on a random free port.
     */
    public InternalServer() {
        // Port 0 lets the OS pick a free port; getBaseUri reads back the one actually bound.
        this(0);
    }

    /**
     * Sets up an internal Jetty web server. The constructor binds the connector to the loopback address so that it
     * can't be accessed from outside the machine. It also sets the maximum time to hold an idle connection open before
     * closing it. Finally, the constructor adds the message and icon servlets through the context class.
     * 
     * @param port The port to listen on.
     */
    public InternalServer(int port) {
        Connector connector = new SocketConnector();

        connector.setPort(port);
        connector.setHost("127.0.0.1");
        // 30000 * 4 = 120000 ms, so idle connections close after two minutes.
        connector.setMaxIdleTime(30000 * 4);

        addConnector(connector);

        // Root context at "/", so the servlet paths below are matched from the start of the
        // request URI.
        Context root = new Context(this, "/", Context.SESSIONS);

        root.addServlet(new ServletHolder(MessageServlet.getInstance()), "/mail/content/*");
        root.addServlet(new ServletHolder(ShellIconServlet.getInstance()), "/icon/*");
    }

    /**
     * Gets the base URI to connect to and returns the uri.
     * 
     * @return The base URI of the server.
     */
    public URI getBaseUri() {
        log.callBegin();

        // Only one connector is ever added. The bound port is only known after the server has
        // started.
        int port = getConnectors()[0].getLocalPort();

        log.trace("Server port: " + port);

        try {
            URI result = new URI("http", null, "127.0.0.1", port, "/", null, null);

            log.trace("BaseUri: <%s>.", result.toString());
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            log.stack("Unable to get base uri", e);
            return null;
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * The function used to start the internal server.
     * 
     * @throws Exception Generic exception thrown.
     */
    @Override
    protected void doStart() throws Exception {
        log.callBegin();

        super.doStart();
        log.debug("Local server started, base URI: <%s>.", getBaseUri());
        // Called after super.doStart so the URI carries the real bound port, which matters when
        // port 0 was requested.
        MessageServlet.getInstance().setBaseURI(getBaseUri());

        log.callEnd();
    }
}
