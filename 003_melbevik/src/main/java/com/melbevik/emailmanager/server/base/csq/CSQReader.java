/*
 * Rebuilds one CSQ's queue from its IMAP folder as a task on the router's reader pool.
 * readMessages clears the CSQInfo, reopens and expunges the folder, and fetches messages not
 * flagged deleted. It pairs each message with draft lists keyed by the message's hash code and
 * queues each pair as a MessageGroup; unmatched drafts become orphans. run turns connection and
 * messaging failures into a server disconnect and always returns a reader permit, which
 * MessageRouter.readCSQs waits for.
 */
package com.melbevik.emailmanager.server.base.csq;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.CSQ;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.base.imap.FetchProfiles;
import com.melbevik.emailmanager.server.base.imap.FolderUtil;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.connection.SplkConnectException;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.FlagTerm;
import javax.mail.search.SearchTerm;

public class CSQReader implements Runnable {
  public final static SplkLoggerEEM log = new SplkLoggerEEM(CSQReader.class );
  private MessageRouter              router;
  private CSQInfo                    queue;

  public CSQReader(MessageRouter router, CSQInfo queue) {
    this.router = router;
    this.queue = queue;
  }

  public void readMessages() throws SplkConnectException,
      SplkObjectNotFoundException,
      MessagingException
  {
    log.callBegin();
    try {
      // The CSQInfo monitor is held for the whole rebuild, so its synchronized methods, such as
      // poll and size, wait until the queue is refilled.
      synchronized (queue) {
        EmailUtils util = router.emailUtils();
        queue.clear();

        // open the folder and fetch all messages that aren't deleted which are
        // not already loaded
        CSQ csq = queue.csq();
        String folderName = Server.getCsqFolderName(csq.getId());
        log.trace("Re-opening folder <%s>.", folderName);
        util.closeFolder(folderName);
        IMAPFolder folder = util.getFolder(folderName);
        log.trace("Expunging folder <%s>.", folderName);
        // Expunge permanently removes messages flagged deleted before the search below runs.
        folder.expunge();
        List<Message> messages = fetchMessages(folder);

        log.trace("Got <%d> messages.", messages.size());
        Map<String, List<Message>> drafts = FolderUtil.getDrafts(messages);
        log.trace("Got <%d> groups of drafts.", drafts.size());
        for (Message m : messages) {
          String uniqueId = String.valueOf(util.getMessageHashCode(m));
          log.trace("Unique ID: <%s>.", uniqueId);
          MessageGroup group = new MessageGroup(m);
          // Uses remove rather than get, so each draft list attaches to at most one parent and
          // whatever stays in the map afterwards had no matching parent.
          List<Message> children = drafts.remove(uniqueId);
          if (children != null) {
            log.trace("Found <%d> children.", children.size());
            group.addChildren(children);
          }
          queue.addGroup(group);
        }

        // what's left in the drafts map are messages that no longer have a parent
        for (List<Message> orphans : drafts.values()) {
          log.trace("Adding <%d> orphans.", orphans.size());
          queue.orphans().addAll(orphans);
        }
      }
    } finally {
      log.callEnd();
    }
  }

  /**
   * Searches for non-deleted messages and skips those the CSQInfo already holds by message number.
   * It then bulk-fetches the CSQ_PROFILE attributes in one call, and only when at least one
   * message remains.
   */
  private LinkedList<Message> fetchMessages(IMAPFolder folder) throws MessagingException
  {
    Message[] all = folder.search(noDeletedTerm());
    ArrayList<Message> tmp = new ArrayList<Message>();
    for (Message m : all) {
      if (!queue.contains(m)) {
        tmp.add(m);
      }
    }
    Message[] result = tmp.toArray(new Message[tmp.size()]);
    if (result.length > 0) {
      folder.fetch(result, FetchProfiles.CSQ_PROFILE);
    }

    return new LinkedList<Message>( Arrays.asList(result) );
  }

  /**
   * Connection and messaging failures mark the server disconnected, while a missing object is only
   * logged.
   */
  @Override
  public void run() {
    log.callBegin();
    try {
      log.debug("Reading csq: <%s>.", queue.csq());
      readMessages();
      log.debug("Read <%d> messages for csq: <%s>.", queue.size(), queue.csq());
    } catch (SplkConnectException e) {
      log.stack(e);
      log.debug("Caught exception, initiating recovery.");
      router.server().setDisconnected();
      return;
    } catch (SplkObjectNotFoundException e) {
      log.stack(e);
      return;
    } catch (MessagingException e) {
      log.stack(e);
      log.debug("Caught exception, initiating recovery.");
      router.server().setDisconnected();
      return;
    } finally {
      // This runs on every exit path, including unchecked exceptions, because readCSQs blocks
      // until one permit per scheduled reader has come back.
      log.trace("Returning permit.");
      router.returnReaderPermit();
      log.callEnd();
    }
  }

  // see FlagTerm for information.
  private static SearchTerm noDeletedTerm() {
    Flags flags = new Flags(Flags.Flag.DELETED);
    return new FlagTerm(flags, false);
  }
}
