/*
 * Checks the confirmation event through its constructors, accessors, toString, binary encoding and
 * decoding, and size computation, with JUnit 3 finding each public test method by reflection. An
 * event built with arguments reports itself unmodifiable and refuses fromBytes. A default-built
 * event stays modifiable, so it can be decoded into once; after that, a second decode is refused.
 * The encoded layout the tests read back is: component string, long sequence, request-component
 * string, one boolean byte, int error code, description string. The first two fields form the base
 * part and the rest the confirmation part. Each test builds its own event and buffer, so nothing
 * passes between tests beyond the static setup.
 */
package com.melbevik.socket.event.dto;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkIllegalStateException;
import com.melbevik.socket.BufferUtils;
import com.melbevik.util.socket.SplkInvalidPacketException;

import java.nio.ByteBuffer;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * A JUnit 3 TestCase: every public, void, no-argument method whose name starts with test is a
 * case, and each case runs on its own instance made through the String constructor below, so
 * fields set in one case never leak into another.
 */
public class MelbevikConfirmationEventTest extends TestCase {


    static {
        // Runs once when the class is loaded, before suite, main or any test method touches the
        // event classes; what it prepares is defined by SetupTestEnvironment.
        SetupTestEnvironment.setup();
    }


    /**
     * Its constant names serve as component and request-component names, so getComponent and
     * getRequestComponent can be checked by resolving a stored name back to one of these
     * constants; a name with no matching constant, such as junk, makes that lookup fail.
     */
    enum TestEnum {
        ENUM1, ENUM2, ENUM3
    }


    ////////////////////////////////////////////////////////////////


    public static Test suite() {
        // TestSuite collects the test methods by reflection, so a new case only needs the test
        // prefix and a public no-argument signature to be included.
        return new TestSuite(MelbevikConfirmationEventTest.class);
    }

    public static void main(String[] args) {
        // Runs the whole class with the text runner and prints its results, so the tests can be
        // started directly from the command line.
        TestRunner.run(MelbevikConfirmationEventTest.class);
        suite();
    }

    /**
     * JUnit 3 passes the name of the test method here, and TestCase uses it to decide which method
     * this instance runs.
     */
    public MelbevikConfirmationEventTest(String name) {
        super(name);
    }


    ////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////
    //
    // Tests.
    //
    ////////////////////////////////////////////////////////////////


    /**
     * Test the constructor.
     */
    public void testDefaultConstructor() throws Exception {

        // A default-built event has no arguments to store; the assertions below fix its base-part
        // defaults: null component name, zero sequence and still modifiable.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        assertNotNull("Default constructor.", event);
        assertNull("Default constructor - getComponentName", event.getComponentName());
        assertEquals("Default constructor - getSequence", 0L, event.getSequence());
        // Modifiable true is the state in which fromBytes is later allowed to fill a default
        // event; each argument constructor tested below reports false instead.
        assertTrue("Default constructor - isModifiable", event.isModifiable());
    }


    ////////////////////////////////////////////////////////////////


    /**
     * Constructor with null component, valid req component, true, 2, 5, valid description.
     */
    public void testConstructorNullComponentValidReqComponentTrue2Seq5CodeValidDesc() throws Exception {

        try {
            // A null component name must be rejected at construction with
            // SplkIllegalArgumentException; reaching fail means the event was built anyway. Any
            // other exception type is not caught and surfaces as a test error rather than a pass.
            new MelbevikConfirmationEvent(null, "ENUM1", true, 2L, 5, "err");
            fail("Constructor with null component, valid req component, true, 2, 5, valid desc.");
        } catch (SplkIllegalArgumentException e) {
            // Intentionally blank.
        }
    }


    /**
     * Constructor with empty component, valid req component, true, 2, 5, valid description.
     */
    public void testConstructorEmptyComponentValidReqComponentTrue2Seq5CodeValidDesc() throws Exception {

        try {
            // An empty component name is treated the same as a missing one and rejected with the
            // same exception type.
            new MelbevikConfirmationEvent("", "ENUM1", true, 2L, 5, "err");
            fail("Constructor with empty component, valid req component, true, 2, 5, valid desc.");
        } catch (SplkIllegalArgumentException e) {
            // Intentionally blank.
        }
    }


    /**
     * Constructor with valid component, null req component, true, 2, 5, valid description.
     */
    public void testConstructorValidComponentNullReqComponentTrue2Seq5CodeValidDesc() throws Exception {

        try {
            // The request component name gets the same null check as the component name, even
            // though the flag, sequence, code and description are all acceptable.
            new MelbevikConfirmationEvent("ENUM1", null, true, 2L, 5, "err");
            fail("Constructor with valid component, null req component, true, 2, 5, valid desc.");
        } catch (SplkIllegalArgumentException e) {
            // Intentionally blank.
        }
    }


    /**
     * Constructor with valid component, empty req component, true, 2, 5, valid description.
     */
    public void testConstructorValidComponentEmptyReqComponentTrue2Seq5CodeValidDesc() throws Exception {

        try {
            // An empty request component is refused too; with the three tests above this makes
            // both names required and non-empty for the six-argument constructor.
            new MelbevikConfirmationEvent("ENUM1", "", true, 2L, 5, "err");
            fail("Constructor with valid component, empty req component, true, 2, 5, valid desc.");
        } catch (SplkIllegalArgumentException e) {
            // Intentionally blank.
        }
    }


