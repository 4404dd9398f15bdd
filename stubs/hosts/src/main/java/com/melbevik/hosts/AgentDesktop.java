package com.melbevik.hosts;

import com.melbevik.cad.eem.client.DesktopSide;
import com.melbevik.cad_eem_connector.data.AgentInfo;
import com.melbevik.cad_eem_connector.data.AttachmentInfo;
import com.melbevik.cad_eem_connector.data.CSQInfo;
import com.melbevik.cad_eem_connector.data.MailstoreInfo;
import com.melbevik.cad_eem_connector.data.TemplateInfo;
import com.melbevik.cad_eem_connector.event.AgentLoggedOutEvent;
import com.melbevik.cad_eem_connector.event.ConfigAttachmentInfoEvent;
import com.melbevik.cad_eem_connector.event.ConfigInfoRequest;
import com.melbevik.cad_eem_connector.event.ConfigMailstoreInfoEvent;
import com.melbevik.cad_eem_connector.event.EmailActionEvent;
import com.melbevik.cad_eem_connector.event.EmailDraftsEvent;
import com.melbevik.cad_eem_connector.event.EmailDraftsRequest;
import com.melbevik.cad_eem_connector.event.SaveEmailEvent;
import com.melbevik.cad_eem_connector.event.SetActiveEmailEvent;
import com.melbevik.dto.EEMEvent;
import com.melbevik.eem_server.EEMAddAgentToQueueEvent;
import com.melbevik.eem_server.EEMAgentLogoutEvent;
import com.melbevik.eem_server.EEMDumpThreadsEvent;
import com.melbevik.eem_server.EEMGetCSQStatisticsEvent;
import com.melbevik.eem_server.EEMMessageAssignedEvent;
import com.melbevik.eem_server.EEMShutdownEvent;
import com.melbevik.emailmanager.server.ControllingServer;
import com.melbevik.emailmanager.server.base.EmailMessageData;
import com.melbevik.security.CipherUtils;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for the agent desktop (the host program that holds the agent's e-mail client applet and
 * listens on port 59015 for its CADEEMConnectorClient); no part of the product. Set up from the
 * desktop.*, csq.*, agent.*, template.* and attachment.* keys of hosts.properties.
 *
 * It answers the client's five ConfigInfoRequests (the wire work is the tests' DesktopSide), sends
 * the client as SetActiveEmailEvent each message the controlling-server stand-in is told is
 * assigned to this desktop's agent (EEMMessageAssignedEvent), has the controlling server put the
 * agent back on its queues (EEMAddAgentToQueueEvent) when the client reports the message done
 * (an EmailActionEvent other than SAVED), and prints every event it sends and receives. Typed
 * commands (help) send SetActiveEmailEvent, SaveEmailEvent, EmailDraftsRequest and
 * AgentLoggedOutEvent.
 */
public class AgentDesktop extends DesktopSide {
    private final Properties settings;
    /** Messages assigned to the agent or listed in the client's last drafts event. */
    private final List<EmailMessageData> messages = new ArrayList<EmailMessageData>();
    private EmailMessageData active;
    private ControllingServer controller;

    public AgentDesktop(Properties settings) throws Exception {
        super(Integer.parseInt(get(settings, "desktop.port", "59015")));
        this.settings = settings;
        String agentId = get(settings, "desktop.agent", "");
        List<CSQInfo> queues = new ArrayList<CSQInfo>();
        for (String id : get(settings, "agent." + agentId + ".csqs", "").split(",")) {
            if (id.trim().length() > 0) {
                queues.add(queue(id.trim()));
            }
        }
        csqs = queues;
        agent = new AgentInfo(agentId, get(settings, "desktop.agentName", agentId), get(settings, "desktop.agentExtension", ""),
            Boolean.parseBoolean(get(settings, "desktop.agentReviewed", "false")), queues);
        templates = new ArrayList<TemplateInfo>();
        for (String id : ids("template.", ".text")) {
            templates.add(new TemplateInfo(id, get(settings, "template." + id + ".text", ""), get(settings, "template." + id + ".type", "text")));
        }
        String key = get(settings, "desktop.cipherKey", "");
        mailstore = new MailstoreInfo(get(settings, "com.melbevik.eem.config.server.imap.address", "127.0.0.1"),
            Integer.parseInt(get(settings, "com.melbevik.eem.config.server.imap.port", "143")),
            CipherUtils.getInstance().encryptString(get(settings, "com.melbevik.eem.config.server.imap.username", ""), key),
            CipherUtils.getInstance().encryptString(get(settings, "com.melbevik.eem.config.server.imap.password", ""), key));
        deletedEmailAddress = get(settings, "desktop.deletedEmailAddress", "");
    }

