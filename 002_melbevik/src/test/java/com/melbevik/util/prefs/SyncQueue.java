package com.melbevik.util.prefs;

import java.util.LinkedList;

/**
 * Queue shared by the preference tests: listeners enqueue change events from the
 * notifying thread, the tests dequeue and check them.
 */
public class SyncQueue {

    private static final SyncQueue instance = new SyncQueue();

    private final LinkedList<Object> queue = new LinkedList<Object>();

    private SyncQueue() {
    }

    /**
     * @return the single shared queue
     */
    public static SyncQueue getInstance() {
        return instance;
    }

    public synchronized void enqueue(Object obj) {
        queue.addLast(obj);
    }

    /**
     * @return the oldest entry, or null when the queue is empty
     */
    public synchronized Object dequeue() {
        return queue.isEmpty() ? null : queue.removeFirst();
    }

    public synchronized void clear() {
        queue.clear();
    }

    public synchronized int size() {
        return queue.size();
    }

    @Override
    public synchronized String toString() {
        return "SyncQueue{" + queue + "}";
    }
}
