package net.jini.lookup;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;

/**
 * Defines a multicast socket factory which create multicast sockets
 */
public abstract class MulticastSocketFactory
{
    /**
     * Creates a multicast socket bound to the wildcard address on an unspecifed
     * local port.
     * 
     * @return the newly created socket
     * @exception IOException if the socket cannot be bound
     */
    public abstract MulticastSocket createSocket() throws IOException;

    /**
     * Creates a multicast socket bound to the specified local socket address. If
     * the address has a port of 0 an unspecified port will be used.
     * 
     * @param bindAddress the socket address to bind, or null for a socket bound to
     *            an unspecified port on the wildcard address
     * @return the newly created socket
     * @exception IOException if the socket cannot be bound
     */
    public abstract MulticastSocket createSocket(SocketAddress bindAddress) throws IOException;

    /**
     * Creates a multicast socket bound to the specified port on the wildcard
     * address. If <code>port</code> is 0 an unspecified port will be used.
     * 
     * @param port the port to bind to, or 0 for an unspecified port
     * @return the newly created socket
     * @exception IOException if the socket cannot be bound
     */
    public MulticastSocket createSocket(int port) throws IOException
    {
        // The null passes through InetSocketAddress and becomes the wildcard address. Port 0 gets
        // an ephemeral port.
        return createSocket(port, null);
    }

    /**
     * Creates a multicast socket bound to the specified local socket address. If
     * the <code>port</code> is 0 an unspecified port will be used. If
     * <code>bindAddr</code> is <code>null</code> the socket is bound to the
     * wildcard address.
     * 
     * @param port the port to bind to, or 0 for an unspecified port
     * @param bindAddr the address to bind, or null for a wildcard socket
     * @return the newly created socket
     * @exception IOException if the socket cannot be bound
     */
    public MulticastSocket createSocket(int port, InetAddress bindAddr) throws IOException
    {
        // InetSocketAddress checks the port range. A port outside 0..65535 throws
        // IllegalArgumentException, which is unchecked, not IOException.
        return createSocket(new InetSocketAddress(bindAddr, port));
    }

    /**
     * Returns a default implementation of the MulticastSocketFactory.
     */
    public static MulticastSocketFactory getDefault()
    {
        // Each call returns a new, stateless factory.
        return new MulticastSocketFactory() {

            /**
             * Create a socket bound to an available port on the wildcard address.
             * @return the new socket
             * @throws IOException if the socket cannot be created
             */
            @Override
            public MulticastSocket createSocket() throws IOException
            {
                // MulticastSocket enables SO_REUSEADDR before binding to an available port on the
                // wildcard address.
                return new MulticastSocket();
            }

            /**
             * Create a socket and bind it to the specified address
             * @param addr the address and port to bind. A port of 0 
             *             will get an unused port
             * @return the socket bound to the addr
             */
            @Override
            public MulticastSocket createSocket(SocketAddress addr) throws IOException
            {
                // SO_REUSEADDR is enabled before the bind, so several sockets can share the same
                // port. A bind failure surfaces here as an IOException.
                return addr == null ? new MulticastSocket() : new MulticastSocket(addr);
            }
        };
    }
}
