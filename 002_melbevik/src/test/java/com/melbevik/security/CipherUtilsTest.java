/*
 * Exercises the shared CipherUtils instance with JUnit 3: key and IV generation, key parsing,
 * building algorithm strings, each configuration getter and setter, encryption and decryption of
 * bytes, strings, ints, streams and files, and hashing. Most tests get the instance through
 * getInstance and call resetCipherToDefaults, so AES/CBC/PKCS5Padding, strength 128, HexEncoding
 * and UTF-8 are in force. Each test then goes from invalid arguments, which must raise
 * SplkIllegalArgumentException, to valid ones. Decryption tests first encrypt with the same key,
 * IV and algorithm string, then check that the plain text comes back. Setters persist on the
 * shared instance, so a test that changes a setting without resetting changes what later getters
 * read.
 */
package com.melbevik.security;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.EncodingUtils;
import com.melbevik.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.Key;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * 
 * This class is Junit test class for CipherUtils.
 * 
 */
public class CipherUtilsTest extends TestCase {
    // default symmetric IV of the cipher
    private static final String DEFAULT_IV = "3AD23F89806B09AF95C6DD66DB88ACC9";

    /**
     * Setup test environment.
     */
    static {
        // Runs once when the class is loaded, before any test method executes. Whatever
        // SetupTestEnvironment prepares is therefore in place before the tests call
        // getTestDirectory for the stream, file and hash files, and before testCrossLanguage calls
        // isManualTestEnabled.
        SetupTestEnvironment.setup();
    }

    /**
     * Create Junit test suite.
     * 
     * @return the suite
     */
    public static Test suite() {
        // TestSuite(Class) builds one test object for each public void method whose name starts
        // with test, through the String constructor below. A new case needs only a new
        // testSomething method; nothing has to be registered here.
        return new TestSuite(CipherUtilsTest.class);
    }

    /**
     * Test driver entry point.
     * 
     * @param args
     *            input arguments
     */
    public static void main(String[] args) {
        // run all tests
        TestRunner.run(CipherUtilsTest.class);
        suite();
    }

    /**
     * Constructor.
     * 
     * @param name
     *            name of the test class.
     */
    public CipherUtilsTest(String name) {
        // JUnit keeps the name and later runs the method of that name by reflection. The
        // constructor must stay public with this signature, or TestSuite(Class) cannot create the
        // test objects.
        super(name);
    }

    /**
     * Test generateInitializationVector().
     * 
     * @throws Exception
     */
    public void testGenerateInitializationVector() throws Exception {
        byte[] iv = null;
        // Lengths of zero and below are not rejected. Both -1 and 0 fall back to a 16-byte vector,
        // the same size the no-argument form returns and the AES block size that CBC needs for its
        // IV.
        iv = CipherUtils.generateInitializationVector(-1);
        assertEquals("CipherUtilsTest: generateInitializationVector -1 length",
                16, iv.length);

        iv = CipherUtils.generateInitializationVector(0);
        assertEquals("CipherUtilsTest: generateInitializationVector 0 length",
                16, iv.length);

        // A positive length is used as given, so 1 yields a single byte. The method does not round
        // up to a block size, so a caller asking for an odd size gets exactly that size.
        iv = CipherUtils.generateInitializationVector(1);
        assertEquals("CipherUtilsTest: generateInitializationVector 1 length",
                1, iv.length);

        // Every other test that needs an IV as bytes uses this no-argument form and gets 16 bytes,
        // which toHexString renders as 32 characters.
        iv = CipherUtils.generateInitializationVector();
        assertEquals("CipherUtilsTest: generateInitializationVector no arg", 16,
                iv.length);
    }

    /**
     * Test generateKey().
     * 
     * @throws Exception
     */
    public void testGenerateKey() throws Exception {
        // The flag is cleared before each case, so each assertion reflects only its own call. The
        // key variable keeps the last result that was assigned.
        boolean thrownException = false;
        Key key = null;

        // null algorithm
        try {
            // A null algorithm name must surface as SplkIllegalArgumentException. Any other
            // exception type would escape the catch and end the test with an error instead of a
            // failed assertion, and the same holds for every try block in this class.
            key = CipherUtils.generateKey(null, 128);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testGenerateKey null algorithm", true,
                thrownException);

        // empty algorithm
        thrownException = false;
        try {
            // An empty algorithm name is rejected in the same way as null, before the strength is
            // looked at.
            key = CipherUtils.generateKey("", 128);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testGenerateKey empty string algorithm",
                true, thrownException);

        // -1 strength
        thrownException = false;
        try {
            // Even with a real algorithm name, strength is checked. Both -1 and 0 bits count as
            // invalid, which matches the rule setSymetricStrength applies further down.
            key = CipherUtils.generateKey("DES", -1);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testGenerateKey -1 strength", true,
                thrownException);

        // 0 strength
        thrownException = false;
        try {
            key = CipherUtils.generateKey("DES", 0);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testGenerateKey 0 strength", true,
                thrownException);

        // valid arguments
        thrownException = false;
        try {
            // 128 bits is the size resetCipherToDefaults sets, so this is the same kind of key the
            // encryption tests derive from getSymetricStrength. Its encoded form is 16 bytes.
            key = CipherUtils.generateKey("AES", 128);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testGenerateKey valid arg - no throw",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: testGenerateKey valid arg - key is not null",
                true, null != key);

        // valid arguments
        thrownException = false;
        try {
            // A 256-bit request is also accepted. Both valid cases only check that no argument
            // error was raised and that a key object is held afterwards.
            key = CipherUtils.generateKey("AES", 256);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testGenerateKey valid arg - no throw",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: testGenerateKey valid arg - key is not null",
                true, null != key);

    }

