/*
 * Starts the email manager server process from three command-line arguments: host, port and config
 * file. main validates them, then builds a Server and sets its configuration file before an
 * EEMServerClient is created for the host and port. It then calls login and blocks in waitForExit
 * before calling System.exit(0). A bad argument ends the process with status -1 via
 * printUsageAndExit.
 */
package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.socket.EEMServerClient;
import com.melbevik.exception.SplkIllegalArgumentException;

/**
 * Entry point to launch the e-mail manager server.
 */
public class EEMServerMain
{
    /**
     * Standard logging facility.
     */
    private static final SplkLoggerEEM log = new SplkLoggerEEM(EEMServerMain.class);

    Server server;
    EEMServerClient client;

    /**
     * Application entry point.
     *
     * @param args server-host server-port config-file
     */
    public static void main(String[] args)
    {
        // Any argument count other than three exits with status -1 before anything is built.
        if (args.length != 3)
        {
            printUsageAndExit();
        }
        try
        {
            String host = args[0];

            // Port starts at -1, so a non-numeric argument, whose NumberFormatException is
            // ignored, fails the check below; "0" passes and "-5" does not.
            int port = -1;
            try
            {
                port = Integer.parseInt(args[1]);
            }
            catch (NumberFormatException nfe) { /* ignore */ }
            if (port < 0)
            {
                printUsageAndExit();
            }

            String configFile = args[2];

            System.out.println("Starting service, connecting to port <" +  port + ">.");
            System.out.println("Using config file <" + configFile + ">.");
            EEMServerMain server = new EEMServerMain(host, port, configFile);
            // login must run before waitForExit, which blocks until the client reports exit.
            server.login();
            server.waitForExit();
            System.exit(0); // ensure clean exit
        }
        catch (Exception e)
        {
            // On an exception, main returns without calling System.exit, so the process ends only
            // once no non-daemon threads remain.
            System.out.println("Caught exception, exiting...");
            log.debug("Caught exception, exiting...");
            log.stack(e);
        }
    }
    
    private static void printUsageAndExit()
    {
        System.out.println("Usage: EEMServerMain <host> <port> <configFile>");
        System.exit(-1);
    }

    /**
     * constructor.
     */
    public EEMServerMain(String host, int port, String configFile)
        throws SplkIllegalArgumentException
    {
        log.callBegin("Begin. port=<%d>, configFile=<%s>", port, configFile);

        // The configuration file is set on the Server before the client is created with that
        // Server.
        server = new Server();
        server.setConfigurationFile(configFile);

        client = new EEMServerClient(server, host, port);

        log.callEnd();
    }

    /**
     * Block until the server signals an exit is ready to occur.
     */
    public void waitForExit()
    {
        try
        {
            // Exceptions here are logged and swallowed, so main still reaches System.exit(0).
            client.waitForExit();
        }
        catch (Exception ex)
        {
            log.debug("Caught exception waiting to exit.");
            log.stack(ex);
        }
        log.debug("Server has shutdown, quitting.");
    }

    public void login()
    {
        client.login();
    }
}
