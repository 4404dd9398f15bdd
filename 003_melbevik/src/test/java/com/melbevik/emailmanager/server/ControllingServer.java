package com.melbevik.emailmanager.server;

import com.melbevik.dto.EEMEvent;
import com.melbevik.eem_server.CSQInfo;
import com.melbevik.eem_server.EEMAddAgentToQueueEvent;
import com.melbevik.eem_server.EEMAdminLoginEvent;
import com.melbevik.eem_server.EEMAgentLoginEvent;
import com.melbevik.eem_server.EEMConfirmationEvent;
import com.melbevik.eem_server.EEMHeartbeatEvent;
import com.melbevik.eem_server.EEMJavaEmailManagerLoginEvent;
import com.melbevik.eem_server.EEMSetCSQInfoEvent;
import com.melbevik.eem_server.EEMSetParameterEvent;
import com.melbevik.eem_server.EEMStartupEvent;
import com.melbevik.emailmanager.server.base.CSQStatistics;
import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the controlling server (the contact-center server that commands the e-mail manager).
 * It listens on a loopback port, confirms each login (EEMConfirmationEvent with the login's
 * sequence), sends the e-mail manager its settings and orders, and keeps and prints every event it
 * receives. The wire format is the project's own: com.melbevik.eem_server events framed by
 * MelbevikEventFactory. Used by the tests and by the stand-in program in stubs/hosts.
 *
 * Settings file keys: every com.melbevik.eem.* key is sent as SetParameter; csq.ID.addresses
 * (comma separated) and optional csq.ID.responseAddress, .autoResponseAddress,
 * .autoResponseTemplate, .reviewType, .autoSendIdleEmails make the SetCSQInfo; agent.ID.csqs
 * (comma separated) makes AgentLogin and AddAgentToQueue.
 */
public class ControllingServer implements Closeable {
    private final ServerSocket listener;
    private final List<Socket> links = new CopyOnWriteArrayList<Socket>();
    private final List<MelbevikEvent> received = new ArrayList<MelbevikEvent>();
    private final PrintStream out;
    /** The link on which the e-mail manager last logged in. */
    private volatile Socket manager;

    /**
     * @param port the port to listen on, 0 for a free one
     * @param out where received events are printed, or null
     */
    public ControllingServer(int port, PrintStream out) throws IOException {
        this.out = out;
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start("controller accept", new Runnable() {
            public void run() {
                accept();
            }
        });
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    private void start(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                final Socket link = listener.accept();
                links.add(link);
                start("controller link " + link.getPort(), new Runnable() {
                    public void run() {
                        read(link);
                    }
                });
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void read(Socket link) {
        try {
            while (true) {
                MelbevikEvent event = MelbevikEventFactory.getInstance().readEvent(link);
                print("<- " + describe(event));
                if (event instanceof EEMJavaEmailManagerLoginEvent) {
                    manager = link;
                }
                if (event instanceof EEMJavaEmailManagerLoginEvent || event instanceof EEMAdminLoginEvent) {
                    write(link, new EEMConfirmationEvent(event.getSequence()));
                }
                synchronized (received) {
                    received.add(event);
                    received.notifyAll();
                }
            }
        } catch (Exception e) {
            print("link from port " + link.getPort() + " closed: " + e.getMessage());
            links.remove(link);
            close(link);
        }
    }

    /** The event's class, sequence and own fields. */
    public static String describe(MelbevikEvent event) {
        StringBuilder text = new StringBuilder(event.getClass().getSimpleName());
        text.append(" sequence=").append(event.getSequence());
        for (Field field : event.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    Object value = field.get(event);
                    if (event instanceof EEMSetCSQInfoEvent) {
                        List<String> queues = new ArrayList<String>();
                        for (CSQInfo queue : ((EEMSetCSQInfoEvent) event).getCsqList()) {
                            queues.add(queue.getCsqId() + queue.getAddresses());
                        }
                        value = queues;
                    } else if (value instanceof CSQStatistics) {
                        CSQStatistics stats = (CSQStatistics) value;
                        value = "queueSize=" + stats.getQueueSize() + ",oldestInQueue=" + stats.getOldestInQueue();
                    }
                    text.append(' ').append(field.getName()).append('=').append(value);
                } catch (IllegalAccessException e) {
                    // not shown
                }
            }
        }
        return text.toString();
    }

