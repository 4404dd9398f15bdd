/*
 * JUnit 3 tests for InetAddressUtils name resolution and address-family detection, covering
 * getAllByName, getByName, getLocalHost and getAddressFamily, each with and without an
 * InetAddressFamily argument. The static initializer prepares the shared test environment before
 * any test runs. The expected behaviour is that a null or empty host resolves like "localhost",
 * that a null family is accepted, and that the unresolvable name "junk" raises
 * SplkUnknownHostException. The IPv6 cases run only when functional tests are enabled, and a
 * failed IPv6 lookup fails them only on Windows.
 */
package com.melbevik.socket;

import com.melbevik.SetupTestEnvironment;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.exception.SplkUnknownHostException;
import com.melbevik.system.MelbevikSystem;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test methods are found by reflection from their public void test* signatures, so a new case only
 * needs that name pattern to be picked up.
 */
public class InetAddressUtilsTest extends TestCase {

    static {
        // Runs once when the class is loaded, before suite() or any test, so every test and every
        // isDoFunctionalTest() check sees the environment it sets up.
        SetupTestEnvironment.setup();
    }

    public static Test suite() {
        // Building the suite from the class collects every public no-argument method whose name
        // starts with "test".
        TestSuite suite = new TestSuite(InetAddressUtilsTest.class);
        return suite;
    }

    public static void main(String[] args) {
        // Runs every test method in the text runner from the command line; the suite() value built
        // on the next line is not used.
        TestRunner.run(InetAddressUtilsTest.class);
        InetAddressUtilsTest.suite();
    }

    /**
     * JUnit 3 creates one instance per test method and passes the method name here, which is how
     * it knows which test the instance runs.
     */
    public InetAddressUtilsTest(String name) {
        super(name);
    }

    // ===============================================================//
    // getAllByName() test cases //
    // ===============================================================//

    public void testGetAllByNameNullHost() throws Exception {
        // A null host is expected to resolve to at least one address rather than throw. The size
        // check is a Java assert statement, so it is evaluated only when the JVM runs with
        // assertions enabled, unlike assertEquals and fail.
        List<InetAddress> addresses = InetAddressUtils.getAllByName(null);
        assert 0 < addresses.size();
    }

    public void testGetAllByNameEmptyHost() throws Exception {
        List<InetAddress> addresses = InetAddressUtils.getAllByName("");
        assert 0 < addresses.size();
    }

    public void testGetAllByNameLocalhostHost() throws Exception {
        List<InetAddress> addresses = InetAddressUtils.getAllByName("localhost");
        assert 0 < addresses.size();
    }

    /**
     * The fail call is reached only if no exception is thrown, so leaving the try through the
     * SplkUnknownHostException catch is the passing path; any other exception type escapes and
     * reports the test as an error.
     */
    public void testGetAllByNameInvalidHost() throws Exception {
        try {
            InetAddressUtils.getAllByName("junk");
            fail("getAllByName(junk, ANY) did not throw SplkUnknownHostException.");
        } catch (SplkUnknownHostException e) {
            // Expected.
        }
    }

    public void testGetAllByNameMelbevikHost() throws Exception {
        // Depends on live name resolution of this external host, so it fails without network
        // access.
        List<InetAddress> addresses = InetAddressUtils.getAllByName("www.vendor.example");
        assert 0 < addresses.size();
    }

    public void testGetAllByNameNullHostValidFamily() throws Exception {
        // The two-argument form with ANY is expected to behave like the one-argument form for the
        // same host.
        List<InetAddress> addresses = InetAddressUtils.getAllByName(null, InetAddressFamily.ANY);
        assert 0 < addresses.size();
    }

    public void testGetAllByNameEmptyHostValidFamily() throws Exception {
        List<InetAddress> addresses = InetAddressUtils.getAllByName("", InetAddressFamily.ANY);
        assert 0 < addresses.size();
    }

    public void testGetAllByNameLocalhostHostANYFamily() throws Exception {
        List<InetAddress> addresses =
                InetAddressUtils.getAllByName("localhost", InetAddressFamily.ANY);
        assert 0 < addresses.size();
    }

    public void testGetAllByNameInvalidHostValidFamily() throws Exception {
        try {
            InetAddressUtils.getAllByName("junk", InetAddressFamily.ANY);
            fail("getAllByName(junk, ANY) did not throw SplkUnknownHostException.");
        } catch (SplkUnknownHostException e) {
            // Expected.
        }
    }

    public void testGetAllByNameMelbevikHostANYFamily() throws Exception {
        List<InetAddress> addresses =
                InetAddressUtils.getAllByName("www.vendor.example", InetAddressFamily.ANY);
        assert 0 < addresses.size();
    }

    public void testGetAllByNameMelbevikHostIPV4Family() throws Exception {
        List<InetAddress> addresses =
                InetAddressUtils.getAllByName("www.vendor.example", InetAddressFamily.IPV4);
        assert 0 < addresses.size();
        // Every returned entry must be Inet4Address, so an IPV4 request must filter out any IPv6
        // results, not merely put them after the IPv4 ones.
        for (InetAddress address : addresses) {
            assert address instanceof Inet4Address;
        }
    }

