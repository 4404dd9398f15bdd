package com.melbevik.socket;

/**
 * <p>An enumeration of how an IP address family can be specified.</p>
 *
 * @see com.melbevik.socket.InetAddressUtils#getAllByName(String, InetAddressFamily)
 * @see com.melbevik.socket.InetAddressUtils#getByName(String, InetAddressFamily)
 * @see com.melbevik.socket.InetAddressUtils#getLocalHost(InetAddressFamily)
 */
public enum InetAddressFamily {

    /** Specifies that the address family does not matter. */
    ANY,

    /** Specifies that the address family must be IPv4. */
    IPV4,

    /** Specifies that the address family must be IPv6. */
    IPV6,
}
