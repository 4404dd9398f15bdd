/*
 * Holds one CSQ's pending work: message groups in a priority queue, a list of orphan messages, and
 * a statistics snapshot rebuilt whenever the queue changes. Queue access goes through this
 * object's monitor. CSQReader refills it with clear followed by addGroup and orphans(), and
 * routing threads drain it with poll.
 */
package com.melbevik.emailmanager.server.base.csq;

import com.melbevik.emailmanager.server.base.CSQ;
import com.melbevik.emailmanager.server.base.CSQStatistics;
import com.melbevik.util.log.SplkLevel;
import com.melbevik.util.log.SplkLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.Message;
import javax.mail.MessagingException;

public class CSQInfo {
  private CSQ                            csq;
  /**
   * Ordered by MessageGroup.compareTo, that is by parent received time and then parent message
   * number, so peek and poll yield the earliest received group.
   */
  private PriorityQueue<MessageGroup>    queue;
  private CSQStatistics                  stats;
  private List<Message>                  orphans;

  public CSQInfo(CSQ csq) {
    this.csq = csq;
    stats = new CSQStatistics();
    queue = new PriorityQueue<MessageGroup>();
    // Wrapped as a synchronized list because CSQReader adds to it through orphans(). Iterating
    // still needs the list's own lock, which contains and messages take.
    orphans = Collections.synchronizedList(new LinkedList<Message>());
  }

  public synchronized void addGroup(MessageGroup group) {
    queue.add(group);
    // Stats are rebuilt after every add and poll; clear() resets them.
    calculateStats();
  }

  public synchronized void addGroups(Collection<MessageGroup> group) {
    queue.addAll(group);
    calculateStats();
  }

  /**
   * Each change assigns a new instance rather than editing this one here, so a caller keeps the
   * snapshot it was given.
   */
  public synchronized CSQStatistics stats() {
    return stats;
  }

  public CSQ csq() { return csq; }

  public synchronized MessageGroup poll() {
    MessageGroup group = queue.poll();
    calculateStats();
    return group;
  }

  public synchronized boolean isEmpty() {
    return queue.isEmpty();
  }

  public synchronized void clear() {
    queue.clear();
    orphans.clear();
    stats = new CSQStatistics();
  }

  /**
   * Returns the live list, not a copy, so callers add to or read it directly.
   */
  public List<Message> orphans() { return orphans; }

  public boolean contains(Message message) {
    return contains(message.getMessageNumber());
  }

  /**
   * Matches by IMAP message number across the orphans and each group's parent and children.
   */
  public synchronized boolean contains(int messageNumber) {
    synchronized (orphans) {
      for (Message m : orphans) {
        if (m.getMessageNumber() == messageNumber) { return true; }
      }
    }

    for (MessageGroup g : queue) {
      if (g.contains(messageNumber)) { return true; }
    }

    return false;
  }

  /**
   * A TreeSet gives ascending numbers and drops duplicates; for example, orphan 7 and a group
   * {3,5} yield [3, 5, 7].
   */
  public synchronized Set<Integer> messages() {
    Set<Integer> result = new TreeSet<Integer>();
    synchronized (orphans) {
      for (Message m : orphans) {
        result.add(m.getMessageNumber());
      }
    }

    for (MessageGroup g : queue) {
      for (int i : g.messages()) {
        result.add(i);
      }
    }

    return result;
  }

  /**
   * The oldest time comes from the head group's parent received date, and an empty queue records
   * 0. A MessagingException here is rethrown as an Error.
   */
  private synchronized void calculateStats() {
    int count = 0;
    Date oldest = null;

    try {
      count = queue.size();
      if (count > 0) {
        oldest = queue.peek().parent().getReceivedDate();
      }
    } catch (MessagingException e) {
      throw new Error("Error getting message received date.", e);
    }

    stats = new CSQStatistics(count, oldest == null ? 0 : oldest.getTime());
  }

  public synchronized int size() {
    return queue.size();
  }

  @SuppressWarnings("nls")
  public synchronized void dumpLists(SplkLogger log) {
    log.debug("  responseAddress: " + csq.getResponseAddress());
    log.debug("  autoResponseAddress: " + csq.getAutoResponseAddress());
    log.debug("  autoResponseTemplateText: " + csq.getAutoResponseTemplateText()
        );
    // This guard skips reading each group's subject when trace output is off.
    if (log.wouldLog(SplkLevel.TRACE)) {
      for (MessageGroup message : queue) {
        try {
          log.trace("message subject: " + message.parent().getSubject());
        } catch (MessagingException e) {
          log.stack(e);
        }
      }

    }
  }
}
