/*
 * Exercises MelbevikThreadContext's per-thread key/value store through JUnit 3 tests grouped by
 * get, set, clearKey and clearAll. Each test works on the runner thread's own entry and wipes it
 * with clearAll in a finally block, because the store is static and keyed by thread id, so
 * leftovers would reach later tests run on the same thread. Cross-thread tests drive a
 * SetContextThread worker: the caller fills the worker's fields, signals workEvent, then waits on
 * doneEvent while the worker calls setValue or getValue under its own thread id. Comparing what
 * both threads read shows whether one thread's writes and clears reach the other's entries.
 */
package com.melbevik.thread;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.concurrency.Concurrency;
import com.melbevik.concurrency.Event;
import com.melbevik.concurrency.Waitable;
import com.melbevik.exception.SplkException;
import com.melbevik.exception.SplkIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MelbevikThreadContextTest extends TestCase {
    static {
        // Runs once when the class loads, before any test method.
        SetupTestEnvironment.setup();
    }

    /**
     * Builds a suite from the public test methods of this class, following the JUnit 3 naming
     * convention.
     */
    public static Test suite() {
        return new TestSuite(MelbevikThreadContextTest.class);
    }

    /**
     * Runs the tests in the text runner when the class is launched directly.
     */
    public static void main(String[] args) {
        TestRunner.run(MelbevikThreadContextTest.class);
        suite();
    }

    public MelbevikThreadContextTest(String name) {
        super(name);
    }

    //Get
    public void testGetNoMatchNullKey() throws Exception {
        try {
            // A null key is a valid lookup: with nothing stored for this thread, the default comes
            // back.
            assertEquals("default", MelbevikThreadContext.getValue(null, "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testGetNoMatchNotEmptyKeyNotNullDefault() throws Exception {
        try {
            assertEquals("default", MelbevikThreadContext.getValue("no match", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testGetNoMatchNotEmptyKeyNullDefault() throws Exception {
        try {
            // A null default is returned as is when the key is missing.
            assertEquals(null, MelbevikThreadContext.getValue("no match", null));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testGetMatchNullKey() throws Exception {
        try {
            // Stores under the null key, which the per-thread HashMap accepts like any other key.
            MelbevikThreadContext.setValue(null, "hi");
            assertEquals("hi", MelbevikThreadContext.getValue(null, "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testGetMatchNotNullKey() throws Exception {
        try {
            MelbevikThreadContext.setValue("match", "hi");
            assertEquals("hi", MelbevikThreadContext.getValue("match", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testGetMatchNotNullKeyDiffValueType() throws Exception {
        try {
            MelbevikThreadContext.setValue("match", "hi");
            try {
                @SuppressWarnings("unused")
                Integer i = MelbevikThreadContext.getValue("match", 5);
                fail("wrong type did not throw ClassCastException");
            } catch (ClassCastException ex) {
                // Success
            }
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testGetMatchNotNullKeyNullValueDiffValueType() throws Exception {
        try {
            MelbevikThreadContext.setValue("match", null);
            // A key present with a null value returns null rather than the default 5, because
            // getValue checks containsKey before looking at the value.
            assertEquals(null, MelbevikThreadContext.getValue("match", 5));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testGetMatchNotNullKeyDiffThread() throws Exception {
        final SetContextThread thr = new SetContextThread();
        try {
            thr.start();
            // Stores "hi" under the worker's thread id; true means doneEvent was reported within
            // the timeout.
            assertTrue(thr.set("match", "hi"));
            assertTrue(thr.get("match", "default"));
            assertEquals("hi", thr.getValue());
            // The runner thread has no entry for "match", so it sees the default even though the
            // worker stored one.
            assertEquals("default", MelbevikThreadContext.getValue("match", "default"));
        } finally {
            // Tells the worker to stop; done in finally so it is signalled even when an assertion
            // fails.
            thr.shutdown();
            MelbevikThreadContext.clearAll();
        }
    }

    public void testGetMatchNotNullKeyBothThread() throws Exception {
        final SetContextThread thr = new SetContextThread();
        try {
            // Sets the runner thread's value before the worker starts, so two entries for "match"
            // coexist under different thread ids.
            MelbevikThreadContext.setValue("match", "there");
            thr.start();
            assertTrue(thr.set("match", "hi"));
            assertTrue(thr.get("match", "default"));
            assertEquals("hi", thr.getValue());
            // The worker's write of "hi" left the runner's "there" in place.
            assertEquals("there", MelbevikThreadContext.getValue("match", "default"));
        } finally {
            thr.shutdown();
            MelbevikThreadContext.clearAll();
        }
    }

    //Set
    public void testSetNotExistNullKeyNotNullValue() throws Exception {
        try {
            MelbevikThreadContext.setValue(null, "val");
            assertEquals("val", MelbevikThreadContext.getValue(null, "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testSetNotExistNotNullKeyNullValue() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", null);
            // The null is still stored under the key, so null comes back instead of the default.
            assertEquals(null, MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testSetNotExistNotNullKeyNotNullValue() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", "there");
            assertEquals("there", MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testSetExistNullKeyNotNullValue() throws Exception {
        try {
            MelbevikThreadContext.setValue(null, "val");
            assertEquals("val", MelbevikThreadContext.getValue(null, "default"));
            // A second set on the same key replaces the value.
            MelbevikThreadContext.setValue(null, "val2");
            assertEquals("val2", MelbevikThreadContext.getValue(null, "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testSetExistNotNullKeyNullValue() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", "there");
            assertEquals("there", MelbevikThreadContext.getValue("hi", "default"));
            // Overwriting with null keeps the key, so the result is null, not the default.
            MelbevikThreadContext.setValue("hi", null);
            assertEquals(null, MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testSetExistNotNullKeyNotNullValue() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", "there");
            assertEquals("there", MelbevikThreadContext.getValue("hi", "default"));
            MelbevikThreadContext.setValue("hi", "how");
            assertEquals("how", MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testSetExist2TimeDiffKey() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", "there");
            assertEquals("there", MelbevikThreadContext.getValue("hi", "default"));
            // A second key goes into the same per-thread map and leaves the first key's value
            // untouched.
            MelbevikThreadContext.setValue("how", "are");
            assertEquals("there", MelbevikThreadContext.getValue("hi", "default"));
            assertEquals("are", MelbevikThreadContext.getValue("how", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testSetNotExistNotNullKeyNotNullIntValue() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", 5);
            // The default's type does not decide the result: the stored Integer 5 comes back.
            assertEquals(Integer.valueOf(5), MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testSetNotExistNotNullKeyNotNullEnumValue() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", WorkToDo.SET);
            // Any object can be stored; the enum constant comes back unchanged.
            assertEquals(WorkToDo.SET, MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    //Clear
    public void testClearNotExistNullKey() throws Exception {
        try {
            // Clearing a key that was never set, with no map yet for this thread, changes nothing.
            MelbevikThreadContext.clearKey(null);
            assertEquals("default", MelbevikThreadContext.getValue(null, "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testClearExistNullKey() throws Exception {
        try {
            MelbevikThreadContext.setValue(null, "there");
            assertEquals("there", MelbevikThreadContext.getValue(null, "default"));
            // After clearKey the lookup falls back to the default, unlike storing null.
            MelbevikThreadContext.clearKey(null);
            assertEquals("default", MelbevikThreadContext.getValue(null, "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testClearNotExistNotNullKey() throws Exception {
        try {
            MelbevikThreadContext.clearKey("hi");
            assertEquals("default", MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testClearExistNotNullKey() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", "there");
            assertEquals("there", MelbevikThreadContext.getValue("hi", "default"));
            MelbevikThreadContext.clearKey("hi");
            assertEquals("default", MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testClearMatchNotNullKeyDiffThread() throws Exception {
        final SetContextThread thr = new SetContextThread();
        try {
            thr.start();
            assertTrue(thr.set("match", "hi"));
            assertTrue(thr.get("match", "default"));
            assertEquals("hi", thr.getValue());
            assertEquals("default", MelbevikThreadContext.getValue("match", "default"));
            // Clears only the runner thread's entry; the worker's map, found under another thread
            // id, still holds "hi".
            MelbevikThreadContext.clearKey("match");
            assertEquals("default", MelbevikThreadContext.getValue("match", "default"));
            // Reading again in the worker confirms its value survived the other thread's clearKey.
            assertTrue(thr.get("match", "default"));
            assertEquals("hi", thr.getValue());
        } finally {
            thr.shutdown();
            MelbevikThreadContext.clearAll();
        }
    }

    public void testClearMatchNotNullKeyBothThread() throws Exception {
        final SetContextThread thr = new SetContextThread();
        try {
            MelbevikThreadContext.setValue("match", "there");
            thr.start();
            assertTrue(thr.set("match", "hi"));
            assertTrue(thr.get("match", "default"));
            assertEquals("hi", thr.getValue());
            assertEquals("there", MelbevikThreadContext.getValue("match", "default"));
            // Removes the runner's "there"; the worker's "hi" must be unaffected.
            MelbevikThreadContext.clearKey("match");
            assertEquals("default", MelbevikThreadContext.getValue("match", "default"));
            assertTrue(thr.get("match", "default"));
            assertEquals("hi", thr.getValue());
        } finally {
            thr.shutdown();
            MelbevikThreadContext.clearAll();
        }
    }

    //ClearAll
    public void testClearAllNoKey() throws Exception {
        try {
            // clearAll with no map for this thread has nothing to remove and does not throw.
            MelbevikThreadContext.clearAll();
            assertEquals("default", MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testClearAll1Key() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", "there");
            // clearAll drops the thread's whole map, not just one key.
            MelbevikThreadContext.clearAll();
            assertEquals("default", MelbevikThreadContext.getValue("hi", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    public void testClearAll2Key() throws Exception {
        try {
            MelbevikThreadContext.setValue("hi", "there");
            MelbevikThreadContext.setValue("hello", "world");
            // Both keys vanish at once because the thread's map itself is removed.
            MelbevikThreadContext.clearAll();
            assertEquals("default", MelbevikThreadContext.getValue("hi", "default"));
            assertEquals("default", MelbevikThreadContext.getValue("hello", "default"));
        } finally {
            MelbevikThreadContext.clearAll();
        }
    }

    /**
     * Work codes for the worker; ERROR is the starting value and matches neither branch in run, so
     * waking with it does nothing.
     */
    private static enum WorkToDo { ERROR, SET, GET };

    /**
     * Worker thread that performs one getValue or setValue per request under its own thread id, so
     * tests can see what another thread stores.
     */
    private class SetContextThread extends Thread {
        /**
         * Signalled by the caller after it has filled key, value or defaultValue, and work.
         */
        private final Event workEvent = new Event();
        /**
         * Checked by run's loop condition; once signalled, the loop ends.
         */
        private final Event shutdownEvent = new Event();
        /**
         * Signalled by the worker when a request has finished; get and set wait on it.
         */
        private final Event doneEvent = new Event();
        private WorkToDo work = WorkToDo.ERROR;
        private String key;
        private Object defaultValue;
        /**
         * Input for set and output for get: doSet stores it, doGet overwrites it with the
         * looked-up result.
         */
        private Object value;

        @Override
        public void run() {
            // Order matters: waitForMultipleObjects reports the index of the object that woke it,
            // so 0 is shutdownEvent and 1 is workEvent.
            final List<Waitable> wl = new ArrayList<Waitable>();
            wl.add(shutdownEvent);
            wl.add(workEvent);
            try {
                while (!shutdownEvent.isSignaled()) {
                    final int index = Concurrency.waitForMultipleObjects(wl, Concurrency.WaitType.WaitForAny);

                    // An index of 0 does no work; the loop condition then sees shutdownEvent
                    // signalled and exits.
                    if (1 == index) {
                        if (WorkToDo.GET == work) {
                            doGet();
                        } else if (WorkToDo.SET == work) {
                            doSet();
                        }
                    }
                }
            } catch (SplkException ex) {
                // A failed wait ends the worker; the exception is only printed.
                System.out.println("Caught " + ex);
            }
        }

        public void shutdown() {
            shutdownEvent.signal();
        }

        /**
         * Runs on the caller's thread: the fields are set before the signal so the worker reads
         * them after waking.
         */
        public boolean get(String key, Object defaultValue) throws SplkIllegalArgumentException {
            this.key = key;
            this.defaultValue = defaultValue;

            work = WorkToDo.GET;
            workEvent.signal();

            // Treats a wait result of 0 as doneEvent signalled within the 1000 timeout; any other
            // result gives false.
            return 0 == Concurrency.waitForSingleObject(doneEvent, 1000);
        }

        public boolean set(String key, Object value) throws SplkIllegalArgumentException {
            this.key = key;
            this.value = value;

            work = WorkToDo.SET;
            workEvent.signal();

            return 0 == Concurrency.waitForSingleObject(doneEvent, 1000);
        }

        /**
         * Returns the last value set or read; it reflects the worker's read only after get has
         * returned true.
         */
        public Object getValue() {
            return this.value;
        }

        private void doGet() {
            // Runs on the worker thread, so the lookup uses the worker's thread id.
            value = MelbevikThreadContext.getValue(key, defaultValue);
            doneEvent.signal();
        }

        private void doSet() {
            // Runs on the worker thread, so the value lands in the worker's own map.
            MelbevikThreadContext.setValue(key, value);
            doneEvent.signal();
        }
    }
}