    public void testGetAllByNameMelbevikHostIPV6Family() throws Exception {
        try {
            // Expects this host to have no IPv6 address, so an IPV6 request must end in
            // SplkUnknownHostException rather than return an empty list.
            InetAddressUtils.getAllByName("www.vendor.example", InetAddressFamily.IPV6);
            fail("getAllByName(www.vendor.example, IPV6) did not throw SplkUnknownHostException.");
        } catch (SplkUnknownHostException e) {
            // Expected.
        }
    }

    public void testGetAllByNameLocalhostHostNullFamily() throws Exception {
        // A null family is expected to be accepted and to still return addresses, not be rejected
        // as an illegal argument.
        List<InetAddress> addresses = InetAddressUtils.getAllByName("localhost", null);
        assert 0 < addresses.size();
    }

    public void testGetAllByNameLocalhostHostIPV4Family() throws Exception {
        List<InetAddress> addresses =
                InetAddressUtils.getAllByName("localhost", InetAddressFamily.IPV4);
        assert 0 < addresses.size();
        for (InetAddress address : addresses) {
            assert address instanceof Inet4Address;
        }
    }

    public void testGetAllByNameLocalhostHostIPV6Family() throws Exception {
        // Returning early counts as a pass, so this IPv6 check proves nothing unless functional
        // tests are switched on.
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        try {
            List<InetAddress> addresses =
                    InetAddressUtils.getAllByName("localhost", InetAddressFamily.IPV6);
            assert 0 < addresses.size();
            // Mirrors the IPv4 loop: with IPV6 requested, each entry must be an Inet6Address.
            for (InetAddress address : addresses) {
                assert address instanceof Inet6Address;
            }
        } catch (SplkUnknownHostException e) {
            // A missing IPv6 setup only counts as a failure on Windows.
            if (MelbevikSystem.isWindows()) {
                // Appending the exception puts the resolver's reason into the failure message.
                fail("Computer is not setup for IPv6: " + e);
            }
        }
    }

    // ===============================================================//
    // getByName() test cases //
    // ===============================================================//

