package com.melbevik.socket;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.socket.exception.SplkUnknownHostException;
import com.melbevik.util.SplkLoggerSSFJ;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>This is a helper class to {@linkplain InetAddress}.</p>
 *
 * <p>This class is safe to use across multiple threads.</p>
 */
public final class InetAddressUtils {

    /**
     * The logger for this class.
     *
     * @see com.melbevik.util.SplkLoggerSSFJ
     */
    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(InetAddressUtils.class);

    /**
     * <p>Since this is just a helper class, the constructor is private.</p>
     */
    private InetAddressUtils() { }

    /**
     * <p>Given the name of a host, throws an <i>UnknownHostException</i> if the host
     * does not exist; otherwise, returns the IP addresses for the host.
     * The name can be a text representation of an IP address of an IPv4 or IPv6 address.</p>
     *
     * @param host The name of the host whose IP address is wanted
     *             or an IP address in textual IPv4 or IPv6 format.
     * @return all of the IP addresses of the <i>host</i> with IPv4 addresses given first.
     * @throws SplkUnknownHostException if the <i>host</i> is an unknown host.
     * @see #getAllByName(String, InetAddressFamily)
     */
    public static List<InetAddress> getAllByName(String host)
        throws SplkUnknownHostException {

        // Same as passing null, which getAllByName also treats as ANY.
        return getAllByName(host, InetAddressFamily.ANY);
    }

    /**
     * <p>Given the name of a host, throws an <i>UnknownHostException</i> if the host
     * does not exist or if the host is not of the <i>addressFamily</i>;
     * otherwise, returns the IP addresses for the host.
     * The name can be a text representation of an IP address of the <i>addressFamily</i>.</p>
     *
     * @param host The name of the host whose IP address is wanted
     *             or an IP address in textual IPv4 or IPv6 format.
     * @param addressFamily The type of address that is wanted; <i>null</i> means any.
     * @return all of the IP addresses of the <i>host</i> that match the <i>addressFamily</i>
     *         with IPv4 addresses given first.
     * @throws SplkUnknownHostException if the <i>host</i> is an unknown host
     *                                  or has no address of the <i>addressFamily</i>.
     */
    public static List<InetAddress> getAllByName(String host, InetAddressFamily addressFamily)
        throws SplkUnknownHostException {

        try {
            log.callBegin("Begin. Host <%s> Address family <%s>.", host, addressFamily);
            // From here on a null family is treated and reported as ANY, including in the
            // exception messages below.
            if (null == addressFamily) {
                addressFamily = InetAddressFamily.ANY;
            }

            List<InetAddress> ipv4 = new ArrayList<>();
            List<InetAddress> ipv6 = new ArrayList<>();

            // A null or empty host resolves to a loopback address rather than failing. Resolution
            // errors arrive as UnknownHostException.
            InetAddress[] addresses = InetAddress.getAllByName(host);
            for (InetAddress address : addresses) {
                // Any address that is not an Inet4Address goes into the IPv6 list.
                if (address instanceof Inet4Address) {
                    ipv4.add(address);
                } else {
                    ipv6.add(address);
                }
            }

            // The ipv4 list doubles as the result. IPV6 empties it and then appends IPv6
            // addresses. ANY keeps IPv4 first and then appends IPv6. IPV4 keeps only IPv4. Within
            // each family the resolver order is kept.
            if (InetAddressFamily.IPV6 == addressFamily) {
                ipv4.clear(); // This means only go with IPV6 addresses.
            }
            if (InetAddressFamily.IPV4 != addressFamily) {
                ipv4.addAll(ipv6); // This means go with the IPV6 addresses as well as IPV4.
            }

            // A host that resolves but has no address of the wanted family is reported the same
            // way as an unknown host, so a returned list always holds at least one address.
            if (0 == ipv4.size()) {
                SplkUnknownHostException exception =
                    new SplkUnknownHostException(
                        String.format("Host %s of address family %s was not found.",
                            host, addressFamily));
                exception.logDebug();
                throw exception;
            }

            return ipv4;
        } catch (UnknownHostException nestedException) {
            // The original UnknownHostException is kept as the cause.
            SplkUnknownHostException exception =
                new SplkUnknownHostException(
                    String.format("Host %s of address family %s was not found.",
                        host, addressFamily), nestedException
                );
            exception.logDebug();
            throw exception;
        } finally {
            // Closes the log scope on every path, including thrown exceptions.
            log.callEnd();
        }
    }

