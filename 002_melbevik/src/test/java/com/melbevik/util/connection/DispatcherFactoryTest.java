package com.melbevik.util.connection;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test case for {@link com.melbevik.util.connection.DispatcherFactory}
 */
public class DispatcherFactoryTest extends TestCase {
    /** Instance to test. */
    private static DispatcherFactory dispatcherFactory = DispatcherFactory.getInstance();
    /** Set up the test environment. */
    static{SetupTestEnvironment.setup();}

    /**
     * Build a test suite.
     *
     * @return Test suite.
     */
    public static Test suite() {
        // Return test suite.
        return(new TestSuite(DispatcherFactoryTest.class));
    }

    /**
     * Main method used to run this test.
     * @param args Place holder for String arguments.
     */
    public static void main(String[] args) {
        // Run test suite.
        TestRunner.run(DispatcherFactoryTest.class);
        DispatcherFactoryTest.suite();
    }

    /**
     * Constructor.
     * @param name name of the test.
     */
    public DispatcherFactoryTest(String name) {
        // Up we go.
        super(name);
    }

    /**
     * The factory is a shared singleton, so keys registered here ("123", 5) persist into other
     * tests. "hello" must not be registered anywhere else for the second assertion to hold.
     */
    public void testIsValidKey() throws Exception {
        // Null argument test case.
        assertEquals("isValidKey - Null argument.", false, dispatcherFactory.isValidKey(null));
        // Non existing key argument test case.
        assertEquals("isValidKey - Non existing key argument.", false, dispatcherFactory.isValidKey("hello"));
        // Existing key argument test case.
        dispatcherFactory.getDispatcher("123");
        assertEquals("isValidKey - Existing key argument.", true, dispatcherFactory.isValidKey("123"));
    }

    public void testGetDispatcher() throws Exception {
        boolean throwException = false;
        IDispatcher dispatcher = null;

        // Null argument test case.
        try {dispatcher = dispatcherFactory.getDispatcher(null);} catch(SplkIllegalArgumentException ex) {throwException=true;}
        // The null check throws before any map access, so no entry is created.
        assertEquals("getDispatcher - Null argument.", true, throwException);

        // Non existing key argument test case.
        boolean isNull = false;
        // 5 is autoboxed to Integer. This call creates the dispatcher unless an earlier test
        // already used the key 5.
        dispatcher = dispatcherFactory.getDispatcher(5);
        if(dispatcher==null) {isNull = true;}
        assertEquals("getDispatcher - Non existing key argument.", false, isNull);

        // Existing key argument test case.
        isNull = false;
        // The second call with an equal key returns the existing dispatcher. Only non-null is
        // checked, not that it is the same instance.
        dispatcher = dispatcherFactory.getDispatcher(5);
        if(dispatcher==null) {isNull = true;}
        assertEquals("getDispatcher - Existing key argument.", false, isNull);
    }
}
// End DispatcherFactoryTest.java
