package com.melbevik.cad.eem.client;

import com.melbevik.cad_eem_connector.data.AgentInfo;
import com.melbevik.cad_eem_connector.data.AttachmentInfo;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.data.MailstoreInfo;
import com.melbevik.cad_eem_connector.data.TemplateInfo;
import com.melbevik.cad_eem_connector.event.ConfigAgentInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigAttachmentInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigCSQInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigInfoRequest;
import com.melbevik.cad_eem_connector.event.ConfigMailstoreInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigTemplateInfoEvent;
import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The agent desktop's side of the connector for the tests: listens on a free loopback port,
 * answers the client's ConfigInfoRequests from the fields below (one agent, one queue, one template) and keeps every other event the
 * client sends.
 */
public class DesktopSide implements Runnable {

    public List<CSQInfo> csqs = Arrays.asList(new CSQInfo("1", "Sales", "sales@example.com", "", "default", "", "", "", true, true, false, true));
    public AgentInfo agent = new AgentInfo("agent1", "Alice", "1001", false, csqs);
    public List<TemplateInfo> templates = Arrays.asList(new TemplateInfo("T1", "Regards, ${agentName} (${agentExt})", "text"));
    public MailstoreInfo mailstore = new MailstoreInfo("localhost", 1, "user", "password");
    public String deletedEmailAddress = "deleted@example.com";

    public final BlockingQueue<MelbevikEvent> received = new LinkedBlockingQueue<MelbevikEvent>();

    private final ServerSocket server;
    private volatile Socket socket;

    public DesktopSide() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "agent desktop side");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void run() {
        try {
            socket = server.accept();
            MelbevikEventFactory factory = MelbevikEventFactory.getInstance();
            while (!socket.isClosed()) {
                MelbevikEvent event = factory.readEvent(socket);
                received.add(event);
                if (event instanceof ConfigInfoRequest) {
                    send(answer(((ConfigInfoRequest) event).getInfoType()));
                }
            }
        } catch (Exception e) {
            // closed
        }
    }

    public synchronized void send(MelbevikEvent event) throws Exception {
        MelbevikEventFactory.getInstance().writeEvent(socket, event);
    }

    /** Waits for the next event of the given class the client sent, skipping others. */
    public <T extends MelbevikEvent> T await(Class<T> type, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (long left = timeoutMillis; left > 0; left = end - System.currentTimeMillis()) {
            MelbevikEvent event = received.poll(left, TimeUnit.MILLISECONDS);
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }

    public void close() throws IOException {
        server.close();
        if (socket != null) {
            socket.close();
        }
    }

    private MelbevikEvent answer(int infoType) throws Exception {
        switch (infoType) {
        case ConfigInfoRequest.AGENT_INFO:
            return new ConfigAgentInfoEvent(agent);
        case ConfigInfoRequest.MAILSTORE_INFO:
            return new ConfigMailstoreInfoEvent(mailstore, deletedEmailAddress, 1000000, 1, 0, 0, 1, 0);
        case ConfigInfoRequest.ATTACHMENT_INFO:
            return new ConfigAttachmentInfoEvent(Collections.<AttachmentInfo>emptyList());
        case ConfigInfoRequest.TEMPLATE_INFO:
            return new ConfigTemplateInfoEvent(templates);
        default:
            return new ConfigCSQInfoEvent(csqs);
        }
    }
}
