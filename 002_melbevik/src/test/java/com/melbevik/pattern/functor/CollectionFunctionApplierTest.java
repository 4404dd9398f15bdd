/*
 * Exercises CollectionFunctionApplier, which pairs a Function0To10ArgsAdapter with a collection of
 * functions and an argument array, then applies the functions to those arguments when run() is
 * called. The tests cover several areas: constructor validation, where a null adapter or
 * collection is rejected and null args become an empty array; the defaults each constructor sets;
 * the setters; the toString format; and how run() reports failures through getExceptionCaught()
 * instead of throwing. MyFunction1IntArg instances take one Integer and keep an isCalled flag and
 * a queue, so each run test reads them back to see which functions were reached and with what
 * value. Every test builds fresh objects, so nothing carries over between tests apart from the
 * static setup.
 */
package com.melbevik.pattern.functor;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.pattern.functor.helper.MyFunction1IntArg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests CollectionFunctionApplier, a functor that takes a collection of
 * functions and applies each of them to the given arguments.
 *
 */
public class CollectionFunctionApplierTest extends TestCase
{
    /**
     * Runs the shared environment setup once when the class is loaded, so it is in place before
     * JUnit builds the suite or runs any test method.
     */
    static
    {
        SetupTestEnvironment.setup();
    }

    // ************************************************
    // START statics infrastructure for the test
    // ************************************************

    /**
     * Create the test
     *
     * return the test
     */
    public static Test suite()
    {
        // JUnit 3 reflection builds the suite from the public no-argument methods whose names
        // start with test, so a new test only needs that prefix to be picked up.
        return new TestSuite(CollectionFunctionApplierTest.class);
    }

    /**
     * Run the test from the command line
     *
     * @param args
     *            the arguments
     */
    public static void main(final String[] args)
    {
        // Runs every test in the class with the text runner, which prints its results to standard
        // output.
        TestRunner.run(CollectionFunctionApplierTest.class);

        // Builds a second suite and discards it; the tests are not run again by this call.
        suite();
    }

    // ************************************************
    // END statics infrastructure for the test
    // ************************************************

    //
    // CONSTRUCTORS
    //

    /**
     * Construct the test
     *
     * @param name
     *            the test case name
     */
    public CollectionFunctionApplierTest(final String name)
    {
        // JUnit 3 stores the name and uses it to choose which test method this instance invokes.
        super(name);
    }

    //
    // PUBLIC METHODS
    //
    
    public void testConstructorNullApplier() throws Exception
    {
        // A null adapter must be rejected at construction with SplkIllegalArgumentException; any
        // other exception type escapes this catch and errors the test instead.
        try
        {
            new CollectionFunctionApplier<MyFunction1IntArg>(null);
            // Reached only if the constructor returned normally, which counts as a failure.
            fail("Null adapter in constructor did not throw " +
                    "SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
            // Testing negative case
        }
    }
    
    /**
     * Checks the defaults set by the one-argument constructor: the adapter is kept as given, the
     * collection and argument array are non-null and empty, checking is off, abort-on-exception is
     * on and no exception is recorded yet.
     */
    public void testConstructorValidApplier() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();

        // Declared outside the try so the assertions below can use it; if construction threw,
        // fail() has already ended the test before any dereference.
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier = null;
        
        try
        {
            collectApplier = new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("Valid adapter in constructor throw " +
                    "SplkIllegalArgumentException");
        }
        
        // assertEquals compares with equals(), confirming the stored adapter matches the one
        // passed in.
        assertEquals(adapter, collectApplier.getAdapter());
        
        Collection<MyFunction1IntArg> collection =
            collectApplier.getCollection();
        
        // The default collection is an empty one rather than null.
        assertTrue(null != collection);
        assertEquals(0, collection.size());
        
        // Arguments default to a zero-length array, the same value the three-argument constructor
        // produces from a null array.
        Object[] args = collectApplier.getArgs();
        
        assertTrue(null != args);
        assertEquals(0, args.length);
        
        // These defaults shape run(): without the check, a null function is found only when it is
        // called, and with abort on, the run stops at the first failure (see the run tests below).
        assertFalse(collectApplier.isCheck());
        
        assertTrue(collectApplier.isAbortOnException());
        assertTrue(null == collectApplier.getExceptionCaught());
    }
    
