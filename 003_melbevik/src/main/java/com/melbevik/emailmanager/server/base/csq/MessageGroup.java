/*
 * Bundles a parent message with the child messages attached to it, such as the drafts CSQReader
 * adds, as one queue entry. Groups order by the parent's received time and then its message
 * number, which sets the CSQInfo priority order. Equality uses only the parent's message number,
 * and messages and contains let CSQInfo look groups up by IMAP message number.
 */
package com.melbevik.emailmanager.server.base.csq;

import com.melbevik.emailmanager.SplkLoggerEEM;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;

public class MessageGroup implements Comparable<MessageGroup> {
  private final static SplkLoggerEEM log = new SplkLoggerEEM(MessageGroup.class);
  private Message parent;
  private List<Message> children;
  /**
   * Parent received time in milliseconds, set only by the single-argument constructor and read by
   * compareTo.
   */
  private long  time;

  public MessageGroup(Message parent) throws MessagingException {
    this.parent = parent;
    time = parent.getReceivedDate().getTime();
    children = new LinkedList<Message>();
  }

  public MessageGroup(Message parent, Collection<Message> children) {
    this.parent = parent;
    this.children = new LinkedList<Message>(children);
  }

  public MessageGroup(Message parent, Message ... children) {
    this.parent  = parent;
    this.children = new LinkedList<Message>();
    for (Message child : children) {
      this.children.add(child);
    }
  }

  public void addChild(Message child) { children.add(child); }
  public void addChildren(Collection<Message> children) {
    this.children.addAll(children);
  }

  public Message parent() { return parent; }
  /**
   * A read-only view over the live list, so later addChild calls show through it.
   */
  public List<Message> children() { return Collections.unmodifiableList(children); }

  /**
   * The parent's number always comes first, then the children in insertion order. count() is the
   * number of children plus one, so index 0 always exists.
   */
  public int[] messages() {
    int[] result = new int[count()];
    result[0] = parent.getMessageNumber();
    int idx = 1;
    for (Message child : children) {
      result[idx++] = child.getMessageNumber();
    }

    return result;
  }

  public int count() { return children.size() + 1; }

  /**
   * Returns the latest sent or received date over the parent and every child, skipping null dates,
   * or null when none is known. For example, a parent sent 10:00 and received 10:05 plus a child
   * sent 10:07 gives 10:07.
   */
  public Date mostRecentDate() throws MessagingException {
    Date result = null;
    if (parent == null) {
      log.debug("Parent message is null! Check system resources for corruption.");
      throw new MessagingException("Message group parent is null.");
    }
    Date sentDate = parent.getSentDate();
    Date receivedDate = parent.getReceivedDate();

    if ((sentDate != null) && (receivedDate != null)) {
      if (receivedDate.after(sentDate)) {
        result = receivedDate;
      } else {
        result = sentDate;
      }
    } else if (sentDate != null) {
      result = sentDate;
    } else if (receivedDate != null) {
      result = receivedDate;
    }

    for (Message child : children) {
      sentDate = child.getSentDate();
      receivedDate = child.getReceivedDate();

      // When the parent had no date, the first non-null child date seeds result, so the after
      // checks below always have a value to compare with.
      if (result == null) {
        result = sentDate;
        if (result == null) {
          result = receivedDate;
          if (result == null) { continue; }
        }
      }

      if ((sentDate != null) && (sentDate.after(result))) {
        result = sentDate;
      }

      if ((receivedDate != null) && (receivedDate.after(result))) {
        result = receivedDate;
      }
    }
    if (result == null) {
      String subject = parent.getSubject();
      log.debug("Message subject <%s> does not have a sent or received date",
          subject == null ? "" : subject);
    }
    return result;
  }

  public boolean contains(int messageNumber) {
    if (parent.getMessageNumber() == messageNumber) { return true; }

    for (Message m : children) {
      if (m.getMessageNumber() == messageNumber) { return true; }
    }

    return false;
  }

  /**
   * The earlier received time sorts first. Equal times fall back to the parent message number, so
   * the lower number comes first.
   */
  public int compareTo(MessageGroup g) {
    int result = Long.compare(time, g.time);
    if (result == 0) {
      result = parent.getMessageNumber() - g.parent.getMessageNumber();
    }

    return result;
  }

  @Override
  public boolean equals(Object o) {
    return (o != null)                                   &&
           (o instanceof MessageGroup)                   &&
           (((MessageGroup)o).parent.getMessageNumber() ==
              this.parent.getMessageNumber());
  }
}