    /**
     * Constructor with valid component, valid req component, true, 2, 5, null description.
     */
    public void testConstructorValidComponentValidReqComponentTrue2Seq5CodeNullDesc() throws Exception {

        // Test construction.
        MelbevikConfirmationEvent event = null;
        try {
            // A null description is accepted, unlike null names; the catch turns an unexpected
            // rejection into a failure with a readable message instead of a test error.
            event = new MelbevikConfirmationEvent("ENUM1", "ENUM2", true, 2L, 5, null);
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, valid req component, true, 2, 5, null desc.");
        }

        // Test object.
        assertNotNull("Constructor with valid component, valid req component, true, 2, 5, null desc.", event);
        // The component name comes back as the exact string passed first to the constructor.
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, null desc - " +
                "getComponentName",
                "ENUM1", event.getComponentName());
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, null desc - " +
                "getSequence",
                2L, event.getSequence());
        // An event built with arguments reports itself unmodifiable; the fromBytes tests further
        // down show such an event refusing to be decoded into.
        assertFalse("Constructor with valid component, valid req component, true, 2, 5, null desc - " +
                "isModifiable",
                event.isModifiable());

        assertEquals("Constructor with valid component, valid req component, true, 2, 5, null desc - " +
                "getRequestComponentName",
                "ENUM2", event.getRequestComponentName());
        assertTrue("Constructor with valid component, valid req component, true, 2, 5, null desc - " +
                "isSuccessful",
                event.isSuccessful());
        // The error code is kept as given although the success flag is true, so the event does not
        // reset the code for successful confirmations.
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, null desc - " +
                "getErrorCode",
                5, event.getErrorCode());
        // A null description comes back as an empty string, not null, so getErrorDescription on
        // this event needs no null check.
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, null desc - " +
                "getErrorDescription",
                "", event.getErrorDescription());
    }


    /**
     * Constructor with valid component, valid req component, true, 2, 5, empty description.
     */
    public void testConstructorValidComponentValidReqComponentTrue2Seq5CodeEmptyDesc() throws Exception {

        // Test construction.
        MelbevikConfirmationEvent event = null;
        try {
            // An empty description is stored as given, so through getErrorDescription a null and
            // an empty description look the same.
            event = new MelbevikConfirmationEvent("ENUM1", "ENUM2", true, 2L, 5, "");
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, valid req component, true, 2, 5, empty desc.");
        }

        // Test object.
        assertNotNull("Constructor with valid component, valid req component, true, 2, 5, empty desc.", event);
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, empty desc - " +
                "getComponentName",
                "ENUM1", event.getComponentName());
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, empty desc - " +
                "getSequence",
                2L, event.getSequence());
        assertFalse("Constructor with valid component, valid req component, true, 2, 5, empty desc - " +
                "isModifiable",
                event.isModifiable());

        assertEquals("Constructor with valid component, valid req component, true, 2, 5, empty desc - " +
                "getRequestComponentName",
                "ENUM2", event.getRequestComponentName());
        assertTrue("Constructor with valid component, valid req component, true, 2, 5, empty desc - " +
                "isSuccessful",
                event.isSuccessful());
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, empty desc - " +
                "getErrorCode",
                5, event.getErrorCode());
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, empty desc - " +
                "getErrorDescription",
                "", event.getErrorDescription());
    }


    /**
     * Constructor with valid component, valid req component, true, 2, 5, valid description.
     */
    public void testConstructorValidComponentValidReqComponentTrue2Seq5CodeValidDesc() throws Exception {

        // Test construction.
        MelbevikConfirmationEvent event = null;
        try {
            event = new MelbevikConfirmationEvent("ENUM1", "ENUM2", true, 2L, 5, "err");
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, valid req component, true, 2, 5, valid desc.");
        }

        // Test object.
        assertNotNull("Constructor with valid component, valid req component, true, 2, 5, valid desc.", event);
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, valid desc - " +
                "getComponentName",
                "ENUM1", event.getComponentName());
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, valid desc - " +
                "getSequence",
                2L, event.getSequence());
        assertFalse("Constructor with valid component, valid req component, true, 2, 5, valid desc - " +
                "isModifiable",
                event.isModifiable());

        assertEquals("Constructor with valid component, valid req component, true, 2, 5, valid desc - " +
                "getRequestComponentName",
                "ENUM2", event.getRequestComponentName());
        assertTrue("Constructor with valid component, valid req component, true, 2, 5, valid desc - " +
                "isSuccessful",
                event.isSuccessful());
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, valid desc - " +
                "getErrorCode",
                5, event.getErrorCode());
        // A non-empty description is returned exactly as passed, with no trimming or substitution.
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, valid desc - " +
                "getErrorDescription",
                "err", event.getErrorDescription());
    }


    /**
     * Constructor with valid component, valid req component, true, 2, 5, no description.
     */
    public void testConstructorValidComponentValidReqComponentTrue2Seq5CodeNoDesc() throws Exception {

        // Test construction.
        MelbevikConfirmationEvent event = null;
        try {
            // Five-argument overload: leaving out the description gives the same empty string as
            // passing null or empty.
            event = new MelbevikConfirmationEvent("ENUM1", "ENUM2", true, 2L, 5);
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, valid req component, true, 2, 5, no desc.");
        }

        // Test object.
        assertNotNull("Constructor with valid component, valid req component, true, 2, 5, no desc.", event);
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, no desc - " +
                "getComponentName",
                "ENUM1", event.getComponentName());
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, no desc - " +
                "getSequence",
                2L, event.getSequence());
        assertFalse("Constructor with valid component, valid req component, true, 2, 5, no desc - " +
                "isModifiable",
                event.isModifiable());

        assertEquals("Constructor with valid component, valid req component, true, 2, 5, no desc - " +
                "getRequestComponentName",
                "ENUM2", event.getRequestComponentName());
        assertTrue("Constructor with valid component, valid req component, true, 2, 5, no desc - " +
                "isSuccessful",
                event.isSuccessful());
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, no desc - " +
                "getErrorCode",
                5, event.getErrorCode());
        assertEquals("Constructor with valid component, valid req component, true, 2, 5, no desc - " +
                "getErrorDescription",
                "", event.getErrorDescription());
    }


  /**
     * Constructor with valid component, valid req component, true, 2, no code, no description.
     */
    public void testConstructorValidComponentValidReqComponentTrue2SeqNoCodeNoDesc() throws Exception {

        // Test construction.
        MelbevikConfirmationEvent event = null;
        try {
            // Four-argument overload: the missing error code defaults to 0 and the missing
            // description to the empty string, while the sequence still comes from the argument.
            event = new MelbevikConfirmationEvent("ENUM1", "ENUM2", true, 2L);
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, valid req component, true, 2, no code, no desc.");
        }

        // Test object.
        assertNotNull("Constructor with valid component, valid req component, true, 2, no code, no desc.",
                event);
        assertEquals("Constructor with valid component, valid req component, true, 2, no code, no desc - " +
                "getComponentName",
                "ENUM1", event.getComponentName());
        assertEquals("Constructor with valid component, valid req component, true, 2, no code, no desc - " +
                "getSequence",
                2L, event.getSequence());
        assertFalse("Constructor with valid component, valid req component, true, 2, no code, no desc - " +
                "isModifiable",
                event.isModifiable());

        assertEquals("Constructor with valid component, valid req component, true, 2, no code, no desc - " +
                "getRequestComponentName",
                "ENUM2", event.getRequestComponentName());
        assertTrue("Constructor with valid component, valid req component, true, 2, no code, no desc - " +
                "isSuccessful",
                event.isSuccessful());
        assertEquals("Constructor with valid component, valid req component, true, 2, no code, no desc - " +
                "getErrorCode",
                0, event.getErrorCode());
        assertEquals("Constructor with valid component, valid req component, true, 2, no code, no desc - " +
                "getErrorDescription",
                "", event.getErrorDescription());
    }


    /**
     * Constructor with valid component, valid req component, true, no sequence, no code, no description.
     */
    public void testConstructorValidComponentValidReqComponentTrueNoSeqNoCodeNoDesc() throws Exception {

        // Test construction.
        MelbevikConfirmationEvent event = null;
        try {
            // Three-argument overload: only the two names and the success flag are given, so the
            // sequence falls back to 0L, the same value a default-built event reports.
            event = new MelbevikConfirmationEvent("ENUM1", "ENUM2", true);
        } catch (SplkIllegalArgumentException e) {
            fail("Constructor with valid component, valid req component, true, no seq, no code, no desc.");
        }

        // Test object.
        assertNotNull("Constructor with valid component, valid req component, true, no seq, no code, " +
                "no desc.",
                event);
        assertEquals("Constructor with valid component, valid req component, true, no seq, no code, " +
                "no desc - getComponentName",
                "ENUM1", event.getComponentName());
        assertEquals("Constructor with valid component, valid req component, true, no seq, no code, " +
                "no desc - getSequence",
                0L, event.getSequence());
        assertFalse("Constructor with valid component, valid req component, true, no seq, no code, " +
                "no desc - isModifiable",
                event.isModifiable());

        assertEquals("Constructor with valid component, valid req component, true, no seq, no code, " +
                "no desc - getRequestComponentName",
                "ENUM2", event.getRequestComponentName());
        assertTrue("Constructor with valid component, valid req component, true, no seq, no code, " +
                "no desc - isSuccessful",
                event.isSuccessful());
        assertEquals("Constructor with valid component, valid req component, true, no seq, no code, " +
                "no desc - getErrorCode",
                0, event.getErrorCode());
        assertEquals("Constructor with valid component, valid req component, true, no seq, no code, " +
                "no desc - getErrorDescription",
                "", event.getErrorDescription());
    }


    /**
     * Test getting the component from the event.
     */
    public void testGetComponentValidEnumDefaultObj() throws Exception {

        // Initialize.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        // Initialised to null because the assignment inside the try is not definitely assigned for
        // the assertion after the catch, as far as the compiler can tell.
        TestEnum component = null;

        // Test default object.
        try {
            // On a default event the stored name is null, and getComponent answers null instead of
            // throwing; the catch reports a thrown SplkIllegalArgumentException as a failure.
            component = event.getComponent(TestEnum.class);
        } catch (SplkIllegalArgumentException e) {
            fail("getComponent of default object.");
        }
        assertNull("getComponent of default object - component", component);
    }


    /**
     * Test getting the component from the event.
     */
    public void testGetComponentNullEnumENUM1ComponentENUM2ReqCompTrue() throws Exception {

        // Initialize.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true);

        // Test.
        try {
            // A null enum class is refused with SplkIllegalArgumentException even though the
            // stored name ENUM1 would resolve against TestEnum.
            TestEnum component = event.getComponent(null);
            fail("getComponent(null) of valid object.");
        } catch (SplkIllegalArgumentException e) {
            // Should fail.
        }
    }


    /**
     * Test getting the component from the event.
     */
    public void testGetComponentValidEnumENUM1ComponentENUM2ReqCompTrue() throws Exception {

        // Initialize.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true);

        // Test.
        TestEnum e = event.getComponent(TestEnum.class);
        // The stored name ENUM1 resolves to the TestEnum constant itself; enum constants are
        // singletons, so equality here is identity.
        assertEquals("getComponent(TestEnum.class) of valid object", TestEnum.ENUM1, e);
    }


    /**
     * Test getting the component name from the event.
     */
    public void testGetComponentNameDefaultObj() throws Exception {

        // Initialize.
        MelbevikEvent event = new MelbevikConfirmationEvent();

        // Test.
        String name = event.getComponentName();
        // getComponentName returns the raw stored string, which on a default event is null.
        assertNull("getComponentName of default object", name);
    }


    /**
     * Test getting the component name from the event.
     */
    public void testGetComponentNameENUM1ComponentENUM2ReqCompTrue() throws Exception {

        // Initialize.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true);

        // Test.
        String name = event.getComponentName();
        // The name comes back as the exact string given to the constructor, TestEnum.ENUM1.name(),
        // with no conversion.
        assertEquals("getComponentName of valid object", TestEnum.ENUM1.name(), name);
    }


    /**
     * Test getting the sequence from the event.
     */
    public void testGetSequenceDefaultObj() throws Exception {

        // Initialize.
        MelbevikEvent event = new MelbevikConfirmationEvent();

        // Test.
        long sequence = event.getSequence();
        // A default event's sequence is 0L, the same value the three-argument constructor
        // produces.
        assertEquals("getSequence of default object", 0L, sequence);
    }


    /**
     * Test getting the sequence from the event.
     */
    public void testGetSequenceENUM1ComponentENUM2ReqCompTrue2Sequence() throws Exception {

        // Initialize.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                2L);

        // Test.
        long sequence = event.getSequence();
        // In the four-argument constructor the fourth value is the sequence, and it comes back
        // unchanged as 2L.
        assertEquals("getSequence of valid object", 2L, sequence);
    }


    ////////////////////////////////////////////////////////////////


    /**
     * Test getting the request component from the event.
     */
    public void testGetRequestComponentValidEnumDefaultObj() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();
        // Needs an initial value for the same definite-assignment reason as in the getComponent
        // test above.
        TestEnum component = null;

        // Test default object.
        try {
            // Mirrors getComponent: the null request component of a default event yields null
            // rather than an exception.
            component = event.getRequestComponent(TestEnum.class);
        } catch (SplkIllegalArgumentException e) {
            fail("getRequestComponent of default object.");
        }
        assertNull("getRequestComponent of default object - component", component);
    }


    /**
     * Test getting the request component from the event.
     */
    public void testGetRequestComponentNullEnumENUM1ComponentENUM2ReqCompTrue() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(),
                true);

        // Test.
        try {
            // A null class for the request-component lookup is rejected with
            // SplkIllegalArgumentException, the same as for getComponent.
            TestEnum component = event.getRequestComponent(null);
            fail("getRequestComponent(null) of valid object.");
        } catch (SplkIllegalArgumentException e) {
            // Should fail.
        }
    }


    /**
     * Test getting the request component from the event.
     */
    public void testGetRequestComponentValidEnumENUM1ComponentJunkReqCompTrue() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), "junk", true);

        // Test.
        try {
            // The constructor accepted junk, so whether a name matches an enum is checked only
            // when it is resolved; junk has no TestEnum constant, and the lookup throws
            // SplkIllegalArgumentException.
            event.getRequestComponent(TestEnum.class);
            fail("getRequestComponent(null) of valid object.");
        } catch (SplkIllegalArgumentException e) {
            // Should fail.
        }
    }


    /**
     * Test getting the request component from the event.
     */
    public void testGetRequestComponentValidEnumENUM1ComponentENUM2ReqCompTrue() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(),
                true);

        // Test.
        TestEnum e = event.getRequestComponent(TestEnum.class);
        // ENUM2, given as the request component, resolves to TestEnum.ENUM2, while getComponent on
        // the same event resolves to ENUM1; the two names are stored and looked up separately.
        assertEquals("getRequestComponent(TestEnum.class) of valid object", TestEnum.ENUM2, e);
    }


    /**
     * Test getting the request component name from the event.
     */
    public void testGetRequestComponentNameDefaultObj() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();

        // Test.
        String name = event.getRequestComponentName();
        // On a default event the request component name is null, like the component name.
        assertNull("getRequestComponentName of default object", name);
    }


    /**
     * Test getting the request component name from the event.
     */
    public void testGetRequestComponentNameENUM1ComponentENUM2ReqCompTrue() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(),
                true);

        // Test.
        String name = event.getRequestComponentName();
        // The request component name is returned as the exact second constructor argument.
        assertEquals("getRequestComponentName of valid object", TestEnum.ENUM2.name(), name);
    }


    ////////////////////////////////////////////////////////////////


    /**
     * Test getting the successful boolean from the event.
     */
    public void testIsSuccessfulDefaultObj() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();

        // Test.
        assertFalse("isSuccessful of default object", event.isSuccessful());
    }


    /**
     * Test getting the successful boolean from the event.
     */
    public void testIsSuccessfulENUM1ComponentENUM2ReqCompTrue() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(),
                true);

        // Test.
        assertTrue("isSuccessful of valid object", event.isSuccessful());
    }


    /**
     * Test getting the successful boolean from the event.
     */
    public void testIsSuccessfulENUM1ComponentENUM2ReqCompFalse() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(),
                false);

        // Test.
        assertFalse("isSuccessful of valid object", event.isSuccessful());
    }


    ////////////////////////////////////////////////////////////////


    /**
     * Test getting the error code from the event.
     */
    public void testGetErrorCodeDefaultObj() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();

        // Test.
        assertEquals("getErrorCode of default object", 0, event.getErrorCode());
    }


    /**
     * Test getting the error code from the event.
     */
    public void testGetErrorCodeENUM1ComponentENUM2ReqCompTrue2Seq5Code() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(),
                true, 2L, 5);

        // Test.
        assertEquals("getErrorCode of default object", 5, event.getErrorCode());
    }


    ////////////////////////////////////////////////////////////////


    /**
     * Test getting the error description from the event.
     */
    public void testGetErrorDescriptionDefaultObj() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();

        // Test.
        assertEquals("getErrorDescription of default object", "", event.getErrorDescription());
    }


    /**
     * Test getting the error description from the event.
     */
    public void testGetErrorDescriptionENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc() throws Exception {

        // Initialize.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(),
                true, 2L, 5, "err");

        // Test.
        assertEquals("getErrorDescription of default object", "err", event.getErrorDescription());
    }


    ////////////////////////////////////////////////////////////////


    /**
     * Test the to string method.
     */
    public void testToStringDefault() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        // The expected text shows the nesting: each class wraps its parent's toString output in
        // Name{...}. On a default event component and requesterComponent print as 'null' inside
        // quotes, while errorDescription prints as '' because it defaults to the empty string. A
        // change to field order, quoting or separators in any of the three toString methods breaks
        // this exact comparison.
        assertEquals("toString - default constructor", "MelbevikConfirmationEvent{MelbevikEvent{AbstractByteStreamable{isModifiable=true},component='null',sequence=0},requesterComponent='null',isSuccessful=false,errorCode=0,errorDescription=''}", event.toString());
    }


    /**
     * Test the to string method.
     */
    public void testToStringENUM1Component123Sequence() throws Exception {

        // Test valid constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true, 2L,
                5, "err");
        // The same nested layout for a built event: isModifiable=false, the sequence printed as 2
        // with no suffix, and the success flag as true.
        assertEquals("toString - valid constructor", "MelbevikConfirmationEvent{MelbevikEvent{AbstractByteStreamable{isModifiable=false},component='ENUM1',sequence=2},requesterComponent='ENUM2',isSuccessful=true,errorCode=5,errorDescription='err'}", event.toString());
    }


    ////////////////////////////////////////////////////////////////


    /**
     * Test converting to bytes.
     */
    public void testToBytesDefaultObj() throws Exception {

        // Default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        try {
            // Encoding a default event, whose names are still null, is refused with
            // SplkIllegalStateException instead of producing a buffer.
            event.toBytes();
            fail("toBytes - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting to bytes.
     */
    public void testToBytesValidNameDefaultObj() throws Exception {

        // Default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        try {
            // The named overload behaves the same on a default event; passing a name does not let
            // the encoding go ahead.
            event.toBytes("testToBytesListValidNameDefaultObj");
            fail("toBytes(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting to bytes.
     */
    public void testToBytesENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc() throws Exception {

        // Create the event.
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                2L, 5, "err");

        // Valid constructor.
        try {
            // Encodes the whole event into one buffer. The reads below start without flip, so the
            // returned buffer must already be positioned at its first byte with its limit at the
            // end of the data.
            buffer = event.toBytes();
        } catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }

        // Validate the buffer.
        assertNotNull("toBytes - valid constructor - buffer.", buffer);
        // Fields must be read back in write order: component string, long sequence,
        // request-component string, boolean byte, int error code, description string. Reading in
        // any other order would take bytes from the wrong field.
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes - valid constructor - component", "ENUM1", component);
        assertEquals("toBytes - valid constructor - sequence", 2L, buffer.getLong());
        assertEquals("toBytes - valid constructor - request component", "ENUM2",
                BufferUtils.getInstance().getString(buffer));
        // The success flag takes a single byte, turned back into a boolean by byteToBoolean.
        assertTrue("toBytes - valid constructor - isSuccessful", BufferUtils.byteToBoolean(buffer.get()));
        assertEquals("toBytes - valid constructor - error code", 5, buffer.getInt());
        // The description is the last field. Reading the fields back in this order works only if
        // the encoder writes nothing between them.
        assertEquals("toBytes - valid constructor - error description", "err", BufferUtils.getInstance().getString(buffer));
    }


    /**
     * Test converting to bytes.
     */
    public void testToBytesValidNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc() throws Exception {

        // Create the event.
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                2L, 5, "err");

        // Valid constructor.
        try {
            // Passing a name gives the same bytes as the unnamed overload, as the identical
            // read-back shows; the name is not written ahead of the fields.
            buffer = event.toBytes("testToBytesValidNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc");
        } catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }

        // Validate the buffer.
        assertNotNull("toBytes(\"testToBytesValidNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc\") - valid constructor - buffer.", buffer);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(\"testToBytesValidNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc\") - valid constructor - component",
                "ENUM1", component);
        assertEquals("toBytes(\"testToBytesValidNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc\") - valid constructor - " +
                "sequence", 2L, buffer.getLong());
        assertEquals("toBytes(\"testToBytesValidNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc\") - valid constructor - " +
                "request component", "ENUM2", BufferUtils.getInstance().getString(buffer));
        assertTrue("toBytes(\"testToBytesValidNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc\") - valid constructor - " +
                "isSuccessful", BufferUtils.byteToBoolean(buffer.get()));
        assertEquals("toBytes(\"testToBytesValidNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc\") - " +
                "valid constructor - error code", 5, buffer.getInt());
        assertEquals("toBytes(\"testToBytesValidNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc\") - " +
                "valid constructor - error description", "err", BufferUtils.getInstance().getString(buffer));
    }


    /**
     * Test converting to bytes.
     */
    public void testToBytesNullNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc() throws Exception {

        // Create the event.
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                2L, 5, "err");

        // Valid constructor.
        try {
            // A null name is accepted by toBytes and leaves the layout unchanged.
            buffer = event.toBytes(null);
        } catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }

        // Validate the buffer.
        assertNotNull("toBytes(null) - valid constructor - buffer.", buffer);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(null) - valid constructor - component", "ENUM1", component);
        assertEquals("toBytes(null) - valid constructor - sequence", 2L, buffer.getLong());
        assertEquals("toBytes(null) - valid constructor - request component", "ENUM2",
                BufferUtils.getInstance().getString(buffer));
        assertTrue("toBytes(null) - valid constructor - isSuccessful", BufferUtils.byteToBoolean(buffer.get()));
        assertEquals("toBytes(null) - valid constructor - error code", 5, buffer.getInt());
        assertEquals("toBytes(null) - valid constructor - error description", "err", BufferUtils.getInstance().getString(buffer));
    }


    /**
     * Test converting to bytes.
     */
    public void testToBytesEmptyNameENUM1ComponentENUM2ReqCompTrue2Seq5CodeValidDesc() throws Exception {

        // Create the event.
        ByteBuffer buffer = null;
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                2L, 5, "err");

        // Valid constructor.
        try {
            // An empty name is accepted as well, so null, empty and any other name all yield the
            // same field sequence.
            buffer = event.toBytes("");
        } catch (SplkIllegalStateException e) {
            fail("toBytes - valid constructor.");
        }

        // Validate the buffer.
        assertNotNull("toBytes(\"\") - valid constructor - buffer.", buffer);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytes(\"\") - valid constructor - component", "ENUM1", component);
        assertEquals("toBytes(\"\") - valid constructor - sequence", 2L, buffer.getLong());
        assertEquals("toBytes(\"\") - valid constructor - request component", "ENUM2",
                BufferUtils.getInstance().getString(buffer));
        assertTrue("toBytes(\"\") - valid constructor - isSuccessful", BufferUtils.byteToBoolean(buffer.get()));
        assertEquals("toBytes(\"\") - valid constructor - error code", 5, buffer.getInt());
        assertEquals("toBytes(\"\") - valid constructor - error description", "err", BufferUtils.getInstance().getString(buffer));
    }


    ////////////////////////////////////////////////////////////////


    /**
     * Test converting to a byte buffer list.
     */
    public void testToBytesListDefaultObj() throws Exception {

        // Default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        try {
            // toBytesList refuses a default event the same way toBytes does, with
            // SplkIllegalStateException.
            event.toBytesList();
            fail("toBytesList - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting to a byte buffer list.
     */
    public void testToBytesListValidNameDefaultObj() throws Exception {

        // Default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        try {
            // Adding a name does not change that refusal.
            event.toBytesList("testToBytesListValidNameDefaultObj");
            fail("toBytesList(\"testToBytesListValidNameDefaultObj\") - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting to a byte buffer list.
     */
    public void testToBytesListENUM1ComponentENUM2ReqCompTrue123Seq5CodeValidDesc() throws Exception {

        // Create the event.
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");

        // Valid constructor.
        try {
            // Splits the encoding into one buffer per class level instead of one combined buffer.
            buffers = event.toBytesList();
        } catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }
        assertNotNull("toBytesList - valid constructor - list.", buffers);
        // Exactly two buffers: the first carries the base fields, the second the confirmation
        // fields. A change to either class's fields has to keep this split or these checks break.
        assertEquals("toBytesList - valid constructor - list size", 2, buffers.size());

        // Validate the first buffer.
        ByteBuffer buffer = buffers.get(0);
        // Buffer 0 holds only the component and sequence, here ENUM1 and 123; each buffer is read
        // from position 0, so each comes back ready to read.
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList - valid constructor - component", "ENUM1", component);
        assertEquals("toBytesList - valid constructor - sequence", 123L, buffer.getLong());

        // Validate the second buffer.
        buffer = buffers.get(1);
        // Buffer 1 starts directly with the request-component string, so no base data is repeated
        // there; its fields follow the same order as the tail of the single-buffer encoding.
        assertEquals("toBytes - valid constructor - request component", "ENUM2",
                BufferUtils.getInstance().getString(buffer));
        assertTrue("toBytes - valid constructor - isSuccessful", BufferUtils.byteToBoolean(buffer.get()));
        assertEquals("toBytes - valid constructor - error code", 5, buffer.getInt());
        assertEquals("toBytes - valid constructor - error description", "err", BufferUtils.getInstance().getString(buffer));
    }


    /**
     * Test converting to a byte buffer list.
     */
    public void testToBytesListValidNameENUM1ComponentENUM2ReqCompTrue123Seq5CodeValidDesc() throws Exception {

        // Create the event.
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");

        // Valid constructor.
        try {
            // With a name the split and contents are unchanged.
            buffers = event.toBytesList("testToBytesListValidNameENUM1ComponentENUM2ReqCompTrue123Seq5CodeValidDesc");
        } catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }
        assertNotNull("toBytesList(valid name) - valid constructor - list.", buffers);
        assertEquals("toBytesList(valid name) - valid constructor - list size", 2, buffers.size());

        // Validate the first buffer.
        ByteBuffer buffer = buffers.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(valid name) - valid constructor - component", "ENUM1", component);
        assertEquals("toBytesList(valid name) - valid constructor - sequence", 123L, buffer.getLong());

        // Validate the second buffer.
        buffer = buffers.get(1);
        assertEquals("toBytes(valid name) - valid constructor - request component", "ENUM2",
                BufferUtils.getInstance().getString(buffer));
        assertTrue("toBytes(valid name) - valid constructor - isSuccessful", BufferUtils.byteToBoolean(buffer.get()));
        assertEquals("toBytes(valid name) - valid constructor - error code", 5, buffer.getInt());
        assertEquals("toBytes(valid name) - valid constructor - error description", "err", BufferUtils.getInstance().getString(buffer));
    }


    /**
     * Test converting to a byte buffer list.
     */
    public void testToBytesListNullNameENUM1ComponentENUM2ReqCompTrue123Seq5CodeValidDesc() throws Exception {

        // Create the event.
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");

        // Valid constructor.
        try {
            // A null name is accepted and gives the same two buffers.
            buffers = event.toBytesList(null);
        } catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }
        assertNotNull("toBytesList(null) - valid constructor - list.", buffers);
        assertEquals("toBytesList(null) - valid constructor - list size", 2, buffers.size());

        // Validate the first buffer.
        ByteBuffer buffer = buffers.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(null) - valid constructor - component", "ENUM1", component);
        assertEquals("toBytesList(null) - valid constructor - sequence", 123L, buffer.getLong());

        // Validate the second buffer.
        buffer = buffers.get(1);
        assertEquals("toBytes(null) - valid constructor - request component", "ENUM2",
                BufferUtils.getInstance().getString(buffer));
        assertTrue("toBytes(null) - valid constructor - isSuccessful", BufferUtils.byteToBoolean(buffer.get()));
        assertEquals("toBytes(null) - valid constructor - error code", 5, buffer.getInt());
        assertEquals("toBytes(null) - valid constructor - error description", "err", BufferUtils.getInstance().getString(buffer));
    }


    /**
     * Test converting to a byte buffer list.
     */
    public void testToBytesListEmptyNameENUM1ComponentENUM2ReqCompTrue123Seq5CodeValidDesc() throws Exception {

        // Create the event.
        List<ByteBuffer> buffers = null;
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");

        // Valid constructor.
        try {
            // An empty name is accepted as well and gives the same two buffers.
            buffers = event.toBytesList("");
        } catch (SplkIllegalStateException e) {
            fail("toBytesList - valid constructor.");
        }
        assertNotNull("toBytesList(empty name) - valid constructor - list.", buffers);
        assertEquals("toBytesList(empty name) - valid constructor - list size", 2, buffers.size());

        // Validate the first buffer.
        ByteBuffer buffer = buffers.get(0);
        String component = BufferUtils.getInstance().getString(buffer);
        assertEquals("toBytesList(empty name) - valid constructor - component", "ENUM1", component);
        assertEquals("toBytesList(empty name) - valid constructor - sequence", 123L, buffer.getLong());

        // Validate the second buffer.
        buffer = buffers.get(1);
        assertEquals("toBytes(empty name) - valid constructor - request component", "ENUM2",
                BufferUtils.getInstance().getString(buffer));
        assertTrue("toBytes(empty name) - valid constructor - isSuccessful", BufferUtils.byteToBoolean(buffer.get()));
        assertEquals("toBytes(empty name) - valid constructor - error code", 5, buffer.getInt());
        assertEquals("toBytes(empty name) - valid constructor - error description", "err", BufferUtils.getInstance().getString(buffer));
    }


    ////////////////////////////////////////////////////////////////


    /**
     * Test converting from bytes.
     */
    public void testFromBytesNullValidConstructor() throws Exception {

        // Test valid constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");
        try {
            // A built, unmodifiable event rejects fromBytes with SplkIllegalStateException even
            // for a null buffer, where a default event reports SplkInvalidPacketException; so the
            // state check comes first.
            event.fromBytes(null);
            fail("fromBytes - valid constructor, null buffer.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytes0SizeBufferValidConstructor() throws Exception {

        // Test valid constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");
        // A zero-capacity buffer has no bytes remaining, yet the built event still reports the
        // state error rather than a packet error.
        ByteBuffer buffer = ByteBuffer.allocate(0);
        try {
            event.fromBytes(buffer);
            fail("fromBytes - valid constructor, 0 size buffer.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesEmptyComponent2SequenceBufferValidConstructor() throws Exception {

        // Test valid constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");
        // Even a fully valid encoding is refused, so the refusal depends on the event's state and
        // not on the buffer's contents. createByteBuffer writes its arguments in the order given.
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM3", new Long(2L), "ENUM4", Boolean.TRUE,
                2, "test");

        // Test fromBytes.
        try {
            event.fromBytes(buffer);
            fail("fromBytes - valid constructor, valid buffer.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesNullDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        try {
            // On a modifiable default event a null buffer is reported as
            // SplkInvalidPacketException, the packet-level error, not the state error.
            event.fromBytes(null);
            fail("fromBytes - default constructor, null buffer.");
        } catch (SplkInvalidPacketException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytes0SizeBufferDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        ByteBuffer buffer = ByteBuffer.allocate(0);
        try {
            // Zero bytes cannot hold even the first string's length, so decoding fails as an
            // invalid packet.
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, 0 size buffer.");
        } catch (SplkInvalidPacketException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytes2SizeBufferDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        // Two bytes are fewer than the four-byte int length prefix used in the test below, so
        // reading the component string cannot complete.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        // flip sets the limit to the two written bytes and the position back to 0; without it the
        // buffer would show no bytes remaining and would repeat the empty case.
        buffer.flip();
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, 2 size buffer.");
        } catch (SplkInvalidPacketException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesDEFAULT_MAX_STRING_SIZEPlus1SizeBufferDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        // Four bytes hold only an int length prefix for the first string, with no characters after
        // it.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // String length one past the default maximum string size.
        buffer.putInt(65536);
        // flip makes the four written bytes readable from position 0.
        buffer.flip();
        try {
            // A declared string length above the allowed maximum must surface as
            // SplkInvalidPacketException, the same type used for short buffers.
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, DEFAULT_MAX_STRING_SIZE+1 size buffer.");
        } catch (SplkInvalidPacketException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesEmptyComponent2SequenceENUM2ReqCompTrue3CodeValidDescBufferDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();
        // Encodes an empty component name. Decoding accepts it, though the constructors reject an
        // empty component, so fromBytes applies looser rules than construction.
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("", new Long(2), "ENUM2", Boolean.TRUE,
                3, "test");

        // Test fromBytes.
        try {
            // fromBytes fills every field of the default event from the buffer in encoding order.
            event.fromBytes(buffer);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer.");
        }
        // The empty name is stored as read and not turned into null.
        assertEquals("fromBytes - valid buffer - component", "", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - req component", "ENUM2", event.getRequestComponentName());
        assertTrue("fromBytes - valid buffer - successful", event.isSuccessful());
        assertEquals("fromBytes - valid buffer - error code", 3, event.getErrorCode());
        assertEquals("fromBytes - valid buffer - error description", "test", event.getErrorDescription());
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesENUM1Component2SequenceENUM2ReqCompTrue3CodeValidDescBufferDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2), "ENUM2", Boolean.TRUE,
                3, "test");

        // Test fromBytes.
        try {
            // Same decode with a non-empty component; all six fields must match what was written.
            event.fromBytes(buffer);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer.");
        }
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - req component", "ENUM2", event.getRequestComponentName());
        assertTrue("fromBytes - valid buffer - successful", event.isSuccessful());
        assertEquals("fromBytes - valid buffer - error code", 3, event.getErrorCode());
        assertEquals("fromBytes - valid buffer - error description", "test", event.getErrorDescription());
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesENUM1Component123IntSequenceENUM2ReqCompTrue3CodeTrueBufferDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        // The sequence is written as an Integer, four bytes, where the decoder reads an eight-byte
        // long. That read takes the int plus the next string's length prefix, so every later read
        // is out of place; the decode must end in SplkInvalidPacketException.
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Integer(123), "ENUM2",
                Boolean.TRUE, 3, "test");

        // Test fromBytes.
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, underflow buffer.");
        } catch (SplkInvalidPacketException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesInvalidInt() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        // A boolean sits where the int error code belongs and no description follows, so after the
        // success byte too few bytes remain for a four-byte int. The test expects
        // SplkIllegalArgumentException here, not SplkInvalidPacketException.
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2L), "ENUM2", Boolean.TRUE,
                Boolean.TRUE);

        // Test fromBytes.
        try {
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, invalid int.");
        } catch (SplkIllegalArgumentException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesENUM1Component2SequenceENUM2ReqCompTrue3CodeValidDescBufferTwiceDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2), "ENUM2", Boolean.TRUE,
                3, "test");

        // Test fromBytes.
        try {
            // The first decode of a default event succeeds and fills all fields.
            event.fromBytes(buffer);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes - default constructor, valid buffer - first time.");
        }
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - req component", "ENUM2", event.getRequestComponentName());
        assertTrue("fromBytes - valid buffer - successful", event.isSuccessful());
        assertEquals("fromBytes - valid buffer - error code", 3, event.getErrorCode());
        assertEquals("fromBytes - valid buffer - error description", "test", event.getErrorDescription());

        // rewind returns the position to 0 and keeps the limit, so the same complete bytes are
        // offered again and any failure comes from the event, not from a used-up buffer.
        buffer.rewind();
        try {
            // After one successful decode the event refuses another with
            // SplkIllegalStateException, the same error a built event gives, so a decoded event
            // cannot be overwritten in place.
            event.fromBytes(buffer);
            fail("fromBytes - default constructor, valid buffer - second time.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesNullNameENUM1Component2SequenceENUM2ReqCompTrue3CodeValidDescBufferDefaultConstructor()
            throws Exception {

        // Test default constructor.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2), "ENUM2", Boolean.TRUE,
                3, "test");

        // Test fromBytes.
        try {
            // The two-argument fromBytes also takes a name; null is accepted and the fields decode
            // just as with the one-argument form.
            event.fromBytes(buffer, null);
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes null name - default constructor, valid buffer.");
        }
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - req component", "ENUM2", event.getRequestComponentName());
        assertTrue("fromBytes - valid buffer - successful", event.isSuccessful());
        assertEquals("fromBytes - valid buffer - error code", 3, event.getErrorCode());
        assertEquals("fromBytes - valid buffer - error description", "test", event.getErrorDescription());
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesEmptyNameENUM1Component2SequenceENUM2ReqCompTrue3CodeValidDescBufferDefaultConstructor()
            throws Exception {

        // Test default constructor.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2), "ENUM2", Boolean.TRUE,
                3, "test");

        // Test fromBytes.
        try {
            // An empty name is accepted too and does not change the decoded values.
            event.fromBytes(buffer, "");
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes empty name - default constructor, valid buffer.");
        }
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - req component", "ENUM2", event.getRequestComponentName());
        assertTrue("fromBytes - valid buffer - successful", event.isSuccessful());
        assertEquals("fromBytes - valid buffer - error code", 3, event.getErrorCode());
        assertEquals("fromBytes - valid buffer - error description", "test", event.getErrorDescription());
    }


    /**
     * Test converting from bytes.
     */
    public void testFromBytesValidNameENUM1Component2SequenceENUM2ReqCompTrue3CodeValidDescBufferDefaultConstructor()
            throws Exception {

        // Test default constructor.
        MelbevikConfirmationEvent event = new MelbevikConfirmationEvent();
        ByteBuffer buffer = BufferUtils.getInstance().createByteBuffer("ENUM1", new Long(2), "ENUM2", Boolean.TRUE,
                3, "test");

        // Test fromBytes.
        try {
            // The name string does not affect decoding; all six fields still match the buffer.
            event.fromBytes(buffer, "testFromBytesValidNameENUM1Component123SequenceBufferDefaultConstructor");
        } catch (SplkInvalidPacketException e) {
            fail("fromBytes valid name - default constructor, valid buffer.");
        }
        assertEquals("fromBytes - valid buffer - component", "ENUM1", event.getComponentName());
        assertEquals("fromBytes - valid buffer - sequence", 2L, event.getSequence());
        assertEquals("fromBytes - valid buffer - req component", "ENUM2", event.getRequestComponentName());
        assertTrue("fromBytes - valid buffer - successful", event.isSuccessful());
        assertEquals("fromBytes - valid buffer - error code", 3, event.getErrorCode());
        assertEquals("fromBytes - valid buffer - error description", "test", event.getErrorDescription());
    }


    /**
     * Test the getSize method.
     */
    public void testGetSizeDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        try {
            // getSize on a default event throws SplkIllegalStateException, in line with toBytes
            // refusing to encode it.
            event.getSize();
            fail("getSize - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test the getSize method.
     */
    public void testGetSizeNullNameDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        try {
            // A null name does not change that outcome.
            event.getSize(null);
            fail("getSize(null) - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test the getSize method.
     */
    public void testGetSizeEmptyNameDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        try {
            // Nor does an empty name.
            event.getSize("");
            fail("getSize(\"\") - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test the getSize method.
     */
    public void testGetSizeValidNameDefaultConstructor() throws Exception {

        // Test default constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent();
        try {
            // Nor does a real name; every getSize overload needs a fully built event.
            event.getSize("testGetSizeValidNameDefaultConstructor");
            fail("getSize(\"testGetSizeValidNameDefaultConstructor\") - default constructor.");
        } catch (SplkIllegalStateException e) {
            // Intentional blank.
        }
    }


    /**
     * Test the getSize method.
     */
    public void testGetSizeValidConstructor() throws Exception {

        // Test valid constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");
        // Initialised for definite assignment, since the assignment happens inside the try.
        int size = 0;
        try {
            // For a built event getSize returns the byte count of the encoding.
            size = event.getSize();
        } catch (SplkIllegalStateException e) {
            fail("getSize - valid constructor.");
        }
        // 38 matches the layout if each string takes a four-byte length plus one byte per
        // character. ENUM1 is 4 + 5 = 9, the long sequence adds 8 (17), ENUM2 adds 9 (26), the
        // success byte 1 (27), the int code 4 (31), and err 4 + 3 = 7 (38). The sequence value 123
        // does not change this, as putLong always writes eight bytes.
        assertEquals("getSize - valid constructor - size", 38, size);
    }


    /**
     * Test the getSize method.
     */
    public void testGetSizeNullNameValidConstructor() throws Exception {

        // Test valid constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");
        int size = 0;
        try {
            size = event.getSize(null);
        } catch (SplkIllegalStateException e) {
            fail("getSize(null) - valid constructor.");
        }
        // A null name gives the same 38 bytes, so the name does not count toward the size.
        assertEquals("getSize(null) - valid constructor - size", 38, size);
    }


    /**
     * Test the getSize method.
     */
    public void testGetSizeEmptyNameValidConstructor() throws Exception {

        // Test valid constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");
        int size = 0;
        try {
            size = event.getSize("");
        } catch (SplkIllegalStateException e) {
            fail("getSize(\"\") - valid constructor.");
        }
        // An empty name also gives 38.
        assertEquals("getSize(\"\") - valid constructor - size", 38, size);
    }


    /**
     * Test the getSize method.
     */
    public void testGetSizeValidNameValidConstructor() throws Exception {

        // Test valid constructor.
        MelbevikEvent event = new MelbevikConfirmationEvent(TestEnum.ENUM1.name(), TestEnum.ENUM2.name(), true,
                123L, 5, "err");
        int size = 0;
        try {
            size = event.getSize("testGetSizeValidNameValidConstructor");
        } catch (SplkIllegalStateException e) {
            fail("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor.");
        }
        // A real name gives 38 as well, matching the finding in the toBytes tests that the name is
        // not encoded ahead of the fields.
        assertEquals("getSize(\"testGetSizeValidNameValidConstructor\") - valid constructor - size", 38, size);
    }


    ////////////////////////////////////////////////////////////////
}