    private static String get(Properties settings, String key, String otherwise) {
        return settings.getProperty(key, otherwise).trim();
    }

    private int number(String key, String otherwise) {
        return Integer.parseInt(get(settings, key, otherwise));
    }

    private TreeSet<String> ids(String prefix, String suffix) {
        TreeSet<String> ids = new TreeSet<String>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(prefix) && key.endsWith(suffix)) {
                ids.add(key.substring(prefix.length(), key.length() - suffix.length()));
            }
        }
        return ids;
    }

    /** The queue as the client sees it, from csq.ID.* (response address as the controller sends it). */
    private CSQInfo queue(String id) {
        String p = "csq." + id + ".";
        String email = get(settings, p + "responseAddress", get(settings, p + "addresses", "").split(",")[0]);
        return new CSQInfo(id, get(settings, p + "name", id), email, get(settings, p + "bccAddress", ""),
            get(settings, p + "reviewType", "default"), get(settings, p + "forwardCsq", "--Select--"),
            get(settings, p + "forwardFromAddress", ""), get(settings, p + "forwardTemplate", ""),
            allowed(p + "allowForward"), allowed(p + "allowCC"), allowed(p + "allowBCC"), allowed(p + "allowAttachments"));
    }

    private boolean allowed(String key) {
        return Boolean.parseBoolean(get(settings, key, "true"));
    }

    @Override
    protected MelbevikEvent answer(int infoType) throws Exception {
        if (infoType == ConfigInfoRequest.MAILSTORE_INFO) {
            return new ConfigMailstoreInfoEvent(mailstore, deletedEmailAddress, number("desktop.maxAttachmentSize", "10000000"),
                number("desktop.requeueOnLogout", "1"), number("desktop.resumeEmailProcessing", "0"),
                number("desktop.resumeEmailTimeoutSeconds", "0"), number("desktop.allowEmailPrint", "1"), number("desktop.useReplyTo", "0"));
        }
        if (infoType == ConfigInfoRequest.ATTACHMENT_INFO) {
            List<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();
            for (String name : ids("attachment.", "")) {
                attachments.add(new AttachmentInfo(name, get(settings, "attachment." + name, "")));
            }
            return new ConfigAttachmentInfoEvent(attachments);
        }
        return super.answer(infoType);
    }

    @Override
    public synchronized void send(MelbevikEvent event) throws Exception {
        System.out.println("desktop -> " + describe(event));
        super.send(event);
    }

    /** Starts listening, printing what the client sends, relaying assignments and reading commands. */
    public void begin(final ControllingServer controller) {
        this.controller = controller;
        start();
        System.out.println("Agent desktop stand-in for agent " + agent.getAgentID() + " listening on port " + getPort() + ".");
        daemon("desktop events", new Runnable() {
            public void run() {
                while (true) {
                    try {
                        MelbevikEvent event = received.take();
                        System.out.println("desktop <- " + describe(event));
                        if (event instanceof EmailDraftsEvent) {
                            synchronized (messages) {
                                messages.clear();
                                messages.addAll(((EmailDraftsEvent) event).getList());
                            }
                        } else if (event instanceof EmailActionEvent && ((EmailActionEvent) event).getAction() != EmailActionEvent.SAVED) {
                            // the agent is done with the message: it leaves the list, the agent is ready for the next one
                            String folder = ((EmailActionEvent) event).getMessageData().folder;
                            synchronized (messages) {
                                for (Iterator<EmailMessageData> it = messages.iterator(); it.hasNext();) {
                                    if (it.next().folder.equals(folder)) {
                                        it.remove();
                                    }
                                }
                            }
                            controller.send(new EEMAddAgentToQueueEvent(agent.getAgentID()));
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        System.out.println("Unable to tell the controlling server: " + e);
                    }
                }
            }
        });
        daemon("desktop assignments", new Runnable() {
            public void run() {
                while (true) {
                    try {
                        EEMMessageAssignedEvent assigned = controller.await(EEMMessageAssignedEvent.class, 60000);
                        if (assigned != null && assigned.getAgentId().equals(agent.getAgentID())) {
                            synchronized (messages) {
                                messages.add(assigned.getMessageData());
                            }
                            setActive(assigned.getMessageData());
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        System.out.println("Unable to relay the assignment: " + e);
                    }
                }
            }
        });
        daemon("desktop commands", new Runnable() {
            public void run() {
                commands();
            }
        });
    }

    private static void daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void setActive(EmailMessageData message) throws Exception {
        active = message;
        send(new SetActiveEmailEvent(message));
    }

    private void commands() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                try {
                    command(line.trim().split("\\s+"));
                } catch (Exception e) {
                    System.out.println("Unable to do that: " + e);
                }
            }
        } catch (Exception e) {
            System.out.println("Commands stopped: " + e);
        }
    }

    private void command(String[] words) throws Exception {
        String name = words[0];
        if (name.equals("list")) {
            synchronized (messages) {
                for (int i = 0; i < messages.size(); i++) {
                    System.out.println((i + 1) + ": " + messages.get(i));
                }
            }
        } else if (name.equals("active") || name.equals("save")) {
            EmailMessageData message = pick(words, name.equals("save") && active != null ? active : last());
            if (message == null) {
                System.out.println("No such message (list shows them).");
            } else if (name.equals("active")) {
                setActive(message);
            } else {
                send(new SaveEmailEvent(message));
            }
        } else if (name.equals("drafts")) {
            send(new EmailDraftsRequest(EEMEvent.getNextSequence()));
        } else if (name.equals("logout")) {
            send(new AgentLoggedOutEvent(EEMEvent.getNextSequence()));
        } else if (name.equals("stats") && words.length > 1) {
            controller.send(new EEMGetCSQStatisticsEvent(words[1]));
        } else if (name.equals("agentlogout")) {
            controller.send(new EEMAgentLogoutEvent(agent.getAgentID()));
        } else if (name.equals("dump")) {
            controller.send(new EEMDumpThreadsEvent(EEMEvent.getNextSequence()));
        } else if (name.equals("shutdown")) {
            controller.send(new EEMShutdownEvent(EEMEvent.getNextSequence()));
        } else if (name.length() > 0) {
            System.out.println("Controlling server commands: stats <csq> (GetCSQStatistics), agentlogout (AgentLogout of the"
                + " agent), dump (DumpThreads), shutdown (Shutdown).");
            System.out.println("Agent desktop commands: list (known messages), active [n] (SetActiveEmailEvent, default the"
                + " last), save [n] (SaveEmailEvent, default the active one), drafts (EmailDraftsRequest), logout (AgentLoggedOutEvent).");
        }
    }

    private EmailMessageData last() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** The message numbered by the command's argument (as list shows it), or the given one. */
    private EmailMessageData pick(String[] words, EmailMessageData otherwise) {
        if (words.length < 2) {
            return otherwise;
        }
        int index = Integer.parseInt(words[1]) - 1;
        synchronized (messages) {
            return index >= 0 && index < messages.size() ? messages.get(index) : null;
        }
    }

    /** The event's class, sequence and fields, its base classes' included. */
    static String describe(MelbevikEvent event) {
        StringBuilder text = new StringBuilder(event.getClass().getSimpleName());
        text.append(" sequence=").append(event.getSequence());
        for (Class<?> type = event.getClass(); type != EEMEvent.class && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.getType() != Class.class) {
                    field.setAccessible(true);
                    try {
                        text.append(' ').append(field.getName()).append('=').append(field.get(event));
                    } catch (IllegalAccessException e) {
                        // not shown
                    }
                }
            }
        }
        return text.toString();
    }
}
