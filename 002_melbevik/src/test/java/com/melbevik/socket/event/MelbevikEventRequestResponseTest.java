/*
 * Checks the contract of MelbevikEventRequestResponse with JUnit 3. It covers the argument checks
 * in its constructors and setters, the named handler map, the default handler, and the futures
 * kept per request sequence by submit. It also covers how submitNoResponse, removeFuture and
 * removeAllFutures change those futures. Each test builds its own MelbevikEventObservable and
 * MelbevikEventRequestResponse, so no test sees another's futures or handlers; only the static
 * setup is shared. Expected failures use the try, fail, catch pattern: the named exception type
 * must be thrown, and any other exception escapes and fails the test.
 */
package com.melbevik.socket.event;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.pattern.Arg1InSetObserverFilter;
import com.melbevik.pattern.IObserverFilter;
import com.melbevik.socket.event.dto.MelbevikConfirmationEvent;
import com.melbevik.socket.event.dto.MelbevikRequest;
import com.melbevik.socket.event.handler.MelbevikConfirmationEventResponseHandler;
import com.melbevik.socket.event.handler.DefaultMelbevikEventResponseHandler;

import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MelbevikEventRequestResponseTest
        extends TestCase {

    static {
        // Runs once when the class is loaded, so the environment setup happens before the first
        // test method and is not repeated per test.
        SetupTestEnvironment.setup();
    }

    /**
     * Builds a suite from every public method whose name starts with test, which is how JUnit 3
     * finds the cases below.
     */
    public static Test suite() {
        return new TestSuite(MelbevikEventRequestResponseTest.class);
    }

    /**
     * Lets the class run on its own from the command line with the JUnit 3 text runner.
     */
    public static void main(String args[]) {
        TestRunner.run(MelbevikEventRequestResponseTest.class);
        suite();
    }

    public MelbevikEventRequestResponseTest(String name) {
        super(name);
    }

    /**
     * Only SplkIllegalArgumentException is caught, so a NullPointerException or any other failure
     * from the constructor still fails the test.
     */
    public void testConstructorNullObservable() throws Exception {

        try {
            new MelbevikEventRequestResponse(null);
            fail("constructor with null arg did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    public void testConstructorNotNullObservable() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        assertEquals(observable, reqRes.getObservable());
        // The single-argument constructor must supply its own filter, futures container and
        // default handler, since none are passed in.
        assertNotNull(reqRes.getFilter());
        assertNotNull(reqRes.getFutures());
        assertNotNull(reqRes.getDefaultHandler());
    }

    /**
     * The two-argument form must reject a null filter outright rather than fall back to the
     * default that the one-argument form creates.
     */
    public void testConstructorNotNullObservableNullFilter() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        try {
            new MelbevikEventRequestResponse(observable, null);
            fail("constructor with not null observable null filter did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    public void testConstructorNullObservableNotNullFilter() throws Exception {

        // Accepts every event, so the observable is the only invalid argument and the expected
        // exception can only come from the null check on it.
        IObserverFilter filter = new IObserverFilter() {
            @Override
            public boolean isInterested(Object... args) {
                return true;
            }
        };

        try {
            new MelbevikEventRequestResponse(null, filter);
            fail("constructor with null observable not null filter did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    public void testConstructorNotNullObservableNotNullFilter() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();
        // Any non-null filter would do here; the test checks that the same object comes back from
        // getFilter.
        IObserverFilter filter = new Arg1InSetObserverFilter<>(MelbevikConfirmationEvent.class.getCanonicalName());

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable, filter);

        assertEquals(observable, reqRes.getObservable());
        assertEquals(filter, reqRes.getFilter());
        assertNotNull(reqRes.getFutures());
        assertNotNull(reqRes.getDefaultHandler());
    }

    /**
     * A fresh instance has no named handlers, so an unknown key must give null rather than the
     * default handler.
     */
    public void testGetHandlerNotExist() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        assertNull(reqRes.getHandler("hello"));
    }

    public void testGetHandlerExist() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        // The handler is given the object that getFutures returns on this same instance, which is
        // how response handlers are wired to it.
        IMelbevikEventHandler handler = new DefaultMelbevikEventResponseHandler(reqRes.getFutures());

        reqRes.setHandler("hello", handler);

        assertEquals(handler, reqRes.getHandler("hello"));
    }

    /**
     * The default handler set by the constructor must not count as an entry in the named handler
     * map.
     */
    public void testGetHandlersEmpty() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        Map<String, IMelbevikEventHandler> handlers = reqRes.getHandlers();

        assertEquals(0, handlers.size());
    }

    public void testGetHandlersNotEmpty() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        IMelbevikEventHandler handler = new DefaultMelbevikEventResponseHandler(reqRes.getFutures());

        reqRes.setHandler("hello", handler);

        Map<String, IMelbevikEventHandler> handlers = reqRes.getHandlers();

        // Exactly one entry after one setHandler call, stored under the key "hello" as given.
        assertEquals(1, handlers.size());

        IMelbevikEventHandler h = handlers.get("hello");

        assertNotNull(h);
        assertEquals(h, handler);
    }

    public void testIsValidSequenceNotExist() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        // 1L has never been submitted on this fresh instance, so no future can be registered for
        // it.
        assertFalse(reqRes.isValidSequence(1L));
    }

    public void testIsValidSequenceExist() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        // The sequence is read from the request only after submit, and the future must be findable
        // under that value.
        MelbevikRequest request = new MelbevikRequest("CORE");
        reqRes.submit(request);

        assertTrue(reqRes.isValidSequence(request.getSequence()));
    }

    public void testGetFutureNotExist() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        assertNull(reqRes.getFuture(1L));
    }

    /**
     * getFuture is expected to return the future registered by submit for that sequence, while the
     * previous test expects null for an unknown one.
     */
    public void testGetFutureExist() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        MelbevikRequest request = new MelbevikRequest("CORE");
        reqRes.submit(request);

        assertNotNull(reqRes.getFuture(request.getSequence()));
    }

    public void testSetHandlerNullClassNameNotNullHandler() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        IMelbevikEventHandler handler = new DefaultMelbevikEventResponseHandler(reqRes.getFutures());

        try {
            reqRes.setHandler(null, handler);
            fail("setHandler with null class name not null handler did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    /**
     * An empty key is rejected in the same way as a null key, so a blank name can never be stored
     * as a handler key.
     */
    public void testSetHandlerEmptyClassNameNotNullHandler() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        IMelbevikEventHandler handler = new DefaultMelbevikEventResponseHandler(reqRes.getFutures());

        try {
            reqRes.setHandler("", handler);
            fail("setHandler with empty class name not null handler did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    /**
     * A valid key with a null handler must also be rejected, so getHandler can only give null for
     * keys that were never set.
     */
    public void testSetHandlerNotEmptyClassNameNullHandler() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        try {
            reqRes.setHandler("hello", null);
            fail("setHandler with not empty class name null handler did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    public void testSetHandlerNotEmptyClassNameNotNullHandler() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        IMelbevikEventHandler handler = new DefaultMelbevikEventResponseHandler(reqRes.getFutures());

        reqRes.setHandler("hello", handler);

        assertEquals(handler, reqRes.getHandler("hello"));
    }

    public void testSetDefaultHandlerNullHandler() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        try {
            reqRes.setDefaultHandler(null);
            fail("setDefaultHandler with null handler did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    /**
     * setDefaultHandler must replace the handler that the constructor installed.
     */
    public void testSetDefaultHandlerNotNullHandler() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        // This handler differs in type from the DefaultMelbevikEventResponseHandler that the
        // constructor installs, so a setter that ignored its argument would fail the assertion.
        IMelbevikEventHandler handler = new MelbevikConfirmationEventResponseHandler(reqRes.getFutures());

        reqRes.setDefaultHandler(handler);

        assertEquals(handler, reqRes.getDefaultHandler());
    }

    public void testToString() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        // The expected text pins the toString format of both this class and the observable,
        // including the observable's defaults isUsingNotificationThread=true and
        // isAbortOnException=true. Changing the field order, the names or those defaults breaks
        // this test.
        assertEquals("MelbevikEventRequestResponse{" +
                     "observable=MelbevikEventObservable{" +
                     "Observable{" +
                     "id='" + "" + "'," +
                     "adapter=IMelbevikEventObserverFunctionAdapter{}," +
                     "isUsingNotificationThread=true," +
                     "isAbortOnException=true" +
                     "}" +
                     "}," +
                     "defaultHandler=DefaultMelbevikEventResponseHandler{}" +
                     "}", reqRes.toString());
    }

    public void testSubmitNull() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        try {
            reqRes.submit(null);
            fail("submit with null did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    /**
     * A first submit of a new request must return a non-null future.
     */
    public void testSubmitNotExistingSequence() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        MelbevikRequest request = new MelbevikRequest("CORE");

        MelbevikEventFuture future = reqRes.submit(request);

        assertNotNull(future);
    }

    public void testSubmitExistingSequence() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        MelbevikRequest request = new MelbevikRequest("CORE");

        reqRes.submit(request);

        try {
            // The same request object carries the same sequence, so a second submit must fail;
            // each sequence can have at most one pending future.
            reqRes.submit(request);
            fail("submit with existing sequence did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    public void testSubmitObservableShutdown() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        MelbevikRequest request = new MelbevikRequest("CORE");

        // The shutdown comes before the submit, and the expected error is
        // SplkIllegalStateException rather than an argument error, so submit must check the
        // observable's state.
        observable.shutdown();

        try {
            reqRes.submit(request);
            fail("submit observable shutdown did not throw SplkIllegalStateException");
        } catch (SplkIllegalStateException e) {
            // do nothing
        }
    }

    /**
     * submitNoResponse checks for a null request in the same way submit does.
     */
    public void testSubmitNoResponseNull() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        try {
            reqRes.submitNoResponse(null);
            fail("submitNoResponse with null did not throw SplkIllegalArgumentException");
        } catch (SplkIllegalArgumentException e) {
            // do nothing
        }
    }

    public void testSubmitNoResponseNotExistingSequence() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        MelbevikRequest request = new MelbevikRequest("CORE");

        reqRes.submitNoResponse(request);

        // submitNoResponse registers no future, so the sequence stays invalid after the call.
        assertFalse(reqRes.isValidSequence(request.getSequence()));
    }

    public void testSubmitNoResponseExistingSequence() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        MelbevikRequest request = new MelbevikRequest("CORE");

        reqRes.submit(request);
        assertTrue(reqRes.isValidSequence(request.getSequence()));

        // Unlike a second submit, submitNoResponse on a sequence that already has a future does
        // not throw. It also leaves that future in place, as the assertion on the next line
        // expects.
        reqRes.submitNoResponse(request);
        assertTrue(reqRes.isValidSequence(request.getSequence()));
    }

    /**
     * A shut-down observable makes submitNoResponse fail with the same state exception as submit.
     */
    public void testSubmitNoResponseObservableShutdown() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        MelbevikRequest request = new MelbevikRequest("CORE");

        observable.shutdown();

        try {
            reqRes.submitNoResponse(request);
            fail("submitNoResponse observable shutdown did not throw SplkIllegalStateException");
        } catch (SplkIllegalStateException e) {
            // do nothing
        }
    }

    public void testRemoveFutureNotExist() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        assertFalse(reqRes.isValidSequence(1L));

        // Removing a sequence that was never registered must be a silent no-op rather than throw.
        reqRes.removeFuture(1L);

        assertFalse(reqRes.isValidSequence(1L));
    }

    public void testRemoveFutureExist() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        MelbevikRequest request = new MelbevikRequest("CORE");

        reqRes.submit(request);
        assertTrue(reqRes.isValidSequence(request.getSequence()));

        // After removeFuture the sequence must no longer be valid, so a later response for it
        // finds no future.
        reqRes.removeFuture(request.getSequence());
        assertFalse(reqRes.isValidSequence(request.getSequence()));
    }

    public void testRemoveAllFuturesEmpty() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        assertEquals(0, reqRes.getFutures().size());

        // Clearing an empty set of futures must not throw and must leave the size at zero.
        reqRes.removeAllFutures();

        assertEquals(0, reqRes.getFutures().size());
    }

    public void testRemoveAllFuturesNotEmpty() throws Exception {

        MelbevikEventObservable observable = new MelbevikEventObservable();

        MelbevikEventRequestResponse reqRes = new MelbevikEventRequestResponse(observable);

        MelbevikRequest request = new MelbevikRequest("CORE");

        reqRes.submit(request);

        // One submit adds exactly one entry to the container that getFutures returns;
        // removeAllFutures must then bring that size back to zero.
        assertEquals(1, reqRes.getFutures().size());

        reqRes.removeAllFutures();

        assertEquals(0, reqRes.getFutures().size());
    }
}
