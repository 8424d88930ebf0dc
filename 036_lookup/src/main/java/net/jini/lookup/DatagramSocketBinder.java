package net.jini.lookup;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Binds sockets that already exist. Subclasses supply only the SocketAddress form, and the port
 * and address overloads all end up there, so one override changes every bind path.
 */
public abstract class DatagramSocketBinder
{
    /**
     * Binds a socket to the specified local socket address. If the
     * address has a port of 0 an unspecified port will be used.
     * 
     * @param s Socket to be bound
     * @param bindAddress the socket address to bind, or null for a socket
     *            bound to an unspecified port on the wildcard address
     * @exception SocketException thrown if socket cannot be bound
     */
    public abstract void bind(DatagramSocket s, SocketAddress bindAddress) throws SocketException;

    /**
     * Binds a socket to a port on a given host. If <code>port</code>
     * is 0 an unspecified port will be used. If the <code>bindAddr</code> is
     * <code>null</code> the socket is bound to the wildcard address.
     * 
     * @param s Socket to be bound
     * @param port the port to bind to, or 0 for an unspecified port
     * @param bindAddr the address to bind if not null, or any local address
     * @exception SocketException thrown if socket cannot be bound
     */
    public void bind(DatagramSocket s, int port, InetAddress bindAddr) throws SocketException
    {
        // InetSocketAddress turns a null bindAddr into the wildcard address. It rejects a port
        // outside 0..65535 with IllegalArgumentException before any bind is tried.
        bind(s, new InetSocketAddress(bindAddr, port));
    }

    /**
     * Binds a socket to the given port on the wildcard address. If the
     * <code>port</code> is 0 an unspecified port will be used.
     * 
     * @param s Socket to be bound
     * @param port the port to bind to, or 0 for an unspecified port
     * @exception SocketException thrown if socket cannot be bound
     */
    public void bind(DatagramSocket s, int port) throws SocketException
    {
        bind(s, port, null);
    }
    
    /**
     * Return a default binder. This implementation binds the given
     * socket to the address provided on bind. 
     */
    public static DatagramSocketBinder getDefault() {
        
        // Each call returns a new, stateless instance.
        return new DatagramSocketBinder() {
            
            /**
             * Bind the socket to the specified address
             * @param s the socket to bind
             * @param bindAddress the address and port to bind. A port of 0 
             *             will get an unused port
             */
            @Override
            public void bind(DatagramSocket s, SocketAddress bindAddress) throws SocketException{
                // Throws SocketException if the socket is already bound, for example one made by
                // the no-argument DatagramSocket constructor.
                s.bind(bindAddress);
            }
        };
    }
}