    public void testGetByNameNullHost() throws Exception {
        InetAddress address = InetAddressUtils.getByName(null);
        // A null host must yield a non-null address whose host name is exactly "localhost", the
        // same result as passing "" or "localhost".
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    public void testGetByNameEmptyHost() throws Exception {
        InetAddress address = InetAddressUtils.getByName("");
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    public void testGetByNameLocalhostHost() throws Exception {
        InetAddress address = InetAddressUtils.getByName("localhost");
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    /**
     * Same pass-by-exception pattern as the getAllByName cases: "junk" must not resolve to any
     * address.
     */
    public void testGetByNameInvalidHost() throws Exception {
        try {
            InetAddressUtils.getByName("junk");
            fail("getByName(junk, ANY) did not throw SplkUnknownHostException.");
        } catch (SplkUnknownHostException e) {
            // Expected.
        }
    }

    public void testGetByNameMelbevik() throws Exception {
        InetAddress address = InetAddressUtils.getByName("www.vendor.example");
        assert null != address;
        // The returned address must report the name it was looked up by, not some other name for
        // the same host.
        assertEquals("www.vendor.example", address.getHostName());
    }

    public void testGetByNameNullHostValidFamily() throws Exception {
        InetAddress address = InetAddressUtils.getByName(null, InetAddressFamily.ANY);
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    public void testGetByNameEmptyHostValidFamily() throws Exception {
        InetAddress address = InetAddressUtils.getByName("", InetAddressFamily.ANY);
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    public void testGetByNameLocalhostHostANYFamily() throws Exception {
        InetAddress address = InetAddressUtils.getByName("localhost", InetAddressFamily.ANY);
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    public void testGetByNameInvalidHostValidFamily() throws Exception {
        try {
            InetAddressUtils.getByName("junk", InetAddressFamily.ANY);
            fail("getByName(junk, ANY) did not throw SplkUnknownHostException.");
        } catch (SplkUnknownHostException e) {
            // Expected.
        }
    }

    public void testGetByNameMelbevikANYFamily() throws Exception {
        InetAddress address = InetAddressUtils.getByName("www.vendor.example", InetAddressFamily.ANY);
        assert null != address;
        assertEquals("www.vendor.example", address.getHostName());
    }

    public void testGetByNameMelbevikIPV4Family() throws Exception {
        InetAddress address =
                InetAddressUtils.getByName("www.vendor.example", InetAddressFamily.IPV4);
        assert null != address;
        assertEquals("www.vendor.example", address.getHostName());
        // The family is checked after the name, so a wrongly typed result still reports a name
        // mismatch first.
        assert address instanceof Inet4Address;
    }

    /**
     * As in the list variant, asking for IPv6 on a host without an IPv6 address must throw rather
     * than return null.
     */
    public void testGetByNameMelbevikIPV6Family() throws Exception {
        try {
            InetAddressUtils.getByName("www.vendor.example", InetAddressFamily.IPV6);
            fail("getByName(www.vendor.example, IPV6) did not throw SplkUnknownHostException.");
        } catch (SplkUnknownHostException e) {
            // Expected.
        }
    }

    public void testGetByNameLocalhostHostNullFamily() throws Exception {
        // A null family is expected to behave like ANY for getByName too, giving the "localhost"
        // name.
        InetAddress address = InetAddressUtils.getByName("localhost", null);
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    public void testGetByNameLocalhostHostIPV4Family() throws Exception {
        InetAddress address = InetAddressUtils.getByName("localhost", InetAddressFamily.IPV4);
        assert null != address;
        assertEquals("localhost", address.getHostName());
        // "localhost" with IPV4 must come back as an IPv4 address, typically the loopback one,
        // while keeping the "localhost" name.
        assert address instanceof Inet4Address;
    }

    public void testGetByNameLocalhostHostIPV6Family() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        // Covers getByName with IPV6 under the same rule as the list test: skipped unless
        // functional tests are on, and a failed lookup fails only on Windows.
        try {
            InetAddress address = InetAddressUtils.getByName("localhost", InetAddressFamily.IPV6);
            assert null != address;
            assertEquals("localhost", address.getHostName());
            assert address instanceof Inet6Address;
        } catch (SplkUnknownHostException e) {
            // A missing IPv6 setup only counts as a failure on Windows.
            if (MelbevikSystem.isWindows()) {
                fail("Computer is not setup for IPv6.");
            }
        }
    }

    // ===============================================================//
    // getLocalHost() test cases //
    // ===============================================================//

    public void testGetLocalHost() throws Exception {
        // getLocalHost() is expected to give the same "localhost"-named address that getByName
        // returns for a null or empty host.
        InetAddress address = InetAddressUtils.getLocalHost();
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    public void testGetLocalHostNullFamily() throws Exception {
        // Passing null for the family is expected to behave like the no-argument call.
        InetAddress address = InetAddressUtils.getLocalHost(null);
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    public void testGetLocalHostANYFamily() throws Exception {
        InetAddress address = InetAddressUtils.getLocalHost(InetAddressFamily.ANY);
        assert null != address;
        assertEquals("localhost", address.getHostName());
    }

    public void testGetLocalHostIPV4Family() throws Exception {
        InetAddress address = InetAddressUtils.getLocalHost(InetAddressFamily.IPV4);
        assert null != address;
        assertEquals("localhost", address.getHostName());
        // With IPV4 requested, the local host address must also be an Inet4Address, in addition to
        // carrying the "localhost" name.
        assert address instanceof Inet4Address;
    }

    public void testGetLocalHostIPV6Family() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        try {
            // Any SplkUnknownHostException thrown here falls to the catch below, where it is
            // ignored on systems other than Windows.
            InetAddress address = InetAddressUtils.getLocalHost(InetAddressFamily.IPV6);
            assert null != address;
            assertEquals("localhost", address.getHostName());
            assert address instanceof Inet6Address;
        } catch (SplkUnknownHostException e) {
            // A missing IPv6 setup only counts as a failure on Windows.
            if (MelbevikSystem.isWindows()) {
                fail("Computer is not setup for IPv6.");
            }
        }
    }

    // ===============================================================//
    // getAddressFamily() test cases //
    // ===============================================================//

    public void testGetAddressFamilyNull() throws Exception {
        // A null address must be rejected with SplkIllegalArgumentException rather than mapped to
        // a family such as ANY.
        try {
            InetAddressUtils.getAddressFamily(null);
            fail("getAddressFamily(null) did not throw SplkIllegalArgumentException.");
        } catch (SplkIllegalArgumentException e) {
            // Expected.
        }
    }

    public void testGetAddressFamilyIPV4() throws Exception {
        // Round trip: getByName with IPV4 supplies an IPv4 address, and getAddressFamily must map
        // it back to exactly IPV4, not ANY.
        InetAddressFamily family =
                InetAddressUtils.getAddressFamily(InetAddressUtils.getByName("localhost",
                        InetAddressFamily.IPV4));
        assertEquals(InetAddressFamily.IPV4, family);
    }

    public void testGetAddressFamilyIPV6() throws Exception {
        if (!SetupTestEnvironment.isDoFunctionalTest()) {
            return;
        }
        try {
            // Both the lookup and the family mapping sit inside the try, so only an unknown-host
            // failure from getByName reaches the Windows-only failure; a wrong family still fails
            // through assertEquals.
            InetAddressFamily family =
                    InetAddressUtils.getAddressFamily(InetAddressUtils.getByName("localhost",
                            InetAddressFamily.IPV6));
            assertEquals(InetAddressFamily.IPV6, family);
        } catch (SplkUnknownHostException e) {
            // A missing IPv6 setup only counts as a failure on Windows.
            if (MelbevikSystem.isWindows()) {
                fail("Computer is not setup for IPv6.");
            }
        }
    }
}
