/*
 * Coordinates two fixed pools of worker threads. A timer runs MessageReader, whose call to
 * readCSQs schedules CSQReaders on the reader pool and waits for them. The router pool runs
 * CSQRouter loops that call getRoutingTask to pair the first waiting agent with the oldest group
 * in that agent's CSQs. routerLock holds one permit per router thread: each routing step takes
 * one, while reading and pausing take all of them, so no routing step runs during a refill.
 * readerLock counts finished readers.
 */
package com.melbevik.emailmanager.server.base.csq;

import com.melbevik.emailmanager.EmailUtils;
import com.melbevik.emailmanager.SplkLoggerEEM;
import com.melbevik.emailmanager.server.base.Server;
import com.melbevik.emailmanager.server.utils.NamedThreadFactory;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressWarnings("nls")
public class MessageRouter {
  private final static SplkLoggerEEM log = new SplkLoggerEEM(MessageRouter.class);

  public  final static int  MAX_THREADS    = 4;
  public  final static int  READER_THREADS = 4;


  /**
   * Serializes the bulk acquisitions of all router permits, so two callers cannot each take part
   * of them and then wait forever for the rest.
   */
  private Object                             semaphoreLock;
  private Semaphore                          routerLock;
  /**
   * Starts with no permits. Each CSQReader releases one when it ends, and readCSQs acquires as
   * many as it scheduled.
   */
  private Semaphore                          readerLock;
  private ThreadPoolExecutor                 readerPool;
  private ThreadPoolExecutor                 routerPool;
  private Server                             server;
  private Timer                              timer;
  /**
   * Agent ids in arrival order. getRoutingTask serves the head and requeues it at the tail when
   * none of its CSQs has work.
   */
  private Deque<String>                      agentQueue;
  private volatile boolean                   shutdown;
  private volatile boolean                   paused;

  public MessageRouter(Server server) {
    this.server = server;
    semaphoreLock = new Object();
    readerLock = new Semaphore(0, true);
    routerLock = new Semaphore(MAX_THREADS, true);
    readerPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(
      READER_THREADS, new NamedThreadFactory("MessageRouter-reader"));
    routerPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(
      MAX_THREADS, new NamedThreadFactory("MessageRouter-router"));
    agentQueue = new LinkedList<String>();
    timer = new Timer("MessageReaderTimer");
    shutdown = false;
    paused = false;
  }

  public synchronized void start() {
    log.callBegin();
    log.debug("Starting MessageReader");
    // The first check fires one interval after start. Later runs share the single Timer thread, so
    // a run blocked in readCSQs delays the next one.
    timer.schedule(new MessageReader(this), MessageReader.CHECK_INTERVAL, MessageReader.CHECK_INTERVAL);
    for (int i = 0; i<MAX_THREADS; i++) {
      CSQRouter router = new CSQRouter(this);
      routerPool.execute(router);
    }
    log.callEnd();
  }

  /**
   * Sets the flag that CSQRouter and MessageReader poll. Executor shutdown lets running tasks
   * finish rather than interrupting them.
   */
  public synchronized void shutdown() {
    log.callBegin();
    try {
      this.shutdown = true;
      readerPool.shutdown();
      routerPool.shutdown();
      timer.cancel();
    } finally {
      log.callEnd();
    }
  }

  public synchronized boolean isConfigured() {
    return (server != null) && (!server.csqs().isEmpty());
  }

  public boolean isShutdown() {
    return shutdown;
  }

  public synchronized boolean isPaused() {
    return paused;
  }

  public EmailUtils emailUtils() {
    return server.getEmailUtils();
  }

  public synchronized int waitingCount() { return agentQueue.size(); }

  public synchronized void addAgent(String agentId) {
    agentQueue.addLast(agentId);
  }


  public synchronized void removeAgent(String agentId) {
    agentQueue.remove(agentId);
  }

  /**
   * The permits are taken without holding this monitor because a routing thread holds a permit
   * while it waits for that monitor. Holding it here would stop such a thread from ever releasing
   * its permit.
   */
  public void pauseThreads() {
    log.debug("Pausing all threads.");
    synchronized (semaphoreLock) {
      routerLock.acquireUninterruptibly(MAX_THREADS);
    }
    synchronized (this) {
      paused = true;
    }
  }

  /**
   * The guard keeps the release here matched to the MAX_THREADS permits pauseThreads took; an
   * extra release would push the count above MAX_THREADS.
   */
  public synchronized void resumeThreads() {
    if (!paused) {
      throw new IllegalStateException("Router threads are not paused");
    }
    log.debug("Resuming threads.");
    routerLock.release(MAX_THREADS);
    paused = false;
  }

