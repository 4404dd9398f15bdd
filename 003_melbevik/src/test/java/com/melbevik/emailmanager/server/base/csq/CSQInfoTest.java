/*
 * Checks that the queue size in CSQInfo's statistics counts the message groups it holds: adding
 * two groups gives 2, and one poll leaves 1.
 */
package com.melbevik.emailmanager.server.base.csq;

import static org.junit.Assert.assertEquals;

import com.melbevik.emailmanager.server.base.CSQ;

import java.util.Arrays;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class CSQInfoTest {
    @Test
    public void statisticsCountTheGroupsLeftAfterAPoll() throws Exception {
        CSQInfo info = new CSQInfo(CSQ.builder("support").reviewType("none").build());
        Message mail = new MimeMessage(Session.getInstance(System.getProperties()));
        // Both groups wrap the same empty message, so the count is taken per group, not per
        // distinct message.
        info.addGroups(Arrays.asList(new MessageGroup(mail, new Message[0]), new MessageGroup(mail, new Message[0])));
        assertEquals(2, info.stats().getQueueSize());

        info.poll();
        assertEquals(1, info.stats().getQueueSize());
    }
}
