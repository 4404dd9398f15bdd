/*
 * Exercises ConfigUtils.getConfigStringList, which returns the lines found under a bracketed
 * section header in a text file, through JUnit 3 test methods. Each file-based test builds a small
 * file in the test directory from SetupTestEnvironment, writes it with FileUtils, calls the
 * reader, checks the returned list's size and order, and deletes the file in a finally block. The
 * tests fix the expected contract: a null or empty filename is an illegal argument and a missing
 * file is not found, while a null, empty or unknown section gives an empty list. They also pin the
 * header matching rules, how empty and whitespace-only lines are treated, and what the optional
 * charset argument does. The static setup runs once at class load, before any test touches the
 * test directory, and the two non-ASCII tests run only when functional testing is switched on.
 */
package com.melbevik.config;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 finds each public void method whose name starts with "test" by reflection and runs it on
 * its own new instance, so tests share nothing but the static setup and whatever files are on
 * disk.
 */
public class ConfigUtilsTest extends TestCase
{
    /**
     * The static initializer runs once when the class loads, which is before suite() or any
     * constructor, so setup() has been called before any test asks SetupTestEnvironment for its
     * test directory or functional-test flag.
     */
    static
    {
        SetupTestEnvironment.setup();
    }

    /**
     * Builds the suite reflectively from this class; TestSuite calls the String constructor once
     * per test method, passing that method's name.
     */
    public static Test suite()
    {
        return new TestSuite(ConfigUtilsTest.class);
    }

    /**
     * Lets the class run standalone with the JUnit text runner, which prints progress and a result
     * summary to standard output.
     */
    public static void main(String args[])
    {
        TestRunner.run(ConfigUtilsTest.class);

        suite();
    }

    /** Setup a new test case.
     * @param name  specify the test case name
     */
    public ConfigUtilsTest(String name)
    {
        // TestCase keeps the name and uses it to pick the test method to invoke by reflection, so
        // it has to match one of the test methods below.
        super(name);
    }