    /**
     * The same null-adapter rule applies to the three-argument constructor; a valid collection and
     * valid arguments do not get past it.
     */
    public void testConstructorNullApplierValidCollectionValidArgs()
            throws Exception
    {
        try
        {
            new CollectionFunctionApplier<MyFunction1IntArg>(null,
                new ArrayList<MyFunction1IntArg>(), new Object[0]);
            fail("Null adapter valid collection valid args in constructor " +
                    "did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
            // Testing negative case
        }
    }
    
    /**
     * Unlike the argument array, a null collection is not replaced with an empty one; the
     * constructor throws instead.
     */
    public void testConstructorValidApplierNullCollectionValidArgs()
            throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();

        try
        {
            new CollectionFunctionApplier<MyFunction1IntArg>(adapter,
                    null, new Object[0]);
            fail("Valid adapter null collection valid args in constructor " +
                    "did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
            // Testing negative case
        }
    }
    
    /**
     * A null argument array is accepted and normalized, in contrast to the null collection case
     * above.
     */
    public void testConstructorValidApplierValidCollectionNullArgs()
            throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        // One function is added so that the equality check below compares a non-empty collection.
        collection.add(new MyFunction1IntArg());

        CollectionFunctionApplier<MyFunction1IntArg> collectApplier = null;
        
        try
        {
            collectApplier = new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, null);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("Valid adapter valid collection null args in constructor " +
                    "throw SplkIllegalArgumentException");
        }
        
        assertEquals(adapter, collectApplier.getAdapter());
        
        Collection<MyFunction1IntArg> newCollection =
            collectApplier.getCollection();
        
        assertTrue(null != newCollection);
        // assertEquals compares with equals(), so this shows equal contents but does not prove the
        // applier keeps the same instance.
        assertEquals(collection, newCollection);
        
        Object[] newArgs = collectApplier.getArgs();
        
        assertTrue(null != newArgs);
        // The null passed for args comes back as a zero-length array, so getArgs() does not return
        // null after this constructor.
        assertEquals(0, newArgs.length);
        
        assertFalse(collectApplier.isCheck());
        