    /**
     * Test toKey().
     * 
     * @throws Exception
     */
    public void testToKey() throws Exception {
        // toKey turns a text form of key bytes back into a Key object for the named algorithm. The
        // cases check the text, then the algorithm name, then the optional encoding name.
        boolean thrownException = false;
        Key key = null;
        Key secretKey = null;
        String buffer = null;

        // null buffer
        try {
            // The buffer is text, so a null or empty buffer is rejected before there is anything
            // to parse.
            key = CipherUtils.toKey(null, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testToKey null buffer", true,
                thrownException);

        // empty buffer
        thrownException = false;
        try {
            key = CipherUtils.toKey("", "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testToKey empty buffer", true,
                thrownException);

        // null algorithm
        thrownException = false;
        try {
            // A non-empty buffer is not enough: null and empty algorithm names are rejected as
            // they are by generateKey.
            key = CipherUtils.toKey("123", null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testToKey null algorithm", true,
                thrownException);

        // empty algorithm
        thrownException = false;
        try {
            key = CipherUtils.toKey("123", "");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testToKey empty algorithm", true,
                thrownException);

        // valid buffer and algorithm
        // generate a key and get a hex string representation
        thrownException = false;
        // A 128-bit AES key encodes to 16 bytes, which toHexString turns into 32 hex characters.
        // Parsing that string back must yield a Key equal to the original, so hex is the format
        // toKey reads when no encoding is named.
        secretKey = CipherUtils.generateKey("AES", 128);
        buffer = EncodingUtils.toHexString(secretKey.getEncoded());
        try {
            key = CipherUtils.toKey(buffer, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: testToKey valid buffer and algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: testToKey valid buffer and algorithm - key",
                secretKey, key);

        // valid buffer, algorithm and null string encoding
        thrownException = false;
        try {
            // With the three-argument form, a null encoding name is accepted, and the hex buffer
            // still parses to the same key. Null therefore behaves like hex here.
            key = CipherUtils.toKey(buffer, "AES", null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: testToKey valid buffer, algorithm and null string encoding",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: testToKey valid buffer, algorithm and null string encoding - key",
                secretKey, key);

        // valid buffer, algorithm and empty string encoding
        thrownException = false;
        try {
            // An empty encoding name is tolerated in the same way and still yields the original
            // key from the hex text.
            key = CipherUtils.toKey(buffer, "AES", "");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: testToKey valid buffer, algorithm and empty string encoding",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: testToKey valid buffer, algorithm and empty string encoding - key",
                secretKey, key);

        // valid buffer, algorithm and invalid string encoding
        thrownException = false;
        try {
            // Unlike setStringEncoding, which rejects junk, toKey accepts an unknown encoding name
            // and still parses the buffer as hex. A mistyped name here therefore goes unnoticed as
            // long as the text is hex.
            key = CipherUtils.toKey(buffer, "AES", "junk");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: testToKey valid buffer, algorithm and invalid string encoding",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: testToKey valid buffer, algorithm and invalid string encoding - key",
                secretKey, key);

        // valid hex buffer, algorithm and DELIMITERED_ENCODING string encoding
        // wrong key buffer with de-limeted encoding
        thrownException = false;
        try {
            // Naming the delimited encoding makes the parser expect delimited text, so the
            // 32-character hex string is rejected. The encoding argument must match the way the
            // string was produced.
            key = CipherUtils.toKey(buffer, "AES",
                    "DelimiteredEncoding");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: testToKey valid hex buffer, algorithm and DELIMITERED_ENCODING string encoding",
                true, thrownException);

        // correct delimited encoding
        buffer = EncodingUtils.toDelimString(secretKey.getEncoded());
        // The buffer now comes from toDelimString over the same key bytes, so parsing with the
        // delimited encoding succeeds and yields a key equal to secretKey.
        thrownException = false;
        try {
            key = CipherUtils.toKey(buffer, "AES",
                    "DelimiteredEncoding");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: testToKey valid delim buffer, algorithm and DELIMITERED_ENCODING string encoding",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: testToKey valid delim buffer, algorithm and DELIMITERED_ENCODING string encoding - key",
                secretKey, key);
    }

    /**
     * Test formSymetricAlgorithmString().
     * 
     * @throws Exception
     */
    public void testFormSymetricAlgorithmString() throws Exception {
        // All cases before the last one use the static three-argument form and pass every part
        // explicitly. The instance is used only for the no-argument form at the end.
        CipherUtils cipher = CipherUtils.getInstance();

        String value = null;

        // null algorithm, null mode, null padding
        value = CipherUtils.formSymetricAlgorithmString(null, null, null);
        // A null algorithm yields null. The cases below show the same result whatever mode and
        // padding are passed, so there is no string to attach the other parts to.
        assertEquals(
                "CipherUtilsTest: formSymetricAlgorithmString null algorithm, null mode, null padding",
                null, value);

        // empty string algorithm, null mode, null padding
        value = CipherUtils.formSymetricAlgorithmString("", null, null);
        // An empty algorithm is not treated like null. With no mode or padding it comes back
        // unchanged as the empty string.
        assertEquals(
                "CipherUtilsTest: formSymetricAlgorithmString empty string algorithm, null mode, null padding",
                "", value);

        // null algorithm, empty string mode, null padding
        value = CipherUtils.formSymetricAlgorithmString(null, "", null);
        assertEquals(
                "CipherUtilsTest: formSymetricAlgorithmString null algorithm, empty string mode, null padding",
                null, value);

        // null algorithm, null mode, empty string padding
        value = CipherUtils.formSymetricAlgorithmString(null, null, "");
        assertEquals(
                "CipherUtilsTest: formSymetricAlgorithmString null algorithm, null mode, empty string padding",
                null, value);

        // valid algorithm, null mode, null padding
        value = CipherUtils.formSymetricAlgorithmString("AES", null, null);
        // With only an algorithm, no separators are added: AES stays AES.
        assertEquals(
                "CipherUtilsTest: formSymetricAlgorithmString valid algorithm, null mode, null padding",
                "AES", value);

        // null algorithm, valid mode, null padding
        value = CipherUtils.formSymetricAlgorithmString(null, "CBC", null);
        assertEquals(
                "CipherUtilsTest: formSymetricAlgorithmString null algorithm, valid mode, null padding",
                null, value);

        // null algorithm, null mode, valid padding
        value = CipherUtils.formSymetricAlgorithmString(null, null,
                "PKCS5Padding");
        assertEquals(
                "CipherUtilsTest: formSymetricAlgorithmString null algorithm, null mode, valid padding",
                null, value);

        // valid algorithm, valid mode, null padding
        value = CipherUtils.formSymetricAlgorithmString("AES", "CBC", null);
        // Parts are joined with a slash, and a null padding is dropped together with its slash:
        // AES and CBC give AES/CBC.
        assertEquals(
                "CipherUtilsTest: formSymetricAlgorithmString valid algorithm, valid mode, null padding",
                "AES/CBC", value);

        // valid algorithm, valid mode, valid padding
        value = CipherUtils.formSymetricAlgorithmString("Blowfish", "CFB",
                "ISO10126Padding");
        // All three parts give algorithm/mode/padding, so Blowfish, CFB and ISO10126Padding give
        // Blowfish/CFB/ISO10126Padding. The test only checks the joined text; it never asks the
        // platform whether the combination exists.
        assertEquals(
                "CipherUtilsTest: formSymetricAlgorithmString valid algorithm, valid mode, valid padding",
                "Blowfish/CFB/ISO10126Padding", value);

        // member level function
        // reset the cipher to default value
        resetCipherToDefaults();
        // The member form joins the instance's current algorithm, mode and padding. After the
        // reset these are AES, CBC and PKCS5Padding. The expectation holds because getInstance
        // returns the same object that resetCipherToDefaults configured through its own
        // getInstance call.
        value = cipher.formSymetricAlgorithmString();
        assertEquals("CipherUtilsTest: formSymetricAlgorithmString no arg",
                "AES/CBC/PKCS5Padding", value);

    }

    /**
     * Test getSymetricAlgorithm() and setSymetricAlgorithm().
     * 
     * @throws Exception
     */
    public void testGetSetSymetricAlgorithm() throws Exception {
        // No reset runs first, so the AES default holds only if nothing earlier left a different
        // algorithm on the shared instance.
        CipherUtils cipher = CipherUtils.getInstance();
        boolean thrownException = false;

        String algorithm = cipher.getSymetricAlgorithm();
        assertEquals("CipherUtilsTest: getSymetricAlgorithm default", "AES",
                algorithm);

        // null algorithm
        try {
            // Null and empty names are rejected, both with SplkIllegalArgumentException.
            cipher.setSymetricAlgorithm(null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricAlgorithm null", true,
                thrownException);

        // empty algorithm
        thrownException = false;
        try {
            cipher.setSymetricAlgorithm("");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricAlgorithm empty", true,
                thrownException);

        // valid value
        thrownException = false;
        try {
            // DES is accepted and read back. After this test the shared instance holds DES until
            // something sets the algorithm again or calls resetCipherToDefaults.
            cipher.setSymetricAlgorithm("DES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricAlgorithm DES", false,
                thrownException);
        assertEquals("CipherUtilsTest: getSymetricAlgorithm DES", "DES",
                cipher.getSymetricAlgorithm());
    }

    /**
     * Test getSymetricMode() and setSymetricMode().
     * 
     * @throws Exception
     */
    public void testGetSetSymetricMode() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        // The default mode is CBC. Unlike the algorithm, the mode setter accepts null, the empty
        // string and any text, even the algorithm name DES below, and the getter returns each
        // value exactly as stored.
        String mode = cipher.getSymetricMode();
        assertEquals("CipherUtilsTest: getSymetricMode default", "CBC", mode);

        // null is valid
        cipher.setSymetricMode(null);
        assertEquals("CipherUtilsTest: getSymetricMode null", null,
                cipher.getSymetricMode());

        // empty string is valid
        cipher.setSymetricMode("");
        assertEquals("CipherUtilsTest: getSymetricMode empty string", "",
                cipher.getSymetricMode());

        // valid value
        cipher.setSymetricMode("DES");
        assertEquals("CipherUtilsTest: getSymetricMode DES", "DES",
                cipher.getSymetricMode());
    }

    /**
     * Test getSymetricPadding() and setSymetricPadding()..
     * 
     * @throws Exception
     */
    public void testGetSetSymetricPadding() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        // The default padding is PKCS5Padding. The padding setter follows the mode setter's rules:
        // null, empty and arbitrary text such as DES are stored and read back as given.
        String mode = cipher.getSymetricPadding();
        assertEquals("CipherUtilsTest: getSymetricPadding default",
                "PKCS5Padding", mode);

        // null is valid
        cipher.setSymetricPadding(null);
        assertEquals("CipherUtilsTest: getSymetricPadding null", null,
                cipher.getSymetricPadding());

        // empty string is valid
        cipher.setSymetricPadding("");
        assertEquals("CipherUtilsTest: getSymetricPadding empty string", "",
                cipher.getSymetricPadding());

        // valid value
        cipher.setSymetricPadding("DES");
        assertEquals("CipherUtilsTest: getSymetricPadding DES", "DES",
                cipher.getSymetricPadding());
    }

    /**
     * Test getSymetricStrength() and setSymetricStrength()..
     * 
     * @throws Exception
     */
    public void testGetSetSymetricStrength() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // The default strength is 128 bits. Values of -1 and 0 are rejected, while 10 is accepted
        // and read back. The cases exercised here are therefore about sign, not about which key
        // sizes an algorithm supports.
        int strength = cipher.getSymetricStrength();
        assertEquals("CipherUtilsTest: getSymetricStrength default", 128,
                strength);

        // -1 strength
        try {
            // A negative strength is rejected by the setter in the same way generateKey rejects
            // it.
            cipher.setSymetricStrength(-1);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricStrength -1", true,
                thrownException);

        // 0 strength
        thrownException = false;
        try {
            cipher.setSymetricStrength(0);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricStrength 0", true,
                thrownException);

        // valid strength
        thrownException = false;
        try {
            // After this call the shared instance keeps strength 10, because the test does not
            // reset it.
            cipher.setSymetricStrength(10);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricStrength 10", false,
                thrownException);
        assertEquals("CipherUtilsTest: getSymetricStrength 10", 10,
                cipher.getSymetricStrength());
    }

    /**
     * Test getSymetricPrepadLength() and setSymetricPrepadLength().
     * 
     * @throws Exception
     */
    public void testGetSetSymetricPrepadLength() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // The default prepad length is 3. Lengths of -1 and 0 are rejected, and 10 is stored and
        // read back.
        int length = cipher.getSymetricPrepadLength();
        assertEquals("CipherUtilsTest: getSymetricPrepadLength default", 3,
                length);

        // -1 length
        try {
            cipher.setSymetricPrepadLength(-1);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricPrepadLength -1", true,
                thrownException);

        // 0 length
        thrownException = false;
        try {
            cipher.setSymetricPrepadLength(0);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricPrepadLength 0", true,
                thrownException);

        // valid length
        thrownException = false;
        try {
            // The accepted value 10 stays on the shared instance after the test, until a reset
            // sets 3 again.
            cipher.setSymetricPrepadLength(10);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricPrepadLength 10", false,
                thrownException);
        assertEquals("CipherUtilsTest: getSymetricPrepadLength 10", 10,
                cipher.getSymetricPrepadLength());
    }

    /**
     * Test getSymetricIV() and setSymetricIV().
     * 
     * @throws Exception
     */
    public void testGetSetSymetricIV() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // The default is compared as text with DEFAULT_IV, so the getter returns the IV as an
        // encoded string, not as bytes.
        String iv = cipher.getSymetricIV();
        assertEquals("CipherUtilsTest: getSymetricIV default", DEFAULT_IV, iv);

        // null iv
        try {
            // Null and empty IV strings are both rejected.
            cipher.setSymetricIV(null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricIV null", true,
                thrownException);

        // empty iv
        thrownException = false;
        try {
            cipher.setSymetricIV("");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricIV empty", true,
                thrownException);

        // valid iv
        String newIv = EncodingUtils.toHexString(CipherUtils
                .generateInitializationVector());
        // The replacement is a fresh 16-byte vector in hex, 32 characters, which matches the
        // HexEncoding default. getSymetricIV must return the same string, and the instance keeps
        // this random IV until the next reset.
        thrownException = false;
        try {
            cipher.setSymetricIV(newIv);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setSymetricIV newIv", false,
                thrownException);
        assertEquals("CipherUtilsTest: getSymetricIV newIv", newIv,
                cipher.getSymetricIV());
    }

    /**
     * Test getStringEncoding() and setStringEncoding().
     * 
     * @throws Exception
     */
    public void testGetSetStringEncoding() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // The default string encoding is HexEncoding. The setter validates the name: null, empty
        // and junk are rejected, while DelimiteredEncoding and HexEncoding pass. This is stricter
        // than the encoding argument of toKey, which accepts all three invalid values.
        String encoding = cipher.getStringEncoding();
        assertEquals("CipherUtilsTest: getStringEncoding default",
                "HexEncoding", encoding);

        // null encoding
        try {
            cipher.setStringEncoding(null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setStringEncoding null", true,
                thrownException);

        // empty encoding
        thrownException = false;
        try {
            cipher.setStringEncoding("");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setStringEncoding empty", true,
                thrownException);

        // invalid value
        thrownException = false;
        try {
            // An unknown name is rejected here, even though the same text is tolerated by toKey.
            cipher.setStringEncoding("junk");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setStringEncoding junk", true,
                thrownException);

        // non-default valid value
        thrownException = false;
        try {
            // After this call, strings on the shared instance are read in the delimited format
            // until the encoding is set again.
            cipher.setStringEncoding("DelimiteredEncoding");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: setStringEncoding ICipherNames.DELIMITERED_ENCODING",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: getStringEncoding ICipherNames.DELIMITERED_ENCODING",
                "DelimiteredEncoding", cipher.getStringEncoding());

        // default value (HEX_ENCODING)
        thrownException = false;
        try {
            // Setting HexEncoding last returns the instance to the value read at the start, so hex
            // key strings parse as before even in a test that does not reset.
            cipher.setStringEncoding("HexEncoding");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: setStringEncoding ICipherNames.HEX_ENCODING",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: getStringEncoding ICipherNames.HEX_ENCODING",
                "HexEncoding", cipher.getStringEncoding());
    }

    /**
     * Test getDefaultCharset() and setDefaultCharset().
     * 
     * @throws Exception
     */
    public void testGetSetCharsetName() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // The default charset is UTF-8, and null is rejected. The valid case sets UTF-8 again, so
        // the final check shows only that the value set is the value read back.
        Charset charset = cipher.getDefaultCharset();
        assertEquals("CipherUtilsTest: getDefaultCharset default",
                Charset.forName("UTF-8"), charset);

        // null charset
        try {
            // A null charset must raise SplkIllegalArgumentException rather than be stored.
            cipher.setDefaultCharset(null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setDefaultCharset null", true,
                thrownException);

        // newCharset
        Charset newCharset = Charset.forName("UTF-8");
        thrownException = false;
        try {
            cipher.setDefaultCharset(newCharset);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: setDefaultCharset newCharset", false,
                thrownException);
        assertEquals("CipherUtilsTest: getDefaultCharset newCharset",
                newCharset, cipher.getDefaultCharset());
    }

    /**
     * Test encrypt().
     * 
     * @throws Exception
     */
    public void testEncrypt() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();
        resetCipherToDefaults();

        boolean thrownException = false;

        // The key is sized from getSymetricStrength after the reset, so it is a 128-bit AES key
        // that matches the AES/CBC/PKCS5Padding string formSymetricAlgorithmString builds.
        Key key = CipherUtils.generateKey("AES", cipher.getSymetricStrength());
        byte[] encoded = null;

        // null buffer, null key, null iv
        try {
            // All-null input is rejected as an argument error.
            encoded = cipher.encrypt(null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encrypt null buffer, null key, null iv",
                true, thrownException);

        // valid buffer, null key, null iv
        thrownException = false;
        try {
            // A buffer without a key is rejected.
            encoded = cipher.encrypt("hello".getBytes(), null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, null key, null iv",
                true, thrownException);

        // valid buffer, valid key, null iv
        thrownException = false;
        try {
            // A null IV is accepted. testDecrypt shows that such ciphertext decrypts again when
            // the decrypt side is also given a null IV.
            encoded = cipher.encrypt("hello".getBytes(), key, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, valid key, null iv",
                false, thrownException);

        // valid buffer, null key, valid iv
        thrownException = false;
        try {
            // A valid IV does not make up for a missing key.
            encoded = cipher.encrypt("hello".getBytes(), null, CipherUtils
                    .generateInitializationVector());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, null key, valid iv",
                true, thrownException);

        // valid buffer, valid key, valid iv
        thrownException = false;
        try {
            // The no-argument IV is 16 bytes, the CBC block size for AES. The IV is generated
            // inline and not kept, so this ciphertext is only checked for being non-null, never
            // decrypted.
            encoded = cipher.encrypt("hello".getBytes(), key, CipherUtils
                    .generateInitializationVector());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, valid key, valid iv",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, valid key, valid iv - encoded",
                true, null != encoded);

        // valid buffer, valid key
        thrownException = false;
        try {
            // The two-argument form passes neither IV nor algorithm. testCrossLanguage labels this
            // form as using the default IV and prints getSymetricIV beside it.
            encoded = cipher.encrypt("world".getBytes(), key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encrypt valid buffer, valid key", false,
                thrownException);
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, valid key - encoded",
                true, null != encoded);

        // valid buffer, valid key, null iv, valid algorithm
        thrownException = false;
        try {
            // The four-argument form takes the algorithm string explicitly. After the reset
            // formSymetricAlgorithmString supplies AES/CBC/PKCS5Padding, and the IV is null.
            encoded = cipher.encrypt("hello".getBytes(), key, null, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, valid key, null iv, valid algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, valid key, null iv, valid algorithm - encoded",
                true, null != encoded);

        // valid buffer, valid key, valid iv, valid algorithm
        thrownException = false;

        try {
            // Every input is supplied here: a fresh IV and the full algorithm string.
            encoded = cipher.encrypt("hello".getBytes(), key, CipherUtils
                    .generateInitializationVector(), cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, valid key, valid iv, valid algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encrypt valid buffer, valid key, valid iv, valid algorithm - encoded",
                true, null != encoded);
    }

    /**
     * Test decrypt().
     * 
     * @throws Exception
     */
    public void testDecrypt() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // The key is parsed from a fixed 32-character hex string, so its bytes are the same on
        // every run. The ciphertext is made fresh at the start of the test.
        String secretKey = "42d6e95d793ee06b4697f3946e5a495a";
        String message = "hello world";
        Key key = null;
        byte[] encoded = null;
        byte[] decoded = null;

        // reset the cipher to default value
        resetCipherToDefaults();

        // null buffer, null key, null iv, null algorithm
        try {
            // Encrypting first, in the same try, sets encoded before the all-null decrypt call.
            // The test expects decrypt to return null for a null buffer without raising, which
            // differs from encrypt, where all nulls raise.
            key = CipherUtils.toKey(secretKey, "AES");
            encoded = cipher.encrypt(message.getBytes(), key);
            decoded = cipher.decrypt(null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decrypt null buffer, null key, null algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: decrypt null buffer, null key, null algorithm - decoded",
                null, decoded);

        // valid buffer, null key, null iv, null algorithm
        thrownException = false;
        try {
            // With a buffer but no key, decrypt raises. The quiet null result above is therefore
            // tied to the null buffer.
            decoded = cipher.decrypt(encoded, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decrypt valid buffer, null key, null iv",
                true, thrownException);

        // valid buffer, valid key, null iv
        thrownException = false;
        try {
            // A null IV is accepted. This call's result is not checked; the cases below compare
            // the text.
            decoded = cipher.decrypt(encoded, key, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decrypt valid buffer, valid key, null iv",
                false, thrownException);

        // valid buffer, null key, valid iv
        thrownException = false;
        try {
            // A supplied IV does not make up for a missing key.
            decoded = cipher.decrypt(encoded, null, CipherUtils
                    .generateInitializationVector());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decrypt valid buffer, null key, valid iv",
                true, thrownException);

        // valid buffer, valid key, valid iv
        thrownException = false;
        try {
            // Ciphertext from the two-argument encrypt decrypts back to hello world with a null
            // IV. The text match shows that both calls end up with the same IV.
            decoded = cipher.decrypt(encoded, key, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decrypt valid buffer, valid key, valid iv",
                false, thrownException);
        // new String uses the platform default charset. The message is plain ASCII, so the
        // comparison does not depend on which charset that is.
        assertEquals(
                "CipherUtilsTest: decrypt valid buffer, valid key, valid iv - decoded",
                message, new String(decoded));

        // valid buffer, valid key, null iv, valid algorithm
        thrownException = false;
        try {
            // The same pairing, now with the algorithm string passed explicitly instead of taken
            // from the instance.
            decoded = cipher.decrypt(encoded, key, null, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decrypt valid buffer, valid key, null iv, valid algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: decrypt valid buffer, valid key, null iv, valid algorithm - decoded",
                message, new String(decoded));

        // valid buffer, valid key, valid iv, valid algorithm
        thrownException = false;
        try {
            // The IV must be the same on both sides, so the freshly generated 16-byte vector is
            // kept in iv and used first to encrypt and then to decrypt, with the same algorithm
            // string.
            byte[] iv = CipherUtils.generateInitializationVector();
            encoded = cipher.encrypt(message.getBytes(), key, iv, cipher
                    .formSymetricAlgorithmString());
            decoded = cipher.decrypt(encoded, key, iv, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decrypt valid buffer, valid key, valid iv, valid algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: decrypt valid buffer, valid key, valid iv, valid algorithm - decoded",
                message, new String(decoded));

    }

    /**
     * Test crossLanguage. Note, this is a special manual test which runs a few
     * test cases against fixed cross language values.
     * 
     * @throws Exception
     */
    public void testCrossLanguage() throws Exception {

        // do not run this test by default
        if (!SetupTestEnvironment.isManualTestEnabled())
            return;

        // This line is reached only when manual tests are enabled. Otherwise the method has
        // already returned, and JUnit counts a test that returns normally as passed.
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // These hex strings are fixed inputs. The assertions further down hold only for these
        // exact values, so changing either string breaks them.
        String secretKeyHex = "944A7BA972F52A0B75ADEBFFF87AE4E8";
        String ivStringHex = "26F4F0E395752749AC64BB6C9DD7CFA8";
        Key keyHex = null;

        byte[] encoded = null;
        byte[] decoded = null;

        // reset the cipher to default value
        resetCipherToDefaults();

        // convert the hard coded keys
        try {
            // toKey reads the key string with the default hex decoding. The flag checks only that
            // parsing succeeded.
            keyHex = CipherUtils.toKey(secretKeyHex, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: cross language toKey", false,
                thrownException);

        // ------------------------------------------------------------
        // encrypt cross language test with default IV
        // ------------------------------------------------------------
        String text = "hello";
        // Encryption with the two-argument form is only printed, not asserted. The IV is reported
        // from getSymetricIV, DEFAULT_IV after the reset, so the output can be compared by hand.
        encoded = cipher.encrypt(text.getBytes(), keyHex);
        System.out.println("Cross language test with default IV:");
        System.out.println("  Text = <" + text + ">.");
        System.out.println("  Key = <" + secretKeyHex + ">.");
        System.out.println("  IV = <" + cipher.getSymetricIV() + ">.");
        System.out.println("  Encoded hex = <"
                + EncodingUtils.toHexString(encoded) + ">.");

        // ------------------------------------------------------------
        // encrypt cross language test with custom IV
        // ------------------------------------------------------------
        text = "hello world";
        // fromHexString turns the 32-character IV string into the 16 bytes the three-argument
        // encrypt takes. This result is also only printed.
        byte[] iv = EncodingUtils.fromHexString(ivStringHex);
        encoded = cipher.encrypt(text.getBytes(), keyHex, iv);
        System.out.println("Cross language test with custom IV:");
        System.out.println("  Text = <" + text + ">.");
        System.out.println("  Key = <" + secretKeyHex + ">.");
        System.out.println("  IV = <" + ivStringHex + ">.");
        System.out.println("  Encoded hex = <"
                + EncodingUtils.toHexString(encoded) + ">.");

        // ------------------------------------------------------------
        // decrypt cross language test with custom IV
        // ------------------------------------------------------------
        text = "how are you?";
        // The expected ciphertext is 32 hex characters, which fromHexString turns into 16 bytes.
        // It is decrypted with the same key and the custom IV from above, and it is the one
        // encryption case here with an assertion: the text must be how are you?.
        String encodedStringHex = "9CFA5A6E6E06A7E0D28A9BD3CDA490BB";
        encoded = EncodingUtils.fromHexString(encodedStringHex);
        decoded = cipher.decrypt(encoded, keyHex, iv);

        assertEquals(
                "CipherUtilsTest: cross language valid buffer, valid key, valid iv",
                text, new String(decoded));

        // ------------------------------------------------------------
        // hash cross language test
        // ------------------------------------------------------------
        text = "1234567890abcdef :>?";
        // The expected digest is 128 hex characters, which is 64 bytes, the size of a SHA-512
        // digest. SHA-512 is the hash algorithm resetCipherToDefaults sets.
        String expectedHashString = "B3DFF17AAB37F7528086B06AD1FB567127EF82D6F658CEE95189"
                + "E71C6FBE9BFB55B1AED2E167415979D919125C8AD3B756A8091B3C95D6388"
                + "BFBC75F7543C81D";

        // The one-argument hash has no algorithm parameter, so the digest it returns must match
        // the fixed string above exactly.
        byte[] hashed = cipher.hash(text.getBytes());
        String hashedString = EncodingUtils.toHexString(hashed);

        System.out.println("Cross language hash test:");
        System.out.println("  Text = <" + text + ">.");
        System.out.println("  Hashed hex = <" + hashedString + ">.");

        // The comparison is case-sensitive, so toHexString must produce upper-case digits for it
        // to pass.
        assertEquals("CipherUtilsTest: cross language hash", expectedHashString,
                hashedString);

        // ------------------------------------------------------------
        // encryptString cross language test with default IV
        // ------------------------------------------------------------
        String encodedString = cipher.encryptString(text, secretKeyHex);
        // encryptString takes the key as hex text, the instance's string encoding after the reset,
        // and returns ciphertext as a string. It is printed for comparison rather than asserted.
        System.out.println("Cross language test with default IV for "
                + "encryptString:");
        System.out.println("  Text = <" + text + ">.");
        System.out.println("  Key = <" + secretKeyHex + ">.");
        System.out.println("  IV = <" + cipher.getSymetricIV() + ">.");
        System.out.println("  Encoded string = <" + encodedString + ">.");

        // ------------------------------------------------------------
        // decryptString cross language test with default IV
        // ------------------------------------------------------------
        String expectedEncodedString = "D2A0603F14D734C9DB0536FF0F72ED3FE558656AEAE9E411D9AD18"
                + "EB567D966F";

        // A fixed ciphertext string is turned back into text with the same key string. The result
        // is printed, not asserted, so a mismatch here shows up only in the output.
        text = cipher.decryptString(expectedEncodedString, secretKeyHex);
        System.out.println("Cross language test with default IV for "
                + "decryptString:");
        System.out.println("  Encrypted string = <" + expectedEncodedString
                + ">.");
        System.out.println("  Key = <" + secretKeyHex + ">.");
        System.out.println("  IV = <" + cipher.getSymetricIV() + ">.");
        System.out.println("  Decrypted string = <" + text + ">.");
    }

    /**
     * Test encryptString()
     * 
     * @throws Exception
     */
    public void testEncryptString() throws Exception {

        CipherUtils cipher = CipherUtils.getInstance();

        // reset the cipher to default value
        resetCipherToDefaults();

        boolean thrownException = false;

        // After the reset the strength is 128, so the key is 16 bytes and 32 hex characters. The
        // string API takes keys as text in the instance encoding, as the delimited case in
        // testDecryptString shows.
        String key = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());

        // The IV is passed to the string API as text too: 16 bytes become 32 hex characters.
        String iv = EncodingUtils.toHexString(CipherUtils
                .generateInitializationVector());

        String encoded = null;

        // reset the cipher to default value
        resetCipherToDefaults();

        // null buffer, null key, null iv, null algorithm
        try {
            // All-null input is rejected.
            encoded = cipher.encryptString(null, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString null buffer, null key, null iv, null algorithm",
                true, thrownException);

        // valid buffer, null key, null iv, null algorithm
        thrownException = false;
        try {
            // Text without a key is rejected.
            encoded = cipher.encryptString("hello", null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, null key, null iv, null algorithm",
                true, thrownException);

        // valid buffer, valid key, null iv, null algorithm
        thrownException = false;
        try {
            // Even with a valid key, a null algorithm string is rejected by the four-argument
            // form. The encryption methods do not accept null where hash does.
            encoded = cipher.encryptString("hello", key, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key, null iv, null algorithm",
                true, thrownException);

        // valid buffer, null key, null iv, valid algorithm
        thrownException = false;
        try {
            // A bare AES algorithm does not make up for a missing key.
            encoded = cipher.encryptString("hello", null, null, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, null key, null iv, valid algorithm",
                true, thrownException);

        // valid buffer, valid key, null iv, valid algorithm
        thrownException = false;
        try {
            // Key, null IV and the full algorithm string succeed, so a null IV is allowed where a
            // null algorithm is not.
            encoded = cipher.encryptString("hello", key, null, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key, null iv, valid algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key, null iv, valid algorithm - encoded",
                true, null != encoded);

        // valid buffer, valid key, valid iv, valid algorithm
        thrownException = false;
        try {
            // With an explicit hex IV, the 32 characters decode to the 16 bytes CBC needs.
            encoded = cipher.encryptString("hello", key, iv, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key, valid iv, valid algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key, valid iv, valid algorithm - encoded",
                true, null != encoded);

        // valid buffer, valid key
        thrownException = false;
        try {
            // The shorter forms omit the algorithm string and, in the two-argument case, the IV.
            // testDecryptString shows these forms round-trip with matching decrypt calls.
            encoded = cipher.encryptString("world", key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key - encoded",
                true, null != encoded);

        // valid buffer, valid null iv
        thrownException = false;
        try {
            // The three-argument form with a null IV also succeeds.
            encoded = cipher.encryptString("hello", key, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid null iv",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid null iv - encoded",
                true, null != encoded);

        // valid buffer, valid iv
        thrownException = false;
        try {
            encoded = cipher.encryptString("hello", key, iv);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key, valid iv",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key, valid iv - encoded",
                true, null != encoded);

        // valid buffer, valid key
        thrownException = false;
        try {
            encoded = cipher.encryptString("hello", key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key - encoded",
                true, null != encoded);

        // valid buffer, valid key, utf-8 charset
        thrownException = false;

        // Round-tripping hello through UTF-8 bytes gives an equal string. The case checks that
        // encryption still succeeds after setDefaultCharset is called on the shared instance just
        // before it.
        String utf8String = new String(("hello").getBytes("UTF-8"), "UTF-8");
        Charset charset = Charset.forName("UTF-8");

        try {
            // UTF-8 is also the value the reset sets, so this case does not change the charset the
            // instance was using.
            cipher.setDefaultCharset(charset);
            encoded = cipher.encryptString(utf8String, key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, valid key (UTF-8 charset)",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: encryptString valid buffer, "
                        + "valid key (UTF-8 charset) - encoded", true,
                null != encoded);
    }

    /**
     * Test decryptString()
     * 
     * @throws Exception
     */
    public void testDecryptString() throws Exception {

        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // The fixed 32-character hex key and a fresh hex IV are both in the HexEncoding format the
        // reset selects.
        String secretKey = "423749E7354DC8D82C3002ED8E075B8C";

        String iv = EncodingUtils.toHexString(CipherUtils
                .generateInitializationVector());

        String message = "hello world";
        String encoded = null;
        String decoded = null;

        // reset the cipher to default value
        resetCipherToDefaults();

        // null buffer, null key, null iv, null algorithm
        try {
            // Encryption runs first in the same try, so encoded holds valid ciphertext for the
            // cases below even though the null decrypt raises. Unlike decrypt on bytes,
            // decryptString rejects a null buffer.
            encoded = cipher.encryptString(message, secretKey, null, cipher
                    .formSymetricAlgorithmString());
            decoded = cipher.decryptString(null, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString null buffer, null key, null iv, null algorithm",
                true, thrownException);

        // valid buffer, null key, null iv, null algorithm
        thrownException = false;
        try {
            // Ciphertext without a key is rejected.
            decoded = cipher.decryptString(encoded, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, null key, null iv, null algorithm",
                true, thrownException);

        // valid buffer, valid key, null iv, null algorithm
        thrownException = false;
        try {
            // A null algorithm is rejected even with the right key.
            decoded = cipher.decryptString(encoded, secretKey, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key, null iv, null algorithm",
                true, thrownException);

        // valid buffer, null key, null iv, valid algorithm
        thrownException = false;
        try {
            decoded = cipher.decryptString(encoded, null, null, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, null key, null iv, valid algorithm",
                true, thrownException);

        // valid buffer, valid key, null iv, valid algorithm
        thrownException = false;
        try {
            // The ciphertext above was made with a null IV. It decrypts back to hello world when
            // decryptString also gets a null IV and the same algorithm string.
            decoded = cipher.decryptString(encoded, secretKey, null, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key, null iv, valid algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key, "
                        + "null iv, valid algorithm - decoded", message,
                decoded);

        // valid buffer, valid key, valid iv, valid algorithm
        thrownException = false;
        try {

            // Encrypt and decrypt get the same hex IV string and algorithm string. The IV string
            // is decoded the same way on both sides, so the vectors match.
            encoded = cipher.encryptString(message, secretKey, iv, cipher
                    .formSymetricAlgorithmString());
            decoded = cipher.decryptString(encoded, secretKey, iv, cipher
                    .formSymetricAlgorithmString());

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key, valid iv, valid algorithm",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key, "
                        + "valid iv, valid algorithm - decoded", message,
                decoded);

        // valid buffer, valid key, valid null iv, default algorithm
        thrownException = false;
        try {
            // The two-argument encrypt pairs with a three-argument decrypt given a null IV. The
            // matching text shows that both calls use the same IV.
            encoded = cipher.encryptString(message, secretKey);
            decoded = cipher.decryptString(encoded, secretKey, null);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key, null iv",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, "
                        + "valid key, null iv - decoded", message, decoded);

        // valid buffer, valid key, valid iv, default algorithm
        thrownException = false;
        try {
            encoded = cipher.encryptString(message, secretKey, iv);
            decoded = cipher.decryptString(encoded, secretKey, iv);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key, valid iv",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, "
                        + "valid key, valid iv - decoded", message, decoded);

        // valid buffer, valid key, default iv, default algorithm
        thrownException = false;
        try {
            // Both sides now use the two-argument form, which passes neither IV nor algorithm.
            encoded = cipher.encryptString(message, secretKey);
            decoded = cipher.decryptString(encoded, secretKey);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, "
                        + "valid key - decoded", message, decoded);

        // valid buffer, valid key (UTF-8 charset), default iv, default
        // algorithm
        thrownException = false;

        // Building a String from the UTF-8 bytes of an ASCII message gives back the same text. The
        // check is that encryption and decryption with the charset set to UTF-8 return it
        // unchanged.
        String utf8String = new String(message.getBytes("UTF-8"), "UTF-8");
        Charset charset = Charset.forName("UTF-8");

        try {
            cipher.setDefaultCharset(charset);
            encoded = cipher.encryptString(utf8String, secretKey);
            decoded = cipher.decryptString(encoded, secretKey);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key UTF-8 charset",
                false, thrownException);
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, "
                        + "valid key UTF-8 charset - decoded", utf8String,
                decoded);

        // valid buffer, delimited key, delim iv, windows-1252
        // charset, default algorithm
        cipher.setDefaultCharset(Charset.forName("windows-1252"));
        // Switching to windows-1252 and the delimited encoding changes how key, IV and ciphertext
        // strings are read for the rest of this test. The key and IV below are written with
        // toDelimString, because hex text does not parse under this encoding, as testToKey shows.
        // The settings stay on the shared instance after the test.
        cipher.setStringEncoding("DelimiteredEncoding");

        // A fresh 128-bit key and a fresh 16-byte IV, each written as a delimited string.
        secretKey = EncodingUtils.toDelimString(CipherUtils.generateKey("AES",
                128).getEncoded());
        iv = EncodingUtils.toDelimString(CipherUtils
                .generateInitializationVector());
        thrownException = false;
        try {

            // A round trip under the delimited encoding: the ciphertext string produced here is
            // read back by decryptString with the same settings and must give the original
            // message.
            encoded = cipher.encryptString(message, secretKey, iv);
            decoded = cipher.decryptString(encoded, secretKey, iv);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key, "
                        + "valid iv (delim string encoded)", false,
                thrownException);
        assertEquals(
                "CipherUtilsTest: decryptString valid buffer, valid key, "
                        + "valid iv (delim string encoded) - decoded", message,
                decoded);

    }

    /**
     * Test encryptInt()
     * 
     * @throws Exception
     */
    public void testEncryptInt() throws Exception {

        CipherUtils cipher = CipherUtils.getInstance();

        // reset the cipher to default value
        resetCipherToDefaults();

        boolean thrownException = false;

        // The reset above fixes the strength at 128, so the key is 16 bytes and 32 hex characters.
        String key = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());

        // Any 16 random bytes serve as a CBC IV, so the encoded bytes of a second 128-bit AES key
        // are used as one and hex-encoded to 32 characters.
        String iv = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());

        String encoded = null;

        // reset the cipher to default value
        resetCipherToDefaults();

        // valid buffer, null key, null iv, null algorithm
        thrownException = false;
        try {
            // encryptInt takes an int instead of a buffer, so there is no null-buffer case. The
            // argument checks start with the key.
            encoded = cipher.encryptInt(5, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "null key, null iv, null algorithm", true, thrownException);

        // valid buffer, valid key, null iv, null algorithm
        thrownException = false;
        try {
            // A null algorithm is rejected even with a valid key.
            encoded = cipher.encryptInt(5, key, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid key, null iv, null algorithm", true, thrownException);

        // valid buffer, null key, null iv, valid algorithm
        thrownException = false;
        try {
            encoded = cipher.encryptInt(5, null, null, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "null key, null iv, valid algorithm", true, thrownException);

        // valid buffer, valid key, null iv, valid algorithm
        thrownException = false;
        try {
            // An int with a key, a null IV and the algorithm string gives a non-null ciphertext
            // string.
            encoded = cipher.encryptInt(5, key, null, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid key, null iv, valid algorithm", false, thrownException);
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid key, null iv, valid algorithm - encoded", true,
                null != encoded);

        // valid buffer, valid key, valid iv, valid algorithm
        thrownException = false;
        try {
            encoded = cipher.encryptInt(5, key, iv, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid key, valid iv, valid algorithm", false,
                thrownException);
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid key, valid iv, valid algorithm - encoded", true,
                null != encoded);

        // valid buffer, valid key
        thrownException = false;
        try {
            // The shorter overloads follow the pattern of encryptString: key only, key with a null
            // IV, and key with an IV.
            encoded = cipher.encryptInt(5, key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptInt valid buffer, valid key",
                false, thrownException);
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid key - encoded", true, null != encoded);

        // valid buffer, valid null iv
        thrownException = false;
        try {
            encoded = cipher.encryptInt(5, key, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid null iv", false, thrownException);
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid null iv - encoded", true, null != encoded);

        // valid buffer, valid iv
        thrownException = false;
        try {
            encoded = cipher.encryptInt(5, key, iv);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid key, valid iv", false, thrownException);
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid key, valid iv - encoded", true, null != encoded);

        // valid buffer, valid key
        thrownException = false;
        try {
            encoded = cipher.encryptInt(5, key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptInt valid buffer, valid key",
                false, thrownException);
        assertEquals("CipherUtilsTest: encryptInt valid buffer, "
                + "valid key - encoded", true, null != encoded);
    }

    /**
     * Test decryptInt()
     * 
     * @throws Exception
     */
    public void testDecryptInt() throws Exception {

        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // The fixed hex key also used in testDecrypt gives the same key bytes on every run.
        String secretKey = "42d6e95d793ee06b4697f3946e5a495a";

        // reset the cipher to default value
        resetCipherToDefaults();

        // The reset above sets the strength to 128, which gives 16 bytes, the length an AES IV
        // takes; testGetSetSymetricStrength leaves 10 behind otherwise.
        String iv = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());

        // The value 5 is encrypted and must come back as the same int. decoded starts at 0, so a
        // missed assignment does not match 5.
        int message = 5;
        String encoded = null;
        int decoded = 0;

        // reset the cipher to default value
        resetCipherToDefaults();

        // valid buffer, null key, null iv, null algorithm
        try {
            // encryptInt runs before the null-argument decryptInt in the same try, so encoded is
            // set for the later cases while decryptInt raises on the missing key.
            encoded = cipher.encryptInt(message, secretKey, null, cipher
                    .formSymetricAlgorithmString());
            decoded = cipher.decryptInt(encoded, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptInt valid buffer, null key, "
                + "null iv, null algorithm", true, thrownException);

        // valid buffer, valid key, null iv, null algorithm
        thrownException = false;
        try {
            // A null algorithm is rejected even with the right key.
            decoded = cipher.decryptInt(encoded, secretKey, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptInt valid buffer, valid key, "
                + "null iv, null algorithm", true, thrownException);

        // valid buffer, null key, null iv, valid algorithm
        thrownException = false;
        try {
            decoded = cipher.decryptInt(encoded, null, null, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptInt valid buffer, null key, "
                + "null iv, valid algorithm", true, thrownException);

        // valid buffer, valid key, null iv, valid algorithm
        thrownException = false;
        try {
            // The null-IV ciphertext from above decrypts to 5 when given the same algorithm string
            // and a null IV.
            decoded = cipher.decryptInt(encoded, secretKey, null, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptInt valid buffer, valid key, "
                + "null iv, valid algorithm", false, thrownException);
        assertEquals("CipherUtilsTest: decryptInt valid buffer, "
                + "valid key, null iv, valid algorithm - decoded", message,
                decoded);

        // valid buffer, valid key, valid iv, valid algorithm
        thrownException = false;
        try {

            // Encrypt and decrypt share the hex IV and the algorithm string, so the value returns
            // unchanged.
            encoded = cipher.encryptInt(message, secretKey, iv, cipher
                    .formSymetricAlgorithmString());
            decoded = cipher.decryptInt(encoded, secretKey, iv, cipher
                    .formSymetricAlgorithmString());

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptInt valid buffer, valid key, "
                + "valid iv, valid algorithm", false, thrownException);
        assertEquals("CipherUtilsTest: decryptInt valid buffer, valid key, "
                + "valid iv, valid algorithm - decoded", message, decoded);

        // valid buffer, valid key, valid null iv, default algorithm
        thrownException = false;
        try {
            encoded = cipher.encryptInt(message, secretKey);
            // The two-argument encrypt pairs with a three-argument decrypt given a null IV, as in
            // testDecryptString.
            decoded = cipher.decryptInt(encoded, secretKey, null);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptInt valid buffer, "
                + "valid key, null iv", false, thrownException);
        assertEquals("CipherUtilsTest: decryptInt valid buffer, "
                + "valid key, null iv - decoded", message, decoded);

        // valid buffer, valid key, valid iv, default algorithm
        thrownException = false;
        try {
            encoded = cipher.encryptInt(message, secretKey, iv);
            decoded = cipher.decryptInt(encoded, secretKey, iv);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptInt valid buffer, "
                + "valid key, valid iv", false, thrownException);
        assertEquals("CipherUtilsTest: decryptInt valid buffer, valid key, "
                + "valid iv - decoded", message, decoded);

        // valid buffer, valid key, default iv, default algorithm
        thrownException = false;
        try {
            encoded = cipher.encryptInt(message, secretKey);
            decoded = cipher.decryptInt(encoded, secretKey);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptInt valid buffer, valid key",
                false, thrownException);
        assertEquals("CipherUtilsTest: decryptInt valid buffer, "
                + "valid key - decoded", message, decoded);
    }

    /**
     * Test encryptStream().
     * 
     * @throws Exception
     */
    public void testEncryptStream() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        // reset the cipher to default value
        resetCipherToDefaults();

        boolean thrownException = false;

        // The stream API takes key and IV as text, like encryptString. Here both are hex strings
        // of 16-byte AES keys, and the second serves as the IV.
        String key = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());
        String iv = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());

        // The files in.txt and out.txt are shared with testDecryptStream and the file tests, which
        // rewrite or replace them before use.
        File testDir = SetupTestEnvironment.getTestDirectory();
        String inputFile = new File(testDir, "in.txt").getCanonicalPath();
        String outputFile = new File(testDir, "out.txt").getCanonicalPath();
        // Opening the FileOutputStream creates or truncates out.txt. This one stream is handed to
        // all of the rejected calls below.
        OutputStream outputStream = new FileOutputStream(outputFile);
        File outFile = new File(outputFile);

        // reset the cipher to default value
        resetCipherToDefaults();
        // in.txt is written before any stream is opened on it, so the FileInputStream opened later
        // reads hello world from byte 0.
        FileUtils.writeFile(inputFile, "hello world".getBytes());

        // null stream, null output, null key, null iv, null algorithm
        try {
            // Five nulls are rejected.
            cipher.encryptStream(null, null, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream null input stream, "
                + "null output stream, null key, null iv, null algorithm",
                true, thrownException);

        // valid stream, null output, null key, null iv, null algorithm
        thrownException = false;
        InputStream inputStream = new FileInputStream(inputFile);
        try {
            // An input stream without an output stream is rejected.
            cipher.encryptStream(inputStream, null, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "null output stream, null key, null iv, null algorithm",
                true, thrownException);

        // valid stream, valid output, null key, null iv, null algorithm
        thrownException = false;
        try {
            // Both streams but no key are rejected.
            cipher.encryptStream(inputStream, outputStream, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, null key, null iv, null algorithm",
                true, thrownException);

        // valid stream, valid output, valid key, null iv, null algorithm
        thrownException = false;
        try {
            // A null algorithm is rejected even with a valid key.
            cipher.encryptStream(inputStream, outputStream, key, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key, null iv, null algorithm",
                true, thrownException);

        // valid stream, valid output, null key, null iv, valid algorithm
        thrownException = false;
        try {
            cipher.encryptStream(inputStream, outputStream, null, null, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, null key, null iv, valid algorithm",
                true, thrownException);

        // Before the valid cases, both streams are closed, out.txt is deleted and fresh streams
        // are opened. The rejected calls shared one input and one output. Reopening makes each
        // valid call read in.txt from its first byte and write into a file created after the
        // delete.
        inputStream.close();
        outputStream.close();
        outFile.delete();
        inputStream = new FileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);

        // valid stream, valid output, valid key, null iv, valid algorithm
        thrownException = false;
        try {
            // The existence check confirms that out.txt is present after the call. The content is
            // not compared here; testDecryptStream does the round trip.
            cipher.encryptStream(inputStream, outputStream, key, null, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key, null iv, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key, null iv, valid algorithm - "
                + "encoded", true, FileUtils.isFileExist(outputFile));

        // The same close, delete and reopen comes before every following case, so each call starts
        // from fresh streams.
        inputStream.close();
        outputStream.close();
        outFile.delete();
        inputStream = new FileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);

        // valid stream, valid output, valid key, valid iv, valid algorithm
        thrownException = false;
        try {
            cipher.encryptStream(inputStream, outputStream, key, iv, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key, valid iv, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key, valid iv, valid algorithm - "
                + "encoded", true, FileUtils.isFileExist(outputFile));

        inputStream.close();
        outputStream.close();
        outFile.delete();
        inputStream = new FileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);

        // valid stream, valid output, valid key
        thrownException = false;
        try {
            // Only the key is passed here; IV and algorithm string are omitted.
            cipher.encryptStream(inputStream, outputStream, key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key", false, thrownException);
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key - encoded", true, FileUtils
                .isFileExist(outputFile));

        inputStream.close();
        outputStream.close();
        outFile.delete();
        inputStream = new FileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);

        // valid stream, valid output, valid key, null iv
        thrownException = false;
        try {
            cipher.encryptStream(inputStream, outputStream, key, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid null iv", false, thrownException);
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid null iv - encoded", true,
                FileUtils.isFileExist(outputFile));

        inputStream.close();
        outputStream.close();
        outFile.delete();
        inputStream = new FileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);

        // valid stream, valid output, valid key, valid iv
        thrownException = false;
        try {
            cipher.encryptStream(inputStream, outputStream, key, iv);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key, valid iv", false,
                thrownException);
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key, valid iv - encoded", true,
                FileUtils.isFileExist(outputFile));

        inputStream.close();
        outputStream.close();
        outFile.delete();
        inputStream = new FileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);

        // valid stream, valid output, valid key
        thrownException = false;
        try {
            cipher.encryptStream(inputStream, outputStream, key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key", false, thrownException);
        assertEquals("CipherUtilsTest: encryptStream valid input stream, "
                + "valid output stream, valid key - encoded", true, FileUtils
                .isFileExist(outputFile));

        // The last pair of streams is closed, so no file handle on in.txt or out.txt stays open
        // after the test.
        inputStream.close();
        outputStream.close();
    }

    /**
     * Test decryptStream().
     * 
     * @throws Exception
     */
    public void testDecryptStream() throws Exception {

        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        // The fixed hex key is shared with testDecrypt and testDecryptInt, so the ciphertext
        // written to out.txt decrypts with the same key string in every call below.
        String secretKey = "42d6e95d793ee06b4697f3946e5a495a";

        // reset the cipher to default value
        resetCipherToDefaults();

        // As in testDecryptInt, the cipher is reset before the IV is derived, so the strength is
        // 128 and the IV comes out at 16 bytes.
        String iv = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());

        File testDir = SetupTestEnvironment.getTestDirectory();
        String inputFile = new File(testDir, "in.txt").getCanonicalPath();
        String outputFile = new File(testDir, "out.txt").getCanonicalPath();
        String decryptedFile = new File(testDir, "decrypted.txt")
                .getCanonicalPath();

        String message = "hello world";
        // This handle is used to delete decrypted.txt between rounds.
        File decryptFile = new File(decryptedFile);

        // reset the cipher to default value
        resetCipherToDefaults();
        // in.txt holds the plain text, out.txt will hold the ciphertext, and decrypted.txt will
        // hold the result.
        FileUtils.writeFile(inputFile, message.getBytes());
        InputStream inputStream = new FileInputStream(inputFile);
        OutputStream outputStream = new FileOutputStream(outputFile);

        // null stream, null output, null key, null iv, null algorithm
        try {
            // The first encryption, with a null IV and the full algorithm string, fills out.txt.
            // Later cases decrypt that file, so this call must succeed before the all-null
            // decryptStream raises.
            cipher.encryptStream(inputStream, outputStream, secretKey, null,
                    cipher.formSymetricAlgorithmString());
            cipher.decryptStream(null, null, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptStream null input stream, "
                + "null output stream, null key, null iv, null algorithm",
                true, thrownException);

        // valid stream, valid output, null key, null iv, null algorithm
        thrownException = false;
        // The streams are closed before the files switch roles: out.txt, now ciphertext, becomes
        // the input, and decrypted.txt the output. Closing first means out.txt is no longer open
        // for writing when it is reopened for reading.
        inputStream.close();
        outputStream.close();
        inputStream = FileUtils.getFileInputStream(outputFile);
        outputStream = new FileOutputStream(decryptedFile);
        try {
            // Streams without a key are rejected.
            cipher.decryptStream(inputStream, outputStream, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, null key, null iv, null algorithm",
                true, thrownException);

        // valid stream, valid output, valid key, null iv, null algorithm
        thrownException = false;
        inputStream.close();
        outputStream.close();
        inputStream = FileUtils.getFileInputStream(outputFile);
        outputStream = new FileOutputStream(decryptedFile);
        try {
            // A null algorithm is rejected even with the right key.
            cipher.decryptStream(inputStream, outputStream, secretKey, null,
                    null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key, null iv, null algorithm",
                true, thrownException);

        // valid stream, valid output, null key, null iv, valid algorithm
        thrownException = false;
        inputStream.close();
        outputStream.close();
        inputStream = FileUtils.getFileInputStream(outputFile);
        outputStream = new FileOutputStream(decryptedFile);
        try {
            cipher.decryptStream(inputStream, outputStream, null, null, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, null key, null iv, valid algorithm",
                true, thrownException);

        // valid stream, valid output, valid key, null iv, valid algorithm
        thrownException = false;
        inputStream.close();
        outputStream.close();
        inputStream = FileUtils.getFileInputStream(outputFile);
        outputStream = new FileOutputStream(decryptedFile);
        try {
            // Decrypting the null-IV ciphertext from the first call, with a null IV and the same
            // algorithm string, writes hello world to decrypted.txt.
            cipher.decryptStream(inputStream, outputStream, secretKey, null,
                    cipher.formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key, null iv, valid algorithm",
                false, thrownException);
        // The backing array of the buffer returned by getFileContent is turned into a string and
        // compared with the message. The array must hold exactly the file's bytes for the equality
        // to pass.
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key, null iv, valid algorithm - "
                + "decoded", message, new String(FileUtils.getFileContent(
                decryptedFile).array()));

        // valid stream, valid output, valid key, valid iv, valid algorithm
        thrownException = false;
        inputStream.close();
        outputStream.close();
        // decrypted.txt is deleted. Each round below then encrypts in.txt afresh into out.txt,
        // closes it and reopens it for decryption, so every round checks its own key and IV
        // pairing.
        decryptFile.delete();
        inputStream = FileUtils.getFileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);
        try {
            // Encrypt and decrypt use the same hex IV, which was derived from a 128-bit key after
            // the reset.
            cipher.encryptStream(inputStream, outputStream, secretKey, iv,
                    cipher.formSymetricAlgorithmString());
            inputStream.close();
            outputStream.close();
            inputStream = FileUtils.getFileInputStream(outputFile);
            outputStream = new FileOutputStream(decryptedFile);
            cipher.decryptStream(inputStream, outputStream, secretKey, iv,
                    cipher.formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key, valid iv, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key, valid iv, valid algorithm - "
                + "decoded", message, new String(FileUtils.getFileContent(
                decryptedFile).array()));

        // valid stream, valid output, valid key, null iv
        thrownException = false;
        inputStream.close();
        outputStream.close();
        decryptFile.delete();
        inputStream = FileUtils.getFileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);
        try {
            // A two-argument encrypt, then a decrypt with an explicit null IV. The matching
            // content shows that the two forms agree on the IV.
            cipher.encryptStream(inputStream, outputStream, secretKey);
            inputStream.close();
            outputStream.close();
            inputStream = FileUtils.getFileInputStream(outputFile);
            outputStream = new FileOutputStream(decryptedFile);
            cipher.decryptStream(inputStream, outputStream, secretKey, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key, null iv", false,
                thrownException);
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key, null iv - decoded", message,
                new String(FileUtils.getFileContent(decryptedFile).array()));

        // valid stream, valid output, valid key, valid iv
        thrownException = false;
        inputStream.close();
        outputStream.close();
        decryptFile.delete();
        inputStream = FileUtils.getFileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);
        try {
            cipher.encryptStream(inputStream, outputStream, secretKey, iv);
            inputStream.close();
            outputStream.close();
            inputStream = FileUtils.getFileInputStream(outputFile);
            outputStream = new FileOutputStream(decryptedFile);
            cipher.decryptStream(inputStream, outputStream, secretKey, iv);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key, valid iv", false,
                thrownException);
        assertEquals("CipherUtilsTest: decryptStream valid input "
                + "stream, valid output stream, valid key, valid iv - decoded",
                message, new String(FileUtils.getFileContent(decryptedFile)
                        .array()));

        // valid stream, valid output, valid key
        thrownException = false;
        inputStream.close();
        outputStream.close();
        decryptFile.delete();
        inputStream = FileUtils.getFileInputStream(inputFile);
        outputStream = new FileOutputStream(outputFile);
        try {
            cipher.encryptStream(inputStream, outputStream, secretKey);
            inputStream.close();
            outputStream.close();
            inputStream = FileUtils.getFileInputStream(outputFile);
            outputStream = new FileOutputStream(decryptedFile);
            cipher.decryptStream(inputStream, outputStream, secretKey);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key", false, thrownException);
        assertEquals("CipherUtilsTest: decryptStream valid input stream, "
                + "valid output stream, valid key - decoded", message,
                new String(FileUtils.getFileContent(decryptedFile).array()));

        // The last pair of streams is closed. out.txt and decrypted.txt are left on disk.
        inputStream.close();
        outputStream.close();
    }

    /**
     * Test encryptFile()
     * 
     * @throws Exception
     */
    public void testEncryptFile() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        // reset the cipher to default value
        resetCipherToDefaults();

        boolean thrownException = false;

        String key = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());
        String iv = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());

        // The key and IV are set up as in testEncryptStream, but the file API takes path strings
        // instead of streams.
        File testDir = SetupTestEnvironment.getTestDirectory();
        String inputFile = new File(testDir, "in.txt").getCanonicalPath();
        String outputFile = new File(testDir, "out.txt").getCanonicalPath();

        // reset the cipher to default value
        resetCipherToDefaults();
        // in.txt is rewritten with hello world, so its content does not depend on earlier tests.
        FileUtils.writeFile(inputFile, "hello world".getBytes());

        // null input, null output, null key, null iv, null algorithm
        try {
            // Null paths are rejected.
            cipher.encryptFile(null, null, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile null input file, "
                + "null output file, null key, null iv, null algorithm", true,
                thrownException);

        // empty input, null output, null key, null iv, null algorithm
        thrownException = false;
        try {
            // An empty input path is rejected like null.
            cipher.encryptFile("", null, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile empty input file, "
                + "null output file, null key, null iv, null algorithm", true,
                thrownException);

        // valid input, valid output, null key, null iv, null algorithm
        thrownException = false;
        try {
            // The four-argument call with a null key is rejected. This form takes input path,
            // output path, key and IV, as its later valid use shows.
            cipher.encryptFile(inputFile, outputFile, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, null key, null iv, null algorithm", true,
                thrownException);

        // valid input, valid output, valid key, null iv, null algorithm
        thrownException = false;
        try {
            // A null algorithm is rejected even with a valid key.
            cipher.encryptFile(inputFile, outputFile, key, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key, null iv, null algorithm", true,
                thrownException);

        // valid input, valid output, null key, null iv, valid algorithm
        thrownException = false;
        try {
            cipher.encryptFile(inputFile, outputFile, null, null, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, null key, null iv, valid algorithm", true,
                thrownException);

        // valid input, valid output, valid key, null iv, valid algorithm
        FileUtils.touch(outputFile);
        // out.txt is touched before the valid calls run, so the path already exists when
        // encryptFile is given it.
        thrownException = false;
        try {
            // The valid calls write to the same out.txt without deleting it in between. The checks
            // confirm that the file exists, not what it contains.
            cipher.encryptFile(inputFile, outputFile, key, null, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key, null iv, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key, null iv, valid algorithm - "
                + "encoded", true, FileUtils.isFileExist(outputFile));

        // valid input, valid output, valid key, valid iv, valid algorithm
        thrownException = false;
        try {
            cipher.encryptFile(inputFile, outputFile, key, iv, cipher
                    .formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key, valid iv, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key, valid iv, valid algorithm - "
                + "encoded", true, FileUtils.isFileExist(outputFile));

        // valid input, valid output, valid key
        thrownException = false;
        try {
            // Only the key is passed here; IV and algorithm string are omitted.
            cipher.encryptFile(inputFile, outputFile, key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key", false, thrownException);
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key - encoded", true, FileUtils
                .isFileExist(outputFile));

        // valid input, valid output, valid key, valid null iv
        thrownException = false;
        try {
            cipher.encryptFile(inputFile, outputFile, key, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid null iv", false, thrownException);
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid null iv - encoded", true, FileUtils
                .isFileExist(outputFile));

        // valid input, valid output, valid key, valid iv
        thrownException = false;
        try {
            cipher.encryptFile(inputFile, outputFile, key, iv);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key, valid iv", false,
                thrownException);
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key, valid iv - encoded", true,
                FileUtils.isFileExist(outputFile));

        // valid input, valid output, valid key
        thrownException = false;
        try {
            cipher.encryptFile(inputFile, outputFile, key);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key", false, thrownException);
        assertEquals("CipherUtilsTest: encryptFile valid input file, "
                + "valid output file, valid key - encoded", true, FileUtils
                .isFileExist(outputFile));
    }

    /**
     * Test decryptFile()
     * 
     * @throws Exception
     */
    public void testDecryptFile() throws Exception {

        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;

        String secretKey = "42d6e95d793ee06b4697f3946e5a495a";

        // reset the cipher to default value
        resetCipherToDefaults();

        // As in testDecryptInt, the cipher is reset before the IV is derived, so the strength is
        // 128 and the IV comes out at 16 bytes.
        String iv = EncodingUtils.toHexString(CipherUtils.generateKey("AES",
                cipher.getSymetricStrength()).getEncoded());

        File testDir = SetupTestEnvironment.getTestDirectory();
        String inputFile = new File(testDir, "in.txt").getCanonicalPath();
        String outputFile = new File(testDir, "out.txt").getCanonicalPath();
        String decryptedFile = new File(testDir, "decrypted.txt")
                .getCanonicalPath();

        String message = "hello world";
        // outFile is deleted before each later round, so the ciphertext read back comes from that
        // round's encryptFile.
        File outFile = new File(outputFile);

        // reset the cipher to default value
        resetCipherToDefaults();
        // in.txt is rewritten with the message before anything is encrypted.
        FileUtils.writeFile(inputFile, message.getBytes());

        // null input, null output, null key, null iv, null algorithm
        try {
            // encryptFile with a null IV fills out.txt first. The four-argument decryptFile with
            // all nulls then raises, and out.txt is left with ciphertext for the cases below.
            cipher.encryptFile(inputFile, outputFile, secretKey, null, cipher
                    .formSymetricAlgorithmString());
            cipher.decryptFile(null, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptFile null input file, "
                + "null output file, null key, null iv, null algorithm", true,
                thrownException);

        // valid input, valid output, null key, null iv, null algorithm
        thrownException = false;
        try {
            // Paths without a key are rejected.
            cipher.decryptFile(outputFile, decryptedFile, null, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, null key, null iv, null algorithm", true,
                thrownException);

        // valid input, valid output, valid key, null iv, null algorithm
        thrownException = false;
        try {
            // A null algorithm is rejected even with the right key.
            cipher.decryptFile(outputFile, decryptedFile, secretKey, null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key, null iv, null algorithm", true,
                thrownException);

        // valid input, valid output, null key, null iv, valid algorithm
        thrownException = false;
        try {
            cipher.decryptFile(outputFile, decryptedFile, null, null, "AES");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, null key, null iv, valid algorithm", true,
                thrownException);

        // valid input, valid output, valid key, null iv, valid algorithm
        thrownException = false;
        try {
            // The null-IV ciphertext from the first call decrypts to the message when given a null
            // IV and the same algorithm string. The check reads the whole of decrypted.txt back.
            cipher.decryptFile(outputFile, decryptedFile, secretKey, null,
                    cipher.formSymetricAlgorithmString());
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key, null iv, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key, null iv, valid algorithm - "
                + "decoded", message, new String(FileUtils.getFileContent(
                decryptedFile).array()));

        // valid input, valid output, valid key, valid iv, valid algorithm
        thrownException = false;
        // Deleting out.txt makes the next decryption read ciphertext produced in this round with
        // the shared hex IV, not the null-IV file from before.
        outFile.delete();
        try {

            cipher.encryptFile(inputFile, outputFile, secretKey, iv, cipher
                    .formSymetricAlgorithmString());
            cipher.decryptFile(outputFile, decryptedFile, secretKey, iv, cipher
                    .formSymetricAlgorithmString());

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key, valid iv, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key, valid iv, valid algorithm - "
                + "decoded", message, new String(FileUtils.getFileContent(
                decryptedFile).array()));

        // valid input, valid output, valid key, null iv
        thrownException = false;
        outFile.delete();
        try {
            // A three-argument encrypt pairs with a four-argument decrypt given a null IV.
            cipher.encryptFile(inputFile, outputFile, secretKey);
            cipher.decryptFile(outputFile, decryptedFile, secretKey, null);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key, null iv", false,
                thrownException);
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key, null iv - decoded", message,
                new String(FileUtils.getFileContent(decryptedFile).array()));

        // valid input, valid output, valid key, valid iv
        thrownException = false;
        outFile.delete();
        try {
            cipher.encryptFile(inputFile, outputFile, secretKey, iv);
            cipher.decryptFile(outputFile, decryptedFile, secretKey, iv);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key, valid iv", false,
                thrownException);
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key, valid iv - decoded", message,
                new String(FileUtils.getFileContent(decryptedFile).array()));

        // valid input, valid output, valid key
        thrownException = false;
        outFile.delete();
        try {
            cipher.encryptFile(inputFile, outputFile, secretKey);
            cipher.decryptFile(outputFile, decryptedFile, secretKey);

        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key", false, thrownException);
        assertEquals("CipherUtilsTest: decryptFile valid input file, "
                + "valid output file, valid key - decoded", message,
                new String(FileUtils.getFileContent(decryptedFile).array()));

    }

    /**
     * Test hash().
     * 
     * @throws Exception
     */
    public void testHash() throws Exception {
        // The buffer must be non-null. The algorithm may be null or empty, and both still produce
        // a digest.
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;
        byte[] hashed1 = null;
        byte[] hashed2 = null;
        byte[] hashed3 = null;
        byte[] hashed4 = null;

        // reset the cipher to default value
        resetCipherToDefaults();

        // null buffer, null algorithm
        try {
            // A null buffer with a null algorithm raises.
            hashed1 = cipher.hash(null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hash null buffer, null algorithm", true,
                thrownException);

        // valid buffer, null algorithm
        thrownException = false;
        try {
            // A null algorithm does not raise; a digest still comes back. hashInt and hashFile
            // show the same behaviour for null and empty names.
            hashed1 = cipher.hash("hello".getBytes(), null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hash valid buffer, null algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hash valid buffer, "
                + "null algorithm - hashed not null", true, null != hashed1);

        // null buffer, valid algorithm
        thrownException = false;
        try {
            hashed1 = cipher.hash(null, "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hash null buffer, valid algorithm",
                true, thrownException);

        // valid buffer, empty algorithm
        thrownException = false;
        try {
            // An empty algorithm name is treated like null. By contrast, junk is rejected, as
            // testHashInt and testHashFile show.
            hashed1 = cipher.hash("hello".getBytes(), "");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hash valid buffer, empty algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hash valid buffer, "
                + "empty algorithm - hashed not null", true, null != hashed1);

        // empty buffer, valid algorithm
        thrownException = false;
        byte[] empty = new byte[0];
        try {
            // A zero-length buffer is valid input and still yields a digest. SHA-512 gives 64
            // bytes for any input length.
            hashed1 = cipher.hash(empty, "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hash empty buffer, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hash empty buffer, "
                + "valid algorithm - hashed not null", true, null != hashed1);

        // empty buffer, no algorithm
        thrownException = false;
        try {
            // The one-argument form takes no algorithm name and also works on the empty buffer.
            hashed1 = cipher.hash(empty);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hash empty buffer, no algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hash empty buffer, "
                + "no algorithm - hashed not null", true, null != hashed1);

        // buffer, algorithm
        thrownException = false;
        try {
            // Four digests are taken: the same text twice, a one-letter change (hellp), and the
            // same text under SHA-256. The same input with the same algorithm must give the same
            // bytes, and changing either must change them. SHA-512 gives 64 bytes and SHA-256
            // gives 32, so hashed4 already differs in length.
            hashed1 = cipher.hash("hello".getBytes(), "SHA-512");
            hashed2 = cipher.hash("hello".getBytes(), "SHA-512");
            hashed3 = cipher.hash("hellp".getBytes(), "SHA-512");
            hashed4 = cipher.hash("hello".getBytes(), "SHA-256");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hash valid buffer, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hash valid buffer, "
                + "valid algorithm - hashed not null", true, null != hashed1);
        // compareByteArray returns false here at its length check: 5 input bytes against a 64-byte
        // digest.
        assertEquals("CipherUtilsTest: hash valid buffer, "
                + "valid algorithm - hashed not orig", false, compareByteArray(
                "hello".getBytes(), hashed1));
        assertEquals("CipherUtilsTest: hash valid buffer, "
                + "valid algorithm - hashed again", true, compareByteArray(
                hashed1, hashed2));
        // hellp differs from hello in its last letter only, yet the two digests must differ.
        assertEquals("CipherUtilsTest: hash valid buffer, valid "
                + "algorithm - hashed different value", false, compareByteArray(
                hashed1, hashed3));
        assertEquals("CipherUtilsTest: hash valid buffer, "
                + "valid algorithm - hashed different algorithm", false,
                compareByteArray(hashed1, hashed4));
    }

    /**
     * Test hashString().
     * 
     * @throws Exception
     */
    public void testHashString() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;
        String hashed1 = null;
        String hashed2 = null;
        String hashed3 = null;
        String hashed4 = null;

        // reset the cipher to default value
        resetCipherToDefaults();

        // null buffer, null algorithm
        try {
            // These are the testHash cases for strings. Results are compared with String.equals
            // instead of compareByteArray, and null text raises whatever the algorithm.
            hashed1 = cipher.hashString(null, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashString null buffer, null algorithm",
                true, thrownException);

        // valid buffer, null algorithm
        thrownException = false;
        try {
            hashed1 = cipher.hashString("hello", null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: hashString valid buffer, null algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashString valid buffer, "
                + "null algorithm - hashed not null", true, null != hashed1);

        // null buffer, valid algorithm
        thrownException = false;
        try {
            hashed1 = cipher.hashString(null, "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: hashString null buffer, valid algorithm",
                true, thrownException);

        // valid buffer, empty algorithm
        thrownException = false;
        try {
            // An empty algorithm name is accepted, as it is in hash.
            hashed1 = cipher.hashString("hello", "");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: hashString valid buffer, empty algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashString valid buffer, "
                + "empty algorithm - hashed not null", true, null != hashed1);

        // empty buffer, valid algorithm
        thrownException = false;
        try {
            // An empty string is valid input, as the empty byte array is for hash.
            hashed1 = cipher.hashString("", "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: hashString empty buffer, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashString empty buffer, "
                + "valid algorithm - hashed not null", true, null != hashed1);

        // empty buffer, no algorithm
        thrownException = false;
        try {
            hashed1 = cipher.hashString("");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashString empty buffer, no algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashString empty buffer, "
                + "no algorithm - hashed not null", true, null != hashed1);

        // buffer, algorithm
        thrownException = false;
        try {
            // The four strings follow the pattern of testHash: repeated text, the one-letter
            // change, and the other algorithm.
            hashed1 = cipher.hashString("hello", "SHA-512");
            hashed2 = cipher.hashString("hello", "SHA-512");
            hashed3 = cipher.hashString("hellp", "SHA-512");
            hashed4 = cipher.hashString("hello", "SHA-256");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: hashString valid buffer, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashString valid buffer, "
                + "valid algorithm - hashed not null", true, null != hashed1);
        // The digest string must differ from the plain text it came from.
        assertEquals("CipherUtilsTest: hashString valid buffer, "
                + "valid algorithm - hashed not orig", true, !"hello".equals(hashed1));
        // assertEquals compares string content, so hashing the same text twice must give the
        // same string.
        assertEquals("CipherUtilsTest: hashString valid buffer, "
                + "valid algorithm - hashed again", hashed1, hashed2);
        // The one-letter change and the switch to SHA-256 must each give a different string.
        assertEquals("CipherUtilsTest: hashString valid buffer, valid "
                + "algorithm - hashed different value", true, !hashed1.equals(hashed3));
        assertEquals("CipherUtilsTest: hashString valid buffer, "
                + "valid algorithm - hashed different algorithm", true, !hashed1.equals(hashed4));
    }

    /**
     * Test hashInt().
     * 
     * @throws Exception
     */
    public void testHashInt() throws Exception {
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;
        String hashed1 = null;

        // reset the cipher to default value
        resetCipherToDefaults();

        // positive, valid algorithm
        try {
            hashed1 = cipher.hashInt(5, "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashInt positive int, "
                + "valid algorithm", false, thrownException);
        assertEquals("CipherUtilsTest: hashInt positive int, "
                + "valid algorithm - hashed not null", true, null != hashed1);

        // positive, empty algorithm
        thrownException = false;
        try {
            // In these cases the int value never causes an error, including 0 and -7474. The
            // algorithm name decides: null and empty names give a digest, while junk raises.
            hashed1 = cipher.hashInt(3495, "");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashInt positive int, empty "
                + "algorithm", false, thrownException);
        assertEquals("CipherUtilsTest: hashInt positive int, empty "
                + "algorithm - hashed not null", true, null != hashed1);

        // positive, null algorithm
        thrownException = false;
        try {
            // A null algorithm gives a digest, as it does for hash and hashString.
            hashed1 = cipher.hashInt(1, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashInt positive int, "
                + "null algorithm", false, thrownException);
        assertEquals("CipherUtilsTest: hashInt positive int, null algorithm - "
                + "hashed not null", true, null != hashed1);

        // positive, no algorithm
        thrownException = false;
        try {
            // The no-algorithm form hashes 3333 without error.
            hashed1 = cipher.hashInt(3333);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashInt positive int, "
                + "no algorithm", false, thrownException);
        assertEquals("CipherUtilsTest: hashInt positive int, no "
                + "algorithm - hashed not null", true, null != hashed1);

        // positive, invalid algorithm
        thrownException = false;
        try {
            // An unknown digest name must surface as SplkIllegalArgumentException. Any other
            // exception type would escape the catch and end the test with an error.
            hashed1 = cipher.hashInt(44, "junk");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashInt positive int, "
                + "invalid algorithm", true, thrownException);

        // 0 int, empty algorithm
        thrownException = false;
        try {
            // Zero is hashed like any other value.
            hashed1 = cipher.hashInt(0, "");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashInt 0 int, "
                + "empty algorithm", false, thrownException);
        assertEquals("CipherUtilsTest: hashInt 0 int, empty algorithm - "
                + "hashed not null", true, null != hashed1);

        // negative int, empty algorithm
        thrownException = false;
        try {
            // Negative values are hashed like any other value.
            hashed1 = cipher.hashInt(-7474, "");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashInt negative int, empty "
                + "algorithm", false, thrownException);
        assertEquals("CipherUtilsTest: hashInt negative int, empty algorithm - "
                + "hashed not null", true, null != hashed1);
    }

    /**
     * Test hashFile().
     * 
     * @throws Exception
     */
    public void testHashFile() throws Exception {
        // Three files are written: an empty one, a text file, and three raw bytes, and each is
        // hashed by path. Errors are split by exception type: null or empty names and junk
        // algorithms raise SplkIllegalArgumentException, while a missing file raises
        // SplkObjectNotFoundException.
        CipherUtils cipher = CipherUtils.getInstance();

        boolean thrownException = false;
        String hashed1 = null;

        // create some test files
        File testDir = SetupTestEnvironment.getTestDirectory();
        String emptyFile = new File(testDir, "empty.txt").getCanonicalPath();
        String helloFile = new File(testDir, "hello.txt").getCanonicalPath();
        String binaryFile = new File(testDir, "binary.txt").getCanonicalPath();

        // reset the cipher to default value
        resetCipherToDefaults();
        byte[] empty = new byte[0];

        // The files are rewritten on every run, so their content is fixed before hashing.
        FileUtils.writeFile(emptyFile, empty);
        FileUtils.writeFile(helloFile, "hello world".getBytes());
        byte[] binary = new byte[3];
        // The middle byte is zero, so this file's content is not plain text, and hashing must
        // still succeed.
        binary[0] = 3;
        binary[1] = 0;
        binary[2] = 100;
        FileUtils.writeFile(binaryFile, binary);

        // empty file
        try {
            // An empty file still has a digest.
            hashed1 = cipher.hashFile(emptyFile, "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashFile empty file, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashFile empty file, "
                + "valid algorithm - hashed not null", true, null != hashed1);

        // text file
        thrownException = false;
        try {
            hashed1 = cipher.hashFile(helloFile, "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashFile hello file, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashFile hello file, "
                + "valid algorithm - hashed not null", true, null != hashed1);

        // binary file
        thrownException = false;
        try {
            hashed1 = cipher.hashFile(binaryFile, "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashFile binary file, valid algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashFile binary file, "
                + "valid algorithm - hashed not null", true, null != hashed1);

        // null file
        thrownException = false;
        try {
            // A null filename is rejected as an argument error.
            hashed1 = cipher.hashFile(null, "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashFile null filename, valid algorithm",
                true, thrownException);

        // empty file name
        thrownException = false;
        try {
            hashed1 = cipher.hashFile("", "SHA-512");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals(
                "CipherUtilsTest: hashFile empty filename, valid algorithm",
                true, thrownException);

        // non-existing file
        thrownException = false;
        try {
            // A non-empty name that does not exist is reported as SplkObjectNotFoundException, not
            // as an argument error, so this case catches that type.
            hashed1 = cipher.hashFile("junk", "SHA-512");
        } catch (SplkObjectNotFoundException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashFile non existing filename, "
                + "valid algorithm", true, thrownException);

        // null algorithm
        thrownException = false;
        try {
            // A null algorithm on an existing file gives a digest.
            hashed1 = cipher.hashFile(emptyFile, null);
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashFile empty file, null algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashFile empty file, "
                + "null algorithm - hashed not null", true, null != hashed1);

        // empty algorithm
        thrownException = false;
        try {
            hashed1 = cipher.hashFile(emptyFile, "");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashFile empty file, empty algorithm",
                false, thrownException);
        assertEquals("CipherUtilsTest: hashFile empty file, "
                + "empty algorithm - hashed not null", true, null != hashed1);

        // invalid algorithm
        thrownException = false;
        try {
            // An unknown algorithm raises even for an empty file, so the name is checked whatever
            // the content.
            hashed1 = cipher.hashFile(emptyFile, "junk");
        } catch (SplkIllegalArgumentException ex) {
            thrownException = true;
        }
        assertEquals("CipherUtilsTest: hashFile empty file, invalid algorithm",
                true, thrownException);
    }

    // PRIVATE ----------------------------------------------------------------

    /**
     * Resets all the cipher values to the default ones.
     * 
     * @throws Exception
     */
    private void resetCipherToDefaults() throws Exception {
        // Puts back the values the getter tests read as defaults: AES, CBC, PKCS5Padding, 128
        // bits, prepad 3, DEFAULT_IV, SHA-512, HexEncoding and UTF-8. Tests call it before
        // building keys, IVs or algorithm strings, so that values left by earlier setters, such as
        // strength 10 or mode DES, do not leak in.
        CipherUtils cipher = CipherUtils.getInstance();

        cipher.setSymetricAlgorithm("AES");
        cipher.setSymetricMode("CBC");
        cipher.setSymetricPadding("PKCS5Padding");
        // 128 bits also fixes the size of keys and IVs that tests derive through
        // getSymetricStrength: 16 bytes, or 32 hex characters.
        cipher.setSymetricStrength(128);
        cipher.setSymetricPrepadLength(3);
        cipher.setSymetricIV(DEFAULT_IV);
        // SHA-512 fits the fixed 64-byte digest that testCrossLanguage expects from the
        // one-argument hash.
        cipher.setHashAlgorithm("SHA-512");
        cipher.setStringEncoding("HexEncoding");
        // UTF-8 is the value testGetSetCharsetName expects from a fresh instance, and it undoes
        // the windows-1252 setting left by testDecryptString.
        cipher.setDefaultCharset(Charset
                .forName("UTF-8"));
    }

    /**
     * Util to compare byte arrays.
     * 
     * @param first
     *            first byte array
     * @param second
     *            second byte array
     * 
     * @return true if they are the same, false if mismatch
     */
    private boolean compareByteArray(byte[] first, byte[] second) {

        // Two nulls count as equal, and one null against one array counts as different. These
        // checks keep the length comparison below from dereferencing null.
        if (null == first && null == second) {
            return true;
        }
        if (null == first && null != second) {
            return false;
        }
        if (null != first && null == second) {
            return false;
        }
        // Different lengths end the comparison early, so a 64-byte SHA-512 digest never equals a
        // 32-byte SHA-256 one.
        if (first.length != second.length) {
            return false;
        }
        // The loop compares byte by byte and stops at the first mismatch: for {1,2} against {1,3}
        // it returns false at index 1. Equal lengths with every byte matching, including two empty
        // arrays, return true.
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }
}