    private void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }

    private void write(Socket link, MelbevikEvent event) throws Exception {
        print("-> " + describe(event));
        synchronized (link) {
            MelbevikEventFactory.getInstance().writeEvent(link, event);
        }
    }

    /** Waits up to timeoutMs for the e-mail manager to log in. */
    public boolean awaitLogin(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (manager == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return manager != null;
    }

    /** Sends an event to the e-mail manager (the last link it logged in on). */
    public void send(MelbevikEvent event) throws Exception {
        Socket link = manager;
        if (link == null) {
            throw new IllegalStateException("The e-mail manager has not logged in.");
        }
        write(link, event);
    }

    /**
     * Takes the first received event of the given type, waiting up to timeoutMs; null if none came.
     */
    public <T extends MelbevikEvent> T await(Class<T> type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (Iterator<MelbevikEvent> it = received.iterator(); it.hasNext();) {
                    MelbevikEvent event = it.next();
                    if (type.isInstance(event)) {
                        it.remove();
                        return type.cast(event);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** Sends a heartbeat; the e-mail manager echoes it with the same sequence. */
    public long heartbeat() throws Exception {
        EEMHeartbeatEvent event = new EEMHeartbeatEvent(EEMEvent.getNextSequence());
        send(event);
        return event.getSequence();
    }

    /** SetParameter for every com.melbevik.eem.* key. */
    public void sendParameters(Properties settings) throws Exception {
        for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
            if (key.startsWith("com.melbevik.eem.")) {
                send(new EEMSetParameterEvent(key, settings.getProperty(key).trim()));
            }
        }
    }

    /** One SetCSQInfo with every csq.ID.addresses queue. */
    public void sendQueues(Properties settings) throws Exception {
        List<CSQInfo> queues = new ArrayList<CSQInfo>();
        for (String id : ids(settings, "csq.", ".addresses")) {
            String p = "csq." + id + ".";
            TreeSet<String> addresses = list(settings.getProperty(p + "addresses"));
            String response = settings.getProperty(p + "responseAddress", addresses.first());
            queues.add(new CSQInfo(id, response, settings.getProperty(p + "autoResponseAddress", response),
                settings.getProperty(p + "autoResponseTemplate", ""),
                settings.getProperty(p + "reviewType", CSQInfo.DEFAULT_REVIEW_TYPE),
                Boolean.parseBoolean(settings.getProperty(p + "autoSendIdleEmails", "false")), addresses));
        }
        send(new EEMSetCSQInfoEvent(queues));
    }

    public void sendStartup() throws Exception {
        send(new EEMStartupEvent(EEMEvent.getNextSequence()));
    }

    /** AgentLogin and AddAgentToQueue for every agent.ID.csqs. */
    public void sendAgents(Properties settings) throws Exception {
        for (String id : ids(settings, "agent.", ".csqs")) {
            send(new EEMAgentLoginEvent(id, list(settings.getProperty("agent." + id + ".csqs"))));
            send(new EEMAddAgentToQueueEvent(id));
        }
    }

    private static TreeSet<String> ids(Properties settings, String prefix, String suffix) {
        TreeSet<String> ids = new TreeSet<String>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(prefix) && key.endsWith(suffix)) {
                ids.add(key.substring(prefix.length(), key.length() - suffix.length()));
            }
        }
        return ids;
    }

    private static TreeSet<String> list(String value) {
        TreeSet<String> items = new TreeSet<String>();
        for (String item : Arrays.asList(value.split(","))) {
            if (item.trim().length() > 0) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    public void close() {
        close(listener);
        for (Socket link : links) {
            close(link);
        }
    }
}