        assertTrue(collectApplier.isAbortOnException());
        assertTrue(null == collectApplier.getExceptionCaught());
    }
    
    /**
     * An explicit zero-length array is kept and reads back the same as in the null case.
     */
    public void testConstructorValidApplierValidCollection0LengthArgs()
            throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        collection.add(new MyFunction1IntArg());
        
        Object[] args = new Object[0];
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier = null;
        
        try
        {
            collectApplier = new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("Valid adapter valid collection 0 length args in constructor " +
                    "throw SplkIllegalArgumentException");
        }
        
        assertEquals(adapter, collectApplier.getAdapter());
        
        Collection<MyFunction1IntArg> newCollection =
            collectApplier.getCollection();
        
        assertTrue(null != newCollection);
        assertEquals(collection, newCollection);
        
        Object[] newArgs = collectApplier.getArgs();
        
        assertTrue(null != newArgs);
        assertEquals(0, newArgs.length);
        
        assertFalse(collectApplier.isCheck());
        
        assertTrue(collectApplier.isAbortOnException());
        assertTrue(null == collectApplier.getExceptionCaught());
    }
    
    public void testConstructorValidApplierValidCollection2LengthArgs()
            throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        collection.add(new MyFunction1IntArg());
        
        // Two Integer values give an array of length 2 whose contents can be compared element by
        // element.
        Object[] args = new Object[2];
        args[0] = new Integer(1);
        args[1] = new Integer(2);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier = null;
        
        try
        {
            collectApplier = new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args);
        }
        catch (SplkIllegalArgumentException e)
        {
            fail("Valid adapter valid collection valid args in constructor " +
                    "throw SplkIllegalArgumentException");
        }
        
        assertEquals(adapter, collectApplier.getAdapter());
        
        Collection<MyFunction1IntArg> newCollection =
            collectApplier.getCollection();
        
        assertTrue(null != newCollection);
        assertEquals(collection, newCollection);
        
        Object[] newArgs = collectApplier.getArgs();
        
        assertTrue(null != newArgs);
        // Arrays.equals compares the length and each element with equals(), so [1, 2] must come
        // back as [1, 2]; plain assertEquals on arrays would compare references only.
        assertTrue(Arrays.equals(args, newArgs));
        
        assertFalse(collectApplier.isCheck());
        
        assertTrue(collectApplier.isAbortOnException());
        assertTrue(null == collectApplier.getExceptionCaught());
    }
    
    /**
     * A rejected setCollection must leave the previous collection in place, so the applier is not
     * left holding null after the throw.
     */
    public void testSetCollectionNullCollection() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, new ArrayList<MyFunction1IntArg>(), new Object[0]
            );
        
        Collection<MyFunction1IntArg> newCollection =
            collectApplier.getCollection();
        
        assertTrue(null != newCollection);
        assertEquals(0, newCollection.size());
        
        try
        {
            // Passing null is the failure case; reaching fail() means no exception was raised.
            collectApplier.setCollection(null);
            fail("setCollection(null) did not throw " +
                    "SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
            // Testing negative case
        }
        
        // Read again after the throw: the empty collection from the constructor is still there.
        newCollection = collectApplier.getCollection();
        
        assertTrue(null != newCollection);
        assertEquals(0, newCollection.size());
    }
    
    /**
     * Replacing an empty collection with a one-element one must be visible through
     * getCollection().
     */
    public void testSetCollection1SizeCollectionOrig0Size() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, new ArrayList<MyFunction1IntArg>(), new Object[0]
            );
        
        Collection<MyFunction1IntArg> newCollection =
            collectApplier.getCollection();
        
        assertTrue(null != newCollection);
        assertEquals(0, newCollection.size());
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        collection.add(new MyFunction1IntArg());
        
        collectApplier.setCollection(collection);
        
        newCollection = collectApplier.getCollection();
        
        assertTrue(null != newCollection);
        assertEquals(1, newCollection.size());
    }
    
    /**
     * The reverse direction: replacing the one-element collection from the constructor with an
     * empty one leaves size 0.
     */
    public void testSetCollection0SizeCollectionOrig1Size() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        collection.add(new MyFunction1IntArg());
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, new Object[0]
            );
        
        Collection<MyFunction1IntArg> newCollection =
            collectApplier.getCollection();
        
        assertTrue(null != newCollection);
        assertEquals(1, newCollection.size());
        
        collectApplier.setCollection(new ArrayList<MyFunction1IntArg>());
        
        newCollection = collectApplier.getCollection();
        
        assertTrue(null != newCollection);
        assertEquals(0, newCollection.size());
    }
    
    /**
     * setArgs treats null the way the constructor does and stores a zero-length array rather than
     * throwing, unlike setCollection.
     */
    public void testSetArgsNullArgsOrig0Size() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, new ArrayList<MyFunction1IntArg>(), new Object[0]
            );
        
        Object[] newArgs = collectApplier.getArgs();
        
        assertTrue(null != newArgs);
        assertEquals(0, newArgs.length);
        
        Object[] args = null;
        
        collectApplier.setArgs(args);
        
        newArgs = collectApplier.getArgs();
        
        assertTrue(null != newArgs);
        // Still length 0 after the null, so getArgs() keeps returning a usable empty array.
        assertEquals(0, newArgs.length);
    }
    
    /**
     * After empty arguments are replaced with two values, they must read back equal element by
     * element.
     */
    public void testSetArgs2LengthArgsOrig0Length() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, new ArrayList<MyFunction1IntArg>(), new Object[0]
            );
        
        Object[] newArgs = collectApplier.getArgs();
        
        assertTrue(null != newArgs);
        assertEquals(0, newArgs.length);
        
        Object[] args = new Object[2];
        args[0] = new Integer(1);
        args[1] = new Integer(2);
        
        collectApplier.setArgs(args);
        
        newArgs = collectApplier.getArgs();
        
        assertTrue(null != newArgs);
        assertTrue(Arrays.equals(args, newArgs));
    }
    
    /**
     * Shrinking from two arguments to none must be reflected in the length reported afterwards.
     */
    public void testSetArgs0LengthArgsOrig2Length() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Object[] args = new Object[2];
        args[0] = new Integer(1);
        args[1] = new Integer(2);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, new ArrayList<MyFunction1IntArg>(), args
            );
        
        Object[] newArgs = collectApplier.getArgs();
        
        assertTrue(null != newArgs);
        assertEquals(2, newArgs.length);
        
        collectApplier.setArgs(new Object[0]);
        
        newArgs = collectApplier.getArgs();
        
        assertTrue(null != newArgs);
        assertEquals(0, newArgs.length);
    }
    
    /**
     * The check flag toggles both ways and reads back exactly what was last set.
     */
    public void testSetIsCheckTrueThenFalse() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, new ArrayList<MyFunction1IntArg>(), new Object[0]
            );
        
        assertFalse(collectApplier.isCheck());
        
        collectApplier.setIsCheck(true);
        
        assertTrue(collectApplier.isCheck());
        
        collectApplier.setIsCheck(false);
        
        assertFalse(collectApplier.isCheck());
    }
    
    /**
     * The same round trip for abort-on-exception, starting from its default of true.
     */
    public void testSetIsAbortOnExceptionFalseThenTrue() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, new ArrayList<MyFunction1IntArg>(), new Object[0]
            );
        
        assertTrue(collectApplier.isAbortOnException());
        
        collectApplier.setIsAbortOnException(false);
        
        assertFalse(collectApplier.isAbortOnException());
        
        collectApplier.setIsAbortOnException(true);
        
        assertTrue(collectApplier.isAbortOnException());
    }
    
    /**
     * toString reports only the adapter, through the adapter's own toString; the collection,
     * arguments and flags are left out of the text, so this exact string breaks if either class
     * changes its format.
     */
    public void testToString() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, new ArrayList<MyFunction1IntArg>(), new Object[0]
            );
        
        assertEquals(
                "CollectionFunctionApplier{adapter=Function0To10ArgsAdapter{}}",
                collectApplier.toString()
        );
    }
    
    /**
     * With no functions to call, run() completes and records nothing.
     */
    public void testRunEmptyCollectionNoArgs() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, new ArrayList<MyFunction1IntArg>(), new Object[0]
            );
        
        collectApplier.run();
        
        assertEquals(null, collectApplier.getExceptionCaught());
    }
    
    /**
     * The function needs one Integer, but the argument array is empty.
     */
    public void testRun1FuncCollectionNoArgs() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        MyFunction1IntArg func1 = new MyFunction1IntArg();
        
        collection.add(func1);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, new Object[0]
            );
        
        // run() does not throw here; the mismatch is recorded and read back through
        // getExceptionCaught().
        collectApplier.run();
        
        assertTrue(null != collectApplier.getExceptionCaught());
        assertEquals(SplkIllegalArgumentException.class,
                collectApplier.getExceptionCaught().getClass());
        // isCalled stays false, so the wrong argument count is rejected without the function ever
        // running.
        assertFalse(func1.isCalled);
    }
    
    /**
     * The same missing argument with two functions: neither is called, and one
     * SplkIllegalArgumentException is reported for the run.
     */
    public void testRun2FuncCollectionNoArgs() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        MyFunction1IntArg func1 = new MyFunction1IntArg();
        
        collection.add(func1);
        
        MyFunction1IntArg func2 = new MyFunction1IntArg();
        
        collection.add(func2);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, new Object[0]
            );
        
        collectApplier.run();
        
        assertTrue(null != collectApplier.getExceptionCaught());
        assertEquals(SplkIllegalArgumentException.class,
                collectApplier.getExceptionCaught().getClass());
        assertFalse(func1.isCalled);
        assertFalse(func2.isCalled);
    }
    
    /**
     * The matching case: one Integer for a one-argument function.
     */
    public void testRun1FuncCollection1IntArgs() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        MyFunction1IntArg func1 = new MyFunction1IntArg();
        
        collection.add(func1);
        
        Object[] args = new Object[1];
        args[0] = new Integer(5);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args
            );
        
        collectApplier.run();
        
        assertTrue(null == collectApplier.getExceptionCaught());
        assertTrue(func1.isCalled);
        // Exactly one queued entry with value 5 shows that the function ran once and received the
        // Integer unchanged.
        assertEquals(1, func1.queue.size());
        assertEquals(Integer.valueOf(5), func1.queue.poll());
    }
    
    /**
     * Every function in the collection gets the same argument array, so both receive 5 and each is
     * called exactly once.
     */
    public void testRun2FuncCollection1IntArgs() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        MyFunction1IntArg func1 = new MyFunction1IntArg();
        
        collection.add(func1);
        
        MyFunction1IntArg func2 = new MyFunction1IntArg();
        
        collection.add(func2);
        
        Object[] args = new Object[1];
        args[0] = new Integer(5);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args
            );
        
        collectApplier.run();
        
        assertTrue(null == collectApplier.getExceptionCaught());
        assertTrue(func1.isCalled);
        assertEquals(1, func1.queue.size());
        assertEquals(Integer.valueOf(5), func1.queue.poll());
        assertTrue(func2.isCalled);
        assertEquals(1, func2.queue.size());
        assertEquals(Integer.valueOf(5), func2.queue.poll());
    }
    
    /**
     * A String where the function expects an Integer.
     */
    public void testRun1FuncCollection1StrArgs() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        MyFunction1IntArg func1 = new MyFunction1IntArg();
        
        collection.add(func1);
        
        Object[] args = new Object[1];
        args[0] = new String("hello");
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args
            );
        
        collectApplier.run();
        
        assertTrue(null != collectApplier.getExceptionCaught());
        // The type mismatch is reported as SplkIllegalArgumentException, and the function is not
        // marked as called.
        assertEquals(SplkIllegalArgumentException.class,
                collectApplier.getExceptionCaught().getClass());
        assertFalse(func1.isCalled);
    }
    
    /**
     * A null element in the collection, with checking off.
     */
    public void testRun1NullFuncCollection1IntArgs() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        // ArrayList accepts null elements, so the null reaches run() rather than failing at add.
        collection.add(null);
        
        Object[] args = new Object[1];
        args[0] = new Integer(5);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args
            );
        
        collectApplier.run();
        
        assertTrue(null != collectApplier.getExceptionCaught());
        assertEquals(SplkIllegalArgumentException.class,
                collectApplier.getExceptionCaught().getClass());
        // Without the check, the null is hit only when it is called; the resulting
        // NullPointerException is kept as the nested cause of the recorded
        // SplkIllegalArgumentException.
        Throwable e = collectApplier.getExceptionCaught().getNestedException();
        assertTrue(null != e);
        assertEquals(NullPointerException.class, e.getClass());
    }
    
    /**
     * The same null element, but with checking switched on before the run.
     */
    public void testRun1NullFuncCollection1IntArgsHasCheck() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        collection.add(null);
        
        Object[] args = new Object[1];
        args[0] = new Integer(5);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args
            );
        
        collectApplier.setIsCheck(true);
        
        collectApplier.run();
        
        assertTrue(null != collectApplier.getExceptionCaught());
        assertEquals(SplkIllegalArgumentException.class,
                collectApplier.getExceptionCaught().getClass());
        // With the check on, the exception has no nested cause, so the null is reported by the
        // check itself rather than through a wrapped NullPointerException; getNestedException()
        // tells the two paths apart.
        Throwable e = collectApplier.getExceptionCaught().getNestedException();
        assertTrue(null == e);
    }
    
    /**
     * Order matters: func1, null and func2 sit in an ArrayList and are visited in insertion order,
     * with abort-on-exception at its default and checking off.
     */
    public void testRun1Func1Null1FuncCollection1IntArgs() throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        MyFunction1IntArg func1 = new MyFunction1IntArg();
        
        collection.add(func1);
        
        collection.add(null);
        
        MyFunction1IntArg func2 = new MyFunction1IntArg();
        
        collection.add(func2);
        
        Object[] args = new Object[1];
        args[0] = new Integer(5);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args
            );
        
        collectApplier.run();
        
        assertTrue(null != collectApplier.getExceptionCaught());
        assertEquals(SplkIllegalArgumentException.class,
                collectApplier.getExceptionCaught().getClass());
        Throwable e = collectApplier.getExceptionCaught().getNestedException();
        assertTrue(null != e);
        assertEquals(NullPointerException.class, e.getClass());
        // func1 ran before the null was reached, and func2 was never called because the run
        // stopped at the failure.
        assertTrue(func1.isCalled);
        assertEquals(1, func1.queue.size());
        assertEquals(Integer.valueOf(5), func1.queue.poll());
        assertFalse(func2.isCalled);
    }
    
    /**
     * Abort-on-exception is turned off, while checking stays off.
     */
    public void testRun1Func1Null1FuncCollection1IntArgsNoAbort()
            throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        MyFunction1IntArg func1 = new MyFunction1IntArg();
        
        collection.add(func1);
        
        collection.add(null);
        
        MyFunction1IntArg func2 = new MyFunction1IntArg();
        
        collection.add(func2);
        
        Object[] args = new Object[1];
        args[0] = new Integer(5);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args
            );
        
        collectApplier.setIsAbortOnException(false);
        
        collectApplier.run();
        
        assertTrue(null != collectApplier.getExceptionCaught());
        assertEquals(SplkIllegalArgumentException.class,
                collectApplier.getExceptionCaught().getClass());
        Throwable e = collectApplier.getExceptionCaught().getNestedException();
        assertTrue(null != e);
        assertEquals(NullPointerException.class, e.getClass());
        assertTrue(func1.isCalled);
        assertEquals(1, func1.queue.size());
        assertEquals(Integer.valueOf(5), func1.queue.poll());
        // Even with abort off, the test expects func2 to stay uncalled and the nested
        // NullPointerException to be kept while checking is off; only the combination in the next
        // test lets the run continue past the null.
        assertFalse(func2.isCalled);
    }
    
    /**
     * Both switches are set: abort off and checking on.
     */
    public void testRun1Func1Null1FuncCollection1IntArgsNoAbortHasCheck()
            throws Exception
    {
        Function0To10ArgsAdapter<MyFunction1IntArg> adapter =
            new Function0To10ArgsAdapter<MyFunction1IntArg>();
        
        Collection<MyFunction1IntArg> collection =
            new ArrayList<MyFunction1IntArg>();
        
        MyFunction1IntArg func1 = new MyFunction1IntArg();
        
        collection.add(func1);
        
        collection.add(null);
        
        MyFunction1IntArg func2 = new MyFunction1IntArg();
        
        collection.add(func2);
        
        Object[] args = new Object[1];
        args[0] = new Integer(5);
        
        CollectionFunctionApplier<MyFunction1IntArg> collectApplier =
            new CollectionFunctionApplier<MyFunction1IntArg>(
                    adapter, collection, args
            );
        
        collectApplier.setIsAbortOnException(false);
        collectApplier.setIsCheck(true);
        
        collectApplier.run();
        
        assertTrue(null != collectApplier.getExceptionCaught());
        assertEquals(SplkIllegalArgumentException.class,
                collectApplier.getExceptionCaught().getClass());
        Throwable e = collectApplier.getExceptionCaught().getNestedException();
        // The check path again leaves no nested cause, and the run continues past the null: func2
        // is still called with 5, so with abort off, later functions run after a checked failure.
        assertTrue(null == e);
        assertTrue(func1.isCalled);
        assertEquals(1, func1.queue.size());
        assertEquals(Integer.valueOf(5), func1.queue.poll());
        assertTrue(func2.isCalled);
        assertEquals(1, func2.queue.size());
        assertEquals(Integer.valueOf(5), func2.queue.poll());
    }
}