  /**
   * Takes every router permit so routing stops, then starts one CSQReader per CSQ marked true in
   * the state, or one for every CSQ under the key "all". It then blocks until each reader has
   * returned its permit before routing resumes.
   */
  public void readCSQs(final RouterState state) {
    log.callBegin();

    log.trace("Aquiring semaphore lock.");
    synchronized (semaphoreLock) {
      log.trace("Aquiring <%d> router permits.", MAX_THREADS);
      routerLock.acquireUninterruptibly(MAX_THREADS);
    }

    try {
      log.trace("Draining readerLock permits.");
      // Clears any leftover permits so the acquire below counts only the readers started in this
      // call.
      int permits = readerLock.drainPermits();
      log.trace("Drained <%d> permits from reader semaphore.", permits);

      permits = 0;
      log.trace("Locking server.");
      synchronized (server) {
        log.trace("Locking self.");
        synchronized (this) {
          for (String id : state.shouldReadMap.keySet()) {
            if (state.shouldReadMap.get(id) == false) {
              continue;
            }
            // The "all" entry schedules every CSQ and ends the loop, so no CSQ is scheduled twice
            // in that case.
            if (id.equals("all")) { // read every CSQ
              for (CSQInfo queue : server.csqs().values()) {
                log.debug("Scheduling reader for <%s>.", queue.csq());
                CSQReader reader = new CSQReader(this, queue);
                readerPool.execute(reader);
                permits++;
              }
              break;
            }
            // get the specific csq emails
            CSQInfo queue = server.csqs().getCsqInfo(id);
            log.debug("Scheduling reader for <%s>.", queue.csq());
            CSQReader reader = new CSQReader(this, queue);
            readerPool.execute(reader);
            permits++;
          }
        log.trace("Aquiring <%d> reader permits.", permits);
        // Waits for one returnReaderPermit per reader; for example, three scheduled readers need
        // three releases, and with none scheduled this returns at once. It waits while holding the
        // server and router monitors.
        readerLock.acquireUninterruptibly(permits);
        }
      }
    } finally {
      log.trace("Releasing <%d> router permits.", MAX_THREADS);
      // Placed in finally so routing resumes even when scheduling throws.
      routerLock.release(MAX_THREADS);
      log.callEnd();
    }
  }

  /**
   * Called from the finally block of CSQReader.run.
   */
  public void returnReaderPermit() {
    readerLock.release();
  }

  /**
   * Takes one router permit, so it blocks while readCSQs or pauseThreads hold them all. It returns
   * null when no agent waits or the agent's CSQs are all empty.
   */
  public Runnable getRoutingTask() {
    log.callBegin();

    log.trace("Getting router permit.");
    routerLock.acquireUninterruptibly();
    try {
      Runnable runnable = null;
      String agentId;

      log.trace("Locking server.");
      synchronized (server) {
        log.trace("Locking self.");
        synchronized (this) {
          // first pull an agent off of the agent queue
          agentId = null;
          if (!agentQueue.isEmpty()) {
            agentId = agentQueue.pollFirst();
          }
          if (agentId != null) {
            CSQInfo queue = null;
            for (String csqId : server.getAgents().getAgentCsqs(agentId)) {
              CSQInfo q = server.csqs().getCsqInfo(csqId);
              if (q.isEmpty()) { continue; }
              // Picks the non-empty CSQ with the smallest oldest-in-queue time; for example, 500
              // beats 1000, and on a tie the CSQ seen first is kept.
              if ((queue == null) || (q.stats().getOldestInQueue()
                   < queue.stats().getOldestInQueue())) {
                queue = q;
              }
            }

            if (queue != null) {
              String csqId = queue.csq().getId();
              log.debug("Found message in CSQ: <%s>.", csqId);
              MessageGroup messages = queue.poll();
              // The agent is not put back in the queue here, so it leaves the waiting queue once a
              // group is routed to it.
              runnable = new RoutingTask(this.server, agentId, csqId, messages);
            } else {
              // no messages for this agent's CSQs, put the agent back at the end of the queue
              log.trace("No messages found for agent, requeuing <%s>.", agentId);
              agentQueue.addLast(agentId);
            }
          }
        }
      }

      return runnable;
    } finally {
      log.trace("Releasing permit");
      routerLock.release();
      log.callEnd();
    }
  }

  public Server server() { return server; }

  public synchronized void dumpWaitingAgents() {
    for (String agentId : agentQueue) {
      log.debug("%s", agentId);
    }
  }
}