    /**
     * testNullFilenameNotEmptySection.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testNullFilenameNotEmptySection() throws Exception
    {
        // fail is reached only if the call returns normally; an exception of any other type
        // escapes the method, and JUnit then reports an error rather than a pass. The section
        // "junk" is non-empty, so only the null filename can cause the rejection.
        try
        {
            ConfigUtils.getConfigStringList(null, "junk");
            fail("ConfigUtils.getConfigStringList(null filename, not empty section) " +
                 "did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
            // OK
        }
    }

    /**
     * testEmptyFilenameNotEmptySection.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testEmptyFilenameNotEmptySection() throws Exception
    {
        // The empty string is expected to be rejected as an illegal argument like null, not looked
        // up as a path and reported as not found.
        try
        {
            ConfigUtils.getConfigStringList("", "junk");
            fail("ConfigUtils.getConfigStringList(empty filename, not empty section) " +
                 "did not throw SplkIllegalArgumentException");
        }
        catch (SplkIllegalArgumentException e)
        {
            // OK
        }
    }

    /**
     * testNotExistFilenameNotEmptySection.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testNotExistFilenameNotEmptySection() throws Exception
    {
        // "notexist" is a relative path, so it resolves against the process working directory and
        // must be absent there. A missing file is expected to raise SplkObjectNotFoundException, a
        // different type from the argument checks above.
        try
        {
            ConfigUtils.getConfigStringList("notexist", "junk");
            fail("ConfigUtils.getConfigStringList(not exist filename, not empty section) " +
                 "did not throw SplkObjectNotFoundException");
        }
        catch (SplkObjectNotFoundException e)
        {
            // OK
        }
    }

    /**
     * testExistFilenameNullSection.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameNullSection() throws Exception
    {
        // Each test names its file after itself in the shared test directory, so no two tests
        // write the same file.
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameNullSection.txt");
        try
        {
            // touch makes the file exist, so a missing file cannot explain the result. The
            // canonical path is absolute, so the reader does not depend on the working directory.
            FileUtils.touch(path.getCanonicalPath());

            // Unlike a null filename, a null section is not an error on an existing file. An empty
            // list is expected, not null and not an exception; a null return would make size()
            // throw and error the test.
            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), null);
            assertEquals(0, strings.size());
        }
        finally
        {
            // Runs even when an assertion fails or the reader throws, removing the file this test
            // created; the boolean result of delete() is not checked.
            path.delete();
        }
    }

    /**
     * testExistFilenameEmptySection.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameEmptySection() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameEmptySection.txt");
        try
        {
            FileUtils.touch(path.getCanonicalPath());

            // An empty section name behaves like null here: empty list, no exception.
            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameNotExistSection.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameNotExistSection() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameNotExistSection.txt");
        try
        {
            FileUtils.touch(path.getCanonicalPath());

            // A section that is absent from an existing file yields an empty list, so the
            // not-found exception seen for a missing file is not used for a missing section.
            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "not exist");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSectionNoStrings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSectionNoStrings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSectionNoStrings.txt");
        try
        {
            // The file holds only the header and one line terminator. The expected size of zero
            // shows that the header line itself is never returned as a value.
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            // getBytes() encodes with the platform default charset. The text here is plain ASCII,
            // which gives one byte per character on the usual ASCII-compatible defaults.
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection1Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection1Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection1Strings.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            // Values come back without their line terminator: the entry is "one", not "one"
            // followed by NEW_LINE.
            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(1, strings.size());
            // iterator().next() reads the first element; size was already checked as 1, so this
            // cannot throw NoSuchElementException.
            assertEquals("one", strings.iterator().next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection2Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection2Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection2Strings.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            buffer.append("two").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            // List order follows line order in the file, checked below through one iterator that
            // is advanced once per expected value.
            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(2, strings.size());
            Iterator<String> itr = strings.iterator();
            assertEquals("one", itr.next());
            assertEquals("two", itr.next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection2StringsExtraNewLineBetween.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection2StringsExtraNewLineBetween() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection2StringsExtraNewLineBetween.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            // Two NEW_LINEs in a row leave an empty line between the values. The expected size of
            // 2 shows that empty lines are dropped rather than returned as "".
            buffer.append("one").append(FileUtils.NEW_LINE).append(FileUtils.NEW_LINE);
            buffer.append("two").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(2, strings.size());
            Iterator<String> itr = strings.iterator();
            assertEquals("one", itr.next());
            assertEquals("two", itr.next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection2StringsExtraWhitespaceOnlyLineBetween.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection2StringsExtraWhitespaceOnlyLineBetween() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection2StringsExtraWhitespaceOnlyLineBetween.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            // This line holds only a space and a tab. Unlike the empty line in the previous test,
            // it is kept verbatim, so three entries come back. The skip therefore applies only to
            // zero-length lines, and no trimming happens before that check.
            buffer.append(" \t").append(FileUtils.NEW_LINE);
            buffer.append("two").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(3, strings.size());
            Iterator<String> itr = strings.iterator();
            assertEquals("one", itr.next());
            assertEquals(" \t", itr.next());
            assertEquals("two", itr.next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection1StringsWithLeadingTrailingEmbededSpace.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection1StringsWithLeadingTrailingEmbededSpace() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), 
                             "testExistFilenameExistSection1StringsWithLeadingTrailingEmbededSpace.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            // A leading tab, an inner space and tab, and a trailing space all survive. The
            // expected value equals the raw line, so values are returned untrimmed.
            buffer.append("\tone two\tthree ").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(1, strings.size());
            assertEquals("\tone two\tthree ", strings.iterator().next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExist2ndSection1Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExist2ndSection1Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExist2ndSection1Strings.txt");
        try
        {
            // Three sections with one line each. Asking for "exist2" yields only "two": collection
            // starts after its header, stops at the next header "[exist3]", and ignores everything
            // under "[exist1]".
            StringBuilder buffer = new StringBuilder("[exist1]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            buffer.append("[exist2]").append(FileUtils.NEW_LINE);
            buffer.append("two").append(FileUtils.NEW_LINE);
            buffer.append("[exist3]").append(FileUtils.NEW_LINE);
            buffer.append("three").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist2");
            assertEquals(1, strings.size());
            assertEquals("two", strings.iterator().next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection1StringsMissingLeadingBrace.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection1StringsMissingLeadingBrace() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection1StringsMissingLeadingBrace.txt");
        try
        {
            // Without the opening "[", the line "exist]" is not a header, so no section named
            // "exist" is found and the result is empty.
            StringBuilder buffer = new StringBuilder("exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection1StringsMissingTrailingBrace.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection1StringsMissingTrailingBrace() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection1StringsMissingTrailingBrace.txt");
        try
        {
            // A missing closing "]" has the same effect: "[exist" does not open a section named
            // "exist".
            StringBuilder buffer = new StringBuilder("[exist");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection1StringsHasLeadingSpaceWithinBrace.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection1StringsHasLeadingSpaceWithinBrace() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection1StringsHasLeadingSpaceWithinBrace.txt");
        try
        {
            // A space inside the brackets makes the header name " exist", which is expected not to
            // match "exist"; names inside the brackets are compared untrimmed.
            StringBuilder buffer = new StringBuilder("[ exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection1StringsHasTrailingSpaceWithinBrace.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection1StringsHasTrailingSpaceWithinBrace() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection1StringsHasTrailingSpaceWithinBrace.txt");
        try
        {
            // Likewise, a trailing space inside the brackets stops "[exist ]" from matching
            // "exist".
            StringBuilder buffer = new StringBuilder("[exist ]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection1StringsHasLeadingSpaceBeforeBrace.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection1StringsHasLeadingSpaceBeforeBrace() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection1StringsHasLeadingSpaceBeforeBrace.txt");
        try
        {
            // A header has to begin the line: a single space before "[" means " [exist]" is not
            // recognized, so leading whitespace is not skipped for headers.
            StringBuilder buffer = new StringBuilder(" [exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection1StringsTrailingSpaceAfterBrace.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection1StringsTrailingSpaceAfterBrace() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection1StringsTrailingSpaceAfterBrace.txt");
        try
        {
            // A space and tab after "]" are tolerated, and the header still matches, so trailing
            // whitespace on a header line is ignored, unlike leading whitespace.
            StringBuilder buffer = new StringBuilder("[exist] \t");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(1, strings.size());
            assertEquals("one", strings.iterator().next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSection1StringsAfterSectionOnSameLine.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSection1StringsAfterSectionOnSameLine() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSection1StringsAfterSectionOnSameLine.txt");
        try
        {
            // No NEW_LINE follows "[exist]", so the file's only line is "[exist]one". The expected
            // empty list shows that text after "]" on the header line is never returned as a value
            // for "exist".
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSectionWithBraceWithinSectionName1Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSectionWithBraceWithinSectionName1Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistSectionWithBraceWithinSectionName1Strings.txt");
        try
        {
            // The whole line "[exist][hello]" is expected to match the name "exist][hello". Inner
            // brackets therefore belong to the name, which runs from just after the leading "[" to
            // the final "]".
            StringBuilder buffer = new StringBuilder("[exist][hello]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            List<String> strings = ConfigUtils.getConfigStringList(path.getCanonicalPath(), "exist][hello");
            assertEquals(1, strings.size());
            assertEquals("one", strings.iterator().next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistGermanSection1GermanStrings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistGermanSection1GermanStrings() throws Exception
    {
        // With functional tests off, the method returns at once and JUnit counts it as passed, so
        // a green run does not show that non-ASCII handling was exercised.
        if (! SetupTestEnvironment.isDoFunctionalTest())
        {
            // only run when functional tests are enabled
            return;
        }

        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistGermanSection1GermanStrings.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[existMäüäÜ]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("ÄÜüi").append(FileUtils.NEW_LINE);
            // The text is encoded explicitly as UTF-8, so the bytes on disk are the same on every
            // platform. The two-argument reader is then expected to decode them back to the same
            // section name and value, so its default decoding must handle UTF-8 for these
            // characters.
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes("UTF-8"));

            List<String> strings = ConfigUtils.getConfigStringList(
                                       path.getCanonicalPath(), "existMäüäÜ");
            assertEquals(1, strings.size());
            // The value must match character for character, which fails if any multi-byte sequence
            // was decoded as separate single-byte characters.
            assertEquals("ÄÜüi", strings.iterator().next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistChineseSection1ChineseStrings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistChineseSection1ChineseStrings() throws Exception
    {
        if (! SetupTestEnvironment.isDoFunctionalTest())
        {
            // only run when functional tests are enabled
            return;
        }

        File path = new File(SetupTestEnvironment.getTestDirectory(), "testExistFilenameExistChineseSection1ChineseStrings.txt");
        try
        {
            // The same round trip as the previous test, but with characters beyond the Latin
            // range, so both the header and the value need longer UTF-8 byte sequences decoded
            // whole.
            StringBuilder buffer = new StringBuilder("[exist美聯社紐]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("州賓漢i").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes("UTF-8"));

            List<String> strings = ConfigUtils.getConfigStringList(
                                       path.getCanonicalPath(), "exist美聯社紐");
            assertEquals(1, strings.size());
            assertEquals("州賓漢i", strings.iterator().next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSectionNullCharset1Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSectionNullCharset1Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(),
                             "testExistFilenameExistSectionNullCharset1Strings.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            // The three-argument overload takes a charset name. Null is expected to give an empty
            // list, neither an exception nor the default decoding, because the default read of
            // this same content returns "one".
            List<String> strings = ConfigUtils.getConfigStringList(
                                       path.getCanonicalPath(), "exist", null);
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSectionEmptyCharset1Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSectionEmptyCharset1Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(),
                             "testExistFilenameExistSectionEmptyCharset1Strings.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            // An empty charset name is treated like null: empty list, with no exception escaping
            // the call.
            List<String> strings = ConfigUtils.getConfigStringList(
                                       path.getCanonicalPath(), "exist", "");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSectionJunkCharset1Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSectionJunkCharset1Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(),
                             "testExistFilenameExistSectionJunkCharset1Strings.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            // An unknown charset name such as "junk" also yields an empty list; any exception
            // reaching the test would mark it as an error.
            List<String> strings = ConfigUtils.getConfigStringList(
                                       path.getCanonicalPath(), "exist", "junk");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSectionUnicodeCharset1Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSectionUnicodeCharset1Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(),
                             "testExistFilenameExistSectionUnicodeCharset1Strings.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            // Reading the same bytes under this different charset name is also expected to return
            // an empty list rather than throw, so the "[exist]" header is not found this way.
            List<String> strings = ConfigUtils.getConfigStringList(
                                       path.getCanonicalPath(), "exist", "ISO-10646-UCS-2");
            assertEquals(0, strings.size());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSectionUTF8Charset1Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSectionUTF8Charset1Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(),
                             "testExistFilenameExistSectionUTF8Charset1Strings.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            // With "UTF-8", the ASCII bytes decode unchanged, so the header matches and "one"
            // comes back just as with the two-argument call.
            List<String> strings = ConfigUtils.getConfigStringList(
                                       path.getCanonicalPath(), "exist", "UTF-8");
            assertEquals(1, strings.size());
            assertEquals("one", strings.iterator().next());
        }
        finally
        {
            path.delete();
        }
    }

    /**
     * testExistFilenameExistSectionWindowsCharset1Strings.
     *
     * @throws Exception  if an unexpected error occurs
     */
    public void testExistFilenameExistSectionWindowsCharset1Strings() throws Exception
    {
        File path = new File(SetupTestEnvironment.getTestDirectory(),
                             "testExistFilenameExistSectionWindowsCharset1Strings.txt");
        try
        {
            StringBuilder buffer = new StringBuilder("[exist]");
            buffer.append(FileUtils.NEW_LINE);
            buffer.append("one").append(FileUtils.NEW_LINE);
            FileUtils.writeFile(path.getCanonicalPath(), buffer.toString().getBytes());

            // "windows-1252" also maps these ASCII bytes to the same characters, giving the same
            // single value "one".
            List<String> strings = ConfigUtils.getConfigStringList(
                                       path.getCanonicalPath(), "exist", "windows-1252");
            assertEquals(1, strings.size());
            assertEquals("one", strings.iterator().next());
        }
        finally
        {
            path.delete();
        }
    }
}