    /**
     * <p>Given the name of a host, throws an <i>UnknownHostException</i> if the host
     * does not exist; otherwise, returns the IP address for the host.
     * The name can be a text representation of an IP address of an IPv4 or IPv6 address.</p>
     *
     * @param host The name of the host whose IP address is wanted
     *             or an IP address in textual IPv4 or IPv6 format.
     * @return the first IP address of the <i>host</i>
     *         with a preference to IPv4 addresses being given first.
     * @throws SplkUnknownHostException     if the <i>host</i> is an unknown host.
     * @see #getByName(String, InetAddressFamily)
     */
    public static InetAddress getByName(String host)
        throws SplkIllegalArgumentException, SplkUnknownHostException {

        return getByName(host, InetAddressFamily.ANY);

    }

    /**
     * <p>Given the name of a host, throws an <i>UnknownHostException</i> if the host
     * does not exist; otherwise, returns the first IP address for the host.
     * The name can be a text representation of an IP address of an IPv4 or IPv6 address.</p>
     *
     * @param host The name of the host whose IP address is wanted
     *             or an IP address in textual IPv4 or IPv6 format.
     * @param addressFamily The type of address that is wanted.
     * @return the first IP address of the <i>host</i> that matches the <i>addressFamily</i>
     *         with a preference to IPv4 addresses being given first.
     * @throws SplkUnknownHostException     if the <i>host</i> is an unknown host
     *                                      or has no address of the <i>addressFamily</i>.
     */
    public static InetAddress getByName(String host, InetAddressFamily addressFamily)
        throws SplkIllegalArgumentException, SplkUnknownHostException {

        try {
            log.callBegin("Begin. Host <%s> Address family <%s>.", host, addressFamily);

            // Takes the first element in getAllByName order, so with ANY an IPv4 address wins
            // whenever the host has one.
            List<InetAddress> addresses = getAllByName(host, addressFamily);
            if (addresses.size() > 0) {
                return addresses.get(0);
            }

            SplkUnknownHostException exception =
                new SplkUnknownHostException(
                    String.format("Host %s of address family %s was not found.",
                        host, addressFamily));
            exception.logDebug();
            throw exception;
        } finally {

            log.callEnd();
        }
    }

    /**
     * <p>Returns the IP address of the local host.</p>
     *
     * @throws SplkUnknownHostException if the localhost cannot be resolved.
     * @see #getLocalHost(InetAddressFamily)
     */
    public static InetAddress getLocalHost()
        throws SplkUnknownHostException {

        return getLocalHost(InetAddressFamily.ANY);

    }

    /**
     * <p>Returns the IP address of the local host that matches the <i>addressFamily</i>.</p>
     *
     * @param addressFamily The type of address that is wanted.
     * @throws SplkUnknownHostException if the localhost cannot be resolved
     *                                  for the <i>addressFamily</i>.
     */
    public static InetAddress getLocalHost(InetAddressFamily addressFamily)
        throws SplkUnknownHostException {

        try {
            log.callBegin("Begin. Address family <%s>.", addressFamily);

            // Resolves the name "localhost" instead of calling InetAddress.getLocalHost, so the
            // result depends on how that name resolves. A null family means ANY.
            List<InetAddress> addresses = getAllByName("localhost", addressFamily);
            if (addresses.size() > 0) {
                return addresses.get(0);
            }

            SplkUnknownHostException exception =
                new SplkUnknownHostException(
                    String.format("Local host of address family %s was not found.", addressFamily));
            exception.logDebug();
            throw exception;
        } finally {
            log.callEnd();
        }
    }

    /**
     * <p>Retrieves the <i>addressFamily</i> of the <i>address</i>
     * as a {@linkplain InetAddressFamily value}.</p>
     *
     * @param address The address whose address family is wanted.
     * @throws SplkIllegalArgumentException if the <i>address</i> is <i>null</i>.
     */
    public static InetAddressFamily getAddressFamily(InetAddress address)
        throws SplkIllegalArgumentException {

        try {
            log.callBegin("Begin. Address <%s>.", address);

            // Null is checked after callBegin, so a null address is still logged.
            ExceptionUtils.isNull(address, "Inet address");

            // Anything that is not an Inet6Address is reported as IPV4, and ANY is never returned.
            return (address instanceof Inet6Address)
                   ? InetAddressFamily.IPV6 : InetAddressFamily.IPV4;
        } finally {

            log.callEnd();
        }
    }
}
