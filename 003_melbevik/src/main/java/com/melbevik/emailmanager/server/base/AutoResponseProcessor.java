package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.ParsedEmailMessage;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Auto response processing queued as a background task, sent from a separate thread.
 */
public class AutoResponseProcessor implements Runnable {
    private static final SplkLoggerEEM log = new SplkLoggerEEM(AutoResponseProcessor.class);

    /**
     * Fields are copied out of the Message when the task is queued, so the worker thread reads
     * only these values.
     */
    private static class AutoResponse {
        public String respondFrom;
        public String text;
        public String subject;
        public Address[] from;
        public Address[] replyTo;

        /**
         * Constructor. Looks at message to extract any needed information, i.e. subject, from, and reply to.
         * @param respondFrom the from address for auto response.
         * @param text auto response persistence text
         * @param message original message object
         * @throws MessagingException internal messaging error in java mail
         */
        public AutoResponse(String respondFrom, String text, Message message) throws MessagingException {
            this.respondFrom = respondFrom;
            this.text = text;
            this.subject = message.getSubject();
            this.from = message.getFrom();
            this.replyTo = message.getReplyTo();
        }
    }

    private Thread thread;
    /**
     * Volatile so the worker loop sees a shutdown set from another thread.
     */
    private volatile boolean shutdown;
    private BlockingQueue<AutoResponse> queue;
    private Server server;

    /**
     * Constructor. Creates a new auto response processor for use with the given server.
     * @param server server providing email utilities and configuration
     */
    public AutoResponseProcessor(Server server) {
        this.server = server;
        this.thread = new Thread(this, "AutoResponseProcessor");
        this.shutdown = false;
        this.queue = new LinkedBlockingQueue<AutoResponse>();
    }

    /**
     * Add a new auto response task. Queued tasks are processed by the run() function.
     * @param respondFrom auto response from address.
     * @param text auto response persistence text
     * @param message original message object
     * @throws IllegalStateException when called after processor has been shutdown.
     * @return true if message was added to queue, false otherwise.
     * @throws MessagingException
     */
    public boolean add(String respondFrom, String text, Message message) throws IllegalStateException, MessagingException {
        // Tasks added before start() are kept and sent once the thread runs. After shutdown, add
        // is rejected.
        if (shutdown) throw new IllegalStateException("Thread has been shutdown.");
        AutoResponse response = new AutoResponse(respondFrom, text, message);
        // The queue has no bound other than Integer.MAX_VALUE, so offer returns false only when it
        // is that full.
        return queue.offer(response);
    }

    /**
     * Start the processor thread.
     */
    public synchronized void start() {
        // A Thread can be started only once. Once it has ended, start() on it throws
        // IllegalThreadStateException.
        if (!thread.isAlive()) {
            shutdown = false;
            thread.start();
        }
    }

    /**
     * Shutdown the processor thread.
     */
    public void shutdown() {
        if (thread.isAlive()) {
            shutdown = true;
            // The interrupt wakes queue.take() so the loop can recheck the shutdown flag.
            thread.interrupt();
        }
    }

    /**
     * Task to perform autoresponses.
     * 1. Wait for autoresponse objects.
     * 2. Create autoresponse email message.
     * 3. Save to Outbox folder.
     */
    @Override
    public void run() {
        log.callBegin();
        try {
            while(!shutdown) {
                // Fetched on every pass, so the email utilities the server returns at that moment
                // are used.
                EmailUtils util = server.getEmailUtils();
                try {
                    log.trace("Getting item from queue.");
                    AutoResponse task = queue.take();

                    Message response = util.makeMessage();
                    util.setMessageFrom(response, task.respondFrom);
                    // Replies go to Reply-To only when configuration allows it and the header has
                    // at least one address. Otherwise they go to From.
                    if (server.getConfiguration().getUseReplyTo() && task.replyTo != null && task.replyTo.length > 0)
                        util.setMessageTo(response, ParsedEmailMessage.parseAddress(task.replyTo));
                    else
                        util.setMessageTo(response, ParsedEmailMessage.parseAddress(task.from));

                    String subject = util.getReplySubject(task.subject);
                    // If no reply subject can be derived, the response has no subject.
                    if (subject != null) util.setMessageSubject(response, subject);
                    util.setMessageContent(response, task.text, null, Collections.EMPTY_LIST);
                    log.debug("Saving autoresponse <%s>.", subject);
                    util.saveMessage(response, "Outbox");

                } catch (InterruptedException e) {
                    // Without a shutdown request the loop goes back to waiting. Tasks still queued
                    // at shutdown are not sent.
                    log.debug("Interrupted, may have been shutdown.");
                } catch (MessagingException e) {
                    // A failed task is logged and dropped, and the thread keeps running. Any other
                    // runtime exception ends the thread.
                    log.EEM3005(e);
                    log.stack(e);
                } catch (SplkConnectException e) {
                    log.EEM3005(e);
                    log.stack(e);
                } catch (SplkObjectNotFoundException e) {
                    log.EEM3005(e);
                    log.stack(e);
                }
            }

            log.debug("Shutting down.");
        } finally {
            log.callEnd();
        }
    }
}
