package net.jini.lookup;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Makes datagram sockets. Subclasses implement the unbound-address and SocketAddress forms, and
 * the int overloads delegate to the SocketAddress form.
 */
public abstract class DatagramSocketFactory
{
     /**
     * Creates a datagram socket, where the socket may bind to any address.
     * 
     * @return the new socket
     * @exception SocketException if the socket cannot be created
     */
    public abstract DatagramSocket createSocket() throws SocketException;

    /**
     * Creates a datagram socket bound to the specified local socket address. If
     * the address has a port of 0 an unspecified port will be used.
     * 
     * @param bindAddress the socket address to bind, or null for a socket bound to
     *            an unspecified port on the wildcard address
     * @return the new socket
     * @exception SocketException if the socket cannot be created
     */
    public abstract DatagramSocket createSocket(SocketAddress bindAddress) throws SocketException;

    /**
     * Creates a datagram socket bound to the specified port on the wildcard
     * address. If the <code>port</code> is 0 an unspecified port will be used.
     * 
     * @param port the port to bind to, or 0 for an unspecified port
     * @return the new socket
     * @exception SocketException if the socket cannot be created
     */
    public DatagramSocket createSocket(int port) throws SocketException
    {
        // The null passes through InetSocketAddress and becomes the wildcard address, not a null
        // SocketAddress.
        return createSocket(port, null);
    }

    /**
     * Creates a socket bound to the specified local socket address. If the
     * <code>port</code> is 0 an unspecified port will be used. If
     * <code>bindAddr</code> is <code>null</code> the socket is bound to the
     * wildcard address.
     * 
     * @param port the port to bind to, or 0 for an unspecified port
     * @param bindAddr the address to bind, or null for a socket bound to the
     *            wildcard address
     * @return the new socket
     * @exception SocketException if the socket cannot be created
     */
    public DatagramSocket createSocket(int port, InetAddress bindAddr) throws SocketException
    {
        // The port range is checked here. For example, port 70000 throws IllegalArgumentException,
        // which is unchecked, not SocketException.
        return createSocket(new InetSocketAddress(bindAddr, port));
    }

    /**
     * Return the default implementation of the DatagramSocketFactory.
     *  
     * @return the default socket factory
     */
    public static DatagramSocketFactory getDefault()
    {
        // Each call returns a new, stateless factory.
        return new DatagramSocketFactory() {

            /**
             * Create a socket bound to an available port on the wildcard address.
             * @return the new socket
             * @throws SocketException if the socket cannot be created
             */
            @Override
            public DatagramSocket createSocket() throws SocketException
            {
                // The no-argument constructor binds at once to an available port on the wildcard
                // address, so the result cannot be bound again.
                return new DatagramSocket();
            }

            /**
             * Create a socket and bind it to the specified address
             * @param addr the address and port to bind. A port of 0 
             *             will get an unused port
             * @return the socket bound to the addr
             */
            @Override
            public DatagramSocket createSocket(SocketAddress addr) throws SocketException
            {
                // Binding happens inside the constructor, so a port already in use shows up here
                // as a SocketException.
                return addr == null ? new DatagramSocket() : new DatagramSocket(addr);
            }
        };
    }
}
