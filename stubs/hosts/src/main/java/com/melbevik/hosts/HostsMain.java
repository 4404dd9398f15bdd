package com.melbevik.hosts;

import com.melbevik.eem_server.EEMJavaEmailManagerLoginEvent;
import com.melbevik.emailmanager.server.ControllingServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the host programs around the e-mail manager (no part of the product), set up from
 * one properties file (hosts.properties beside this module's pom).
 *
 * Controlling server (the contact-center server that commands the e-mail manager): listens on
 * controller.port and confirms every login, the e-mail manager's and EEMServerAdminClient's. On
 * each login of the e-mail manager it sends SetParameter for every com.melbevik.eem.* key,
 * SetCSQInfo for the csq.* queues, Startup, then AgentLogin and AddAgentToQueue for the agent.*
 * agents. Every controller.heartbeatSeconds it sends a heartbeat, which the manager echoes. It
 * prints every event it sends and receives. The work is done by ControllingServer, which the
 * e-mail manager's tests share.
 *
 * Usage: HostsMain <settings.properties>
 */
public class HostsMain {
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Usage: HostsMain <settings.properties>");
            System.exit(-1);
        }
        Properties settings = new Properties();
        InputStream in = new FileInputStream(args[0]);
        try {
            settings.load(in);
        } finally {
            in.close();
        }

        ControllingServer controller = new ControllingServer(
            Integer.parseInt(settings.getProperty("controller.port").trim()), System.out);
        System.out.println("Controlling server stand-in listening on port " + controller.getPort() + ".");
        long heartbeat = 1000L * Long.parseLong(settings.getProperty("controller.heartbeatSeconds", "30").trim());
        while (true) {
            try {
                if (controller.await(EEMJavaEmailManagerLoginEvent.class, heartbeat) != null) {
                    controller.sendParameters(settings);
                    controller.sendQueues(settings);
                    controller.sendStartup();
                    controller.sendAgents(settings);
                } else if (controller.awaitLogin(0)) {
                    controller.heartbeat();
                }
            } catch (Exception e) {
                System.out.println("Unable to send: " + e);
            }
        }
    }
}
