package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ServerSocketFactory;

import net.jini.lookup.DatagramSocketBinder;
import net.jini.lookup.DatagramSocketFactory;
import net.jini.lookup.MulticastSocketFactory;

/**
 * This class provides methods to allocate network port numbers, to assign specific port numbers, and to persist port allocations across restarts
 * of the application.  The port number range can be configured by assigning values to system properties, although reasonable defaults
 * are provided for most cases.  In addition, the application can force the assignment of specific port numbers to resources managed
 * by a particular service.  Persisted port allocations that were not accessed during the run are deleted on shutdown.  This functionality
 * is provided for all types of ports, when acquired using the factory methods provided by this class.
 */
public final class PortAllocator {

    //
    // logger
    //
    private static final Logger s_logger = Logger.getLogger(PortAllocator.class.getName());

    //
    // configuration
    //
    private static final String PREFKEY_PREFIX = "com.dratetro.workgroup.remoting.networkports."; //$NON-NLS-1$
    /**
     * TCP and UDP share the range 56025 to 56399 by default (375 ports). The "tcp.low",
     * "tcp.high", "udp.low" and "udp.high" system properties under PREFKEY_PREFIX override these
     * defaults.
     */
    private static final int DEFAULT_TCP_LOW_PORT = 56025;
    private static final int DEFAULT_TCP_HIGH_PORT = 56399;
    private static final int DEFAULT_UDP_LOW_PORT = 56025;
    private static final int DEFAULT_UDP_HIGH_PORT = 56399;

    //
    // singleton instance
    //
    private static final PortAllocator s_instance = AccessController.doPrivileged(new PrivilegedAction<PortAllocator>() {
        @Override
        public PortAllocator run() {
            // Construction reads system properties, checks marker files and registers a shutdown
            // hook. It runs inside doPrivileged so those steps use this class's permissions rather
            // than the caller's.
            return new PortAllocator();
        }
    });

    //
    // allocator instances
    //
    private final TcpAllocator m_tcpAllocator;
    private final UdpAllocator m_udpAllocator;

    //
    // delete non-accessed service port files on shutdown
    //
    private final Set<String> m_seenServiceFiles;

    //
    // helper class to make a unique name for each socket
    //
    private static final class Namer {
        /**
         * Starting at -1 makes the first call return the bare service name.
         */
        private int m_count = -1;
        private final String m_serviceName;

        private Namer(@CheckForNull final String serviceName) {
            m_serviceName = serviceName;
        }

        @CheckForNull
        private synchronized String makeName() {
            // Names from one factory are the service name itself, then "name.1", "name.2", and so
            // on. Each socket from the same factory therefore gets its own persisted port. A null
            // service name stays null, and nothing is persisted for it.
            return (null == m_serviceName) ? null
                    : (++m_count == 0) ? m_serviceName :
                            m_serviceName + "." + m_count; //$NON-NLS-1$
        }
    }

    /**
     * Returns the singleton instance of this class.
     * 
     * @return the port allocator
     */
    @NonNull
    public static PortAllocator getInstance() {
        return s_instance;
    }

    private PortAllocator() {
        
        m_tcpAllocator = new TcpAllocator();
        m_udpAllocator = new UdpAllocator();
        m_seenServiceFiles = Collections.synchronizedSet(new HashSet<String>());

        // delete service port files for unused services
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                // The cleanup only runs if at least one port file was read or written this run. A
                // run that never used the allocator leaves every stored allocation alone.
                if (m_seenServiceFiles.size() > 0) {
                    try {
                        for (File f : JiniConfigUtility.getInstanceJiniAppDataConfigDir().listFiles()) {
                            String s = f.getName();
                            // Any ".port" file in the config directory that was not touched this
                            // run is removed, so its port can go to another service later.
                            if (s.endsWith(".port") && !m_seenServiceFiles.contains(s)) { //$NON-NLS-1$
                                s_logger.finer("remove unused port allocation: " + s); //$NON-NLS-1$
                                if (!f.delete()) {
                                    s_logger.fine("unexpected but harmless failure to delete " + f); //$NON-NLS-1$
                                }
                            }
                        }
                    } catch (IOException x) {
                        // nothing we can do here
                    }
                }
            }
        }));
    }

    /**
     * Returns a ServerSocketFactory that can be used to create and bind to a
     * dynamic TCP port. The port is dynamically allocated for the given service
     * name (or {@code null}, if the service name is not known). Multiple
     * invocations of the
     * {@link javax.net.ServerSocketFactory#createServerSocket(int)} method with
     * port number = 0 will issue unique port assignments, using a scheme that
     * reuses the same port numbers when possible. If the service name is
     * non-null, port numbers will be reused across application restarts.
     * 
     * @param serviceName
     *            name of the service using this port, if known
     * @return the dynamic port socket factory
     */
    @NonNull
    public static ServerSocketFactory makeTcpSocketFactory(@CheckForNull final String serviceName) {

        return new ServerSocketFactory() {
            // Each factory instance has its own counter, so numbering restarts per factory, not
            // per service name.
            private final Namer m_namer = new Namer(serviceName);

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException {
                // On the dynamic path the backlog argument is not passed on, and the socket uses
                // the default backlog.
                return (port == 0)
                        ? PortAllocator.getInstance().makeTcpSocket(m_namer.makeName(), bindAddr)
                        : new ServerSocket(port, backlog, bindAddr);
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                return (port == 0)
                        ? PortAllocator.getInstance().makeTcpSocket(m_namer.makeName())
                        : new ServerSocket(port, backlog);
            }

            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                return (port == 0)
                        ? PortAllocator.getInstance().makeTcpSocket(m_namer.makeName())
                        : new ServerSocket(port);
            }
        };
    }

    /**
     * Returns a ServerSocketFactory for creating a dynamic ServerSocketChannel.
     * The port is dynamically allocated for the given service name (or
     * {@code null}, if the service name is not known). Multiple invocations of
     * the {@link javax.net.ServerSocketFactory#createServerSocket(int)} method
     * with port number = 0, will issue unique port assignments, using a scheme
     * that reuses the same port numbers when possible. If the service name is
     * non-null, port numbers will be reused across application restarts.
     * 
     * @param serviceName
     *            name of the service using this port, if known
     * @return the NIO port allocator
     */
    @NonNull
    public static ServerSocketFactory makeNIOTcpSocketFactory(@CheckForNull final String serviceName) {

        return new ServerSocketFactory() {
            private final Namer m_namer = new Namer(serviceName);
            
            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException {
                // The socket comes from a channel, so it can later be used with NIO. The allocator
                // binds this instance rather than creating a plain ServerSocket.
                ServerSocket ss = ServerSocketChannel.open().socket();
                try {
                    if (port == 0) {
                        PortAllocator.getInstance().bindTcpSocket(ss, m_namer.makeName(), bindAddr);
                    } else {
                            ss.bind(new InetSocketAddress(bindAddr, port), backlog);
                    }
                } catch (IOException x) {
                    ss.close();
                    throw x;
                }
                return ss;
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                ServerSocket ss = ServerSocketChannel.open().socket();
                try {
                    if (port == 0) {
                        PortAllocator.getInstance().bindTcpSocket(ss, m_namer.makeName());
                    } else {
                        ss.bind(new InetSocketAddress(port), backlog);
                    }
                } catch (IOException x) {
                    ss.close();
                    throw x;
                }
                return ss;
            }

            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                ServerSocket ss = ServerSocketChannel.open().socket();
                try {
                    if (port == 0) {
                        PortAllocator.getInstance().bindTcpSocket(ss, m_namer.makeName());
                    } else {
                        ss.bind(new InetSocketAddress(port));
                    }
                } catch (IOException x) {
                    ss.close();
                    throw x;
                }
                return ss;
            }
        };
    }

    /**
     * Returns a DatagramSocketFactory that can be used to create and bind to a
     * dynamic UDP port. The port is dynamically allocated for the given service
     * name (or {@code null}, if the service name is not known). Multiple
     * invocations of the 
     * {@link net.jini.lookup.DatagramSocketFactory#createSocket(java.net.SocketAddress)} method
     * with a supplied port number = 0 will issue unique port assignments, using a scheme that
     * reuses the same port numbers when possible. If the service name is
     * non-null, port numbers will be reused across application restarts.
     * 
     * @param serviceName
     *            name of the service using this port, if known
     * @return the dynamic port UDP socket factory
     */
    @NonNull
    public static DatagramSocketFactory makeUdpSocketFactory(@CheckForNull final String serviceName) {

        return new DatagramSocketFactory() {
            private final Namer m_namer = new Namer(serviceName);

            @Override
            public DatagramSocket createSocket() throws SocketException {
                // With no address given, a port is always allocated dynamically.
                return PortAllocator.getInstance().makeUdpSocket(m_namer.makeName());
            }

            @Override
            public DatagramSocket createSocket(SocketAddress addr) throws SocketException {
                if (addr instanceof InetSocketAddress) {
                    InetSocketAddress inetAddr = (InetSocketAddress)addr;
                    return (inetAddr.getPort() == 0)
                            ? PortAllocator.getInstance().makeUdpSocket(m_namer.makeName(), inetAddr.getAddress())
                            : new DatagramSocket(addr);
                } else {
                    return new DatagramSocket(addr);
                }
            }

            @Override
            public DatagramSocket createSocket(int port, InetAddress bindAddr) throws SocketException {
                return (port == 0)
                        ? PortAllocator.getInstance().makeUdpSocket(m_namer.makeName(), bindAddr)
                        : new DatagramSocket(port, bindAddr);
            }
            
        };
    }

    /**
     * Returns a DatagramSocketBinder that can be used to create and bind to a
     * dynamic UDP port. The port is dynamically allocated for the given service
     * name (or {@code null}, if the service name is not known). Multiple
     * invocations of the
     * {@link net.jini.lookup.DatagramSocketBinder#bind(java.net.DatagramSocket, java.net.SocketAddress)} method
     * with a supplied port number = 0 will issue unique port assignments, using a scheme that
     * reuses the same port numbers when possible. If the service name is
     * non-null, port numbers will be reused across application restarts.
     * 
     * @param serviceName
     *            name of the service using this port, if known
     * @return the dynamic port UDP socket binder
     */
    @NonNull
    public static DatagramSocketBinder makeUdpSocketBinder(@CheckForNull final String serviceName) {

        return new DatagramSocketBinder() {
            private final Namer m_namer = new Namer(serviceName);

            @Override
            public void bind(DatagramSocket socket, SocketAddress addr) throws SocketException {
                if (addr instanceof InetSocketAddress) {
                    InetSocketAddress inetAddr = (InetSocketAddress)addr;
                    if (inetAddr.getPort() == 0) {
                        PortAllocator.getInstance().bindUdpSocket(socket, m_namer.makeName(), inetAddr.getAddress());
                    } else {
                        socket.bind(addr);
                    }
                } else {
                    socket.bind(addr);
                }
            }

            @Override
            public void bind(DatagramSocket socket, int port, InetAddress bindAddr) throws SocketException {
                if (port == 0) {
                    PortAllocator.getInstance().bindUdpSocket(socket, m_namer.makeName(), bindAddr);
                } else {
                    socket.bind(new InetSocketAddress(bindAddr, port));
                }
            }
        };
    }

    /**
     * Returns a MulticastSocketFactory that can be used to create and bind to a
     * dynamic UDP port. The port is dynamically allocated for the given service
     * name (or {@code null}, if the service name is not known). Multiple
     * invocations of the 
     * {@link net.jini.lookup.MulticastSocketFactory#createSocket(java.net.SocketAddress)} method
     * with a supplied port number = 0 will issue unique port assignments, using a scheme that
     * reuses the same port numbers when possible. If the service name is
     * non-null, port numbers will be reused across application restarts.
     * 
     * @param serviceName
     *            name of the service using this port, if known
     * @return the dynamic port UDP socket factory
     */
    @NonNull
    public static MulticastSocketFactory makeMulticastSocketFactory(@CheckForNull final String serviceName) {
        
        return new MulticastSocketFactory() {
            private final Namer m_namer = new Namer(serviceName);

            @Override
            public MulticastSocket createSocket() throws IOException {
                // Passing null creates an unbound socket, so the allocator can choose the port
                // before the first bind.
                MulticastSocket ms = new MulticastSocket(null);
                try {
                    // The cast holds because binding an existing socket returns that same instance.
                    return (MulticastSocket)PortAllocator.getInstance().bindUdpSocket(ms, m_namer.makeName());
                } catch (IOException x) {
                    ms.close();
                    throw x;
                }
            }

            @Override
            public MulticastSocket createSocket(SocketAddress addr) throws IOException {
                if (addr instanceof InetSocketAddress) {
                    InetSocketAddress inetAddr = (InetSocketAddress)addr;
                    if (inetAddr.getPort() == 0) {
                        MulticastSocket ms = new MulticastSocket(null);
                        try {
                            return (MulticastSocket)PortAllocator.getInstance().bindUdpSocket(ms, m_namer.makeName(), inetAddr.getAddress());
                        } catch (IOException x) {
                            ms.close();
                            throw x;
                        }
                    } else {
                        return new MulticastSocket(addr);
                    }
                } else {
                    return new MulticastSocket(addr);
                }
            }
        };
    }
    
    /**
     * Binds a TCP ServerSocket using or reusing a dynamically allocated port.
     * If the service name is supplied, a previously used port number will be
     * searched for to reuse when possible.
     * 
     * @param ss
     *            a TCP ServerSocket instance
     * @param serviceName
     *            the name of a service which will use this port
     * @param bindAddr
     *            the bind address for the socket
     * @return the bound ServerSocket, a new instance is created if ss is null
     * @throws SocketException
     *             if unable to bind the port
     */
    @NonNull
    public ServerSocket bindTcpSocket (@CheckForNull ServerSocket ss,
                                       @CheckForNull String serviceName,
                                       @CheckForNull InetAddress bindAddr) throws SocketException {
        return m_tcpAllocator.bindSocket(ss, serviceName, bindAddr);
    }

    /**
     * Binds a TCP ServerSocket using or reusing a dynamically allocated port.
     * If the service name is supplied, a previously used port number will be
     * searched for to reuse when possible. The bind address is selected by the
     * VM.
     * 
     * @param ss
     *            a TCP ServerSocket instance
     * @param serviceName
     *            the name of a service which will use this port
     * @return the bound ServerSocket, a new instance is created if ss is null
     * @throws SocketException
     *             if unable to bind the port
     */
    public ServerSocket bindTcpSocket (@CheckForNull ServerSocket ss,
                                       @CheckForNull String serviceName) throws SocketException {
        return m_tcpAllocator.bindSocket(ss, serviceName, null);
    }
    
    /**
     * Makes a new TCP ServerSocket using or reusing a dynamically allocated port.
     * If the service name is supplied, a previously used port number will be
     * searched for to reuse when possible.
     * 
     * @param serviceName
     *            the name of a service which will use this port
     * @param bindAddr
     *            the bind address for the socket
     * @return the new ServerSocket instance
     * @throws SocketException
     *             if unable to bind the port
     */
    public ServerSocket makeTcpSocket(@CheckForNull String serviceName, @CheckForNull InetAddress bindAddr) throws SocketException {
        return m_tcpAllocator.bindSocket(null, serviceName, bindAddr);
    }
    
    /**
     * Makes a new TCP ServerSocket using or reusing a dynamically allocated port.
     * If the service name is supplied, a previously used port number will be
     * searched for to reuse when possible. The bind address is selected by the
     * VM.
     * 
     * @param serviceName
     *            the name of a service which will use this port
     * @return the new ServerSocket instance
     * @throws SocketException
     *             if unable to bind the port
     */
    public ServerSocket makeTcpSocket(@CheckForNull String serviceName) throws SocketException {
        return m_tcpAllocator.bindSocket(null, serviceName, null);
    }
    
    /**
     * Gets a previously allocated TCP port for the service specified. The port number will be chosen in the same
     * manner as in the bindTCPSocket method, but will not be bound. This can be used to instantiate a service
     * on a consistent port number.
     * 
     * @param serviceName
     *            the name of a service which will use this port, if known
     * @param hint 
     *            port hint
     * @return a valid port number, do not make assumptions about the value returned
     */
    public int getTrialTcpPort(@CheckForNull String serviceName, int hint) {
        return m_tcpAllocator.getTrialPort(serviceName, hint);
    }
    
    /**
     * Confirm with the port allocator that a particular port is in use and bound by the specified
     * service.
     * 
     * @param serviceName
     *            the name of a service which will use this port, if known
     * @param port
     *            the port number
     */
    public void confirmTrialTcpPort(@CheckForNull String serviceName, int port) {
        m_tcpAllocator.confirmTrialPort(serviceName, port);
    }
    
    /**
     * Assign a particular port to a particular service. Assignment must be unique, there is no overloading.
     * 
     * @param serviceName
     *            the name of a service which will use this port
     * @param port
     *            the port number
     */
    public void assignTcpPort(@NonNull String serviceName, int port) {
        m_tcpAllocator.assignPort(serviceName, port);
    }
    
    /**
     * Binds a UDP DatagramSocket using or reusing a dynamically allocated port. 
     * If the service name is supplied, a previously used port number will be 
     * searched for to reuse when possible.
     * 
     * @param ds
     *            an UDP DatagramSocket instance
     * @param serviceName
     *            the name of a service which will use this port
     * @param bindAddr
     *            the bind address for the socket
     * @return the bound DatagramSocket, a new instance is created if ds is null
     * @throws SocketException
     *             if unable to bind the port
     */
    @NonNull
    public DatagramSocket bindUdpSocket (@CheckForNull DatagramSocket ds,
                                         @CheckForNull String serviceName,
                                         @CheckForNull InetAddress bindAddr) throws SocketException {
        return m_udpAllocator.bindSocket(ds, serviceName, bindAddr);
    }
    
    /**
     * Binds a UDP DatagramSocket using or reusing a dynamically allocated port. 
     * If the service name is supplied, a previously used port number will be 
     * searched for to reuse when possible. The bind address is selected by the VM.
     * 
     * @param ds
     *            an UDP DatagramSocket instance
     * @param serviceName
     *            the name of a service which will use this port
     * @return the bound DatagramSocket, a new instance is created if ds is null
     * @throws SocketException
     *             if unable to bind the port
     */
    public DatagramSocket bindUdpSocket (@CheckForNull DatagramSocket ds,
                                         @CheckForNull String serviceName) throws SocketException {
        return m_udpAllocator.bindSocket(ds, serviceName, null);
    }
    
    /**
     * Makes a new UDP DatagramSocket using or reusing a dynamically allocated port. 
     * If the service name is supplied, a previously used port number will be 
     * searched for to reuse when possible.
     * 
     * @param serviceName
     *            the name of a service which will use this port
     * @param bindAddr
     *            the bind address for the socket
     * @return the new DatagramSocket 
     * @throws SocketException
     *             if unable to bind the port
     */
    public DatagramSocket makeUdpSocket(@CheckForNull String serviceName, @CheckForNull InetAddress bindAddr) throws SocketException {
        return m_udpAllocator.bindSocket(null, serviceName, bindAddr);
    }
    
    /**
     * Makes a new UDP DatagramSocket using or reusing a dynamically allocated port. 
     * If the service name is supplied, a previously used port number will be 
     * searched for to reuse when possible. The bind address is selected by the VM.
     * 
     * @param serviceName
     *            the name of a service which will use this port
     * @return the new DatagramSocket instance
     * @throws SocketException
     *             if unable to bind the port
     */
    public DatagramSocket makeUdpSocket(@CheckForNull String serviceName) throws SocketException {
        return m_udpAllocator.bindSocket(null, serviceName, null);
    }
    
    /**
     * Gets a previously allocated UDP port for the service specified. The port number will be chosen in the same
     * manner as in the bindUDPSocket method, but will not be bound. This can be used to instantiate a service
     * on a consistent port number.
     * 
     * @param serviceName
     *            the name of a service which will use this port
     * @param hint
     *            port hint
     * @return a valid port number, do not make assumptions about the value returned
     */
    public int getTrialUdpPort(@CheckForNull String serviceName, int hint) {
        return m_udpAllocator.getTrialPort(serviceName, hint);
    }
    
    /**
     * Confirm with the port allocator that a particular port is in use and bound by the specified
     * service.
     * 
     * @param serviceName
     *            the name of a service which will use this port
     * @param port
     *            the port number
     */
    public void confirmTrialUdpPort(@CheckForNull String serviceName, int port) {
        m_udpAllocator.confirmTrialPort(serviceName, port);
    }
    
    /**
     * Assign a particular port to a particular service. Assignment must be unique, there is no overloading.
     * 
     * @param serviceName
     *            the name of a service which will use this port
     * @param port
     *            the port number
     */
    public void assignUdpPort(@NonNull String serviceName, int port) {
        m_udpAllocator.assignPort(serviceName, port);
    }
    

    //
    // allocation logic for different service types
    //
    private abstract class PortAllocatorType<T> {
        
        /**
         * m_lock guards m_lastPort only. m_assignedPorts is guarded by its own monitor, and file
         * I/O runs outside both.
         */
        private final Object m_lock = new Object();
        private final String m_protocol;
        private final boolean m_enabled;
        private final int m_lowPort;
        private final int m_highPort;
        private int m_lastPort;
        /**
         * Maps a service name to a port fixed by assignPort. Every value lies outside the dynamic
         * range.
         */
        private final Map<String,Integer> m_assignedPorts = new HashMap<String,Integer>();

        @edu.umd.cs.findbugs.annotations.SuppressWarnings("DMI_HARDCODED_ABSOLUTE_FILENAME")   
        protected PortAllocatorType(@NonNull String protocol, int defaultLowPort, int defaultHighPort) {
            m_protocol = protocol;
            // Integer.getInteger falls back to the default when the property is missing or not a
            // valid integer.
            m_lowPort = Integer.getInteger(PREFKEY_PREFIX + m_protocol + ".low", defaultLowPort); //$NON-NLS-1$
            m_highPort = Integer.getInteger(PREFKEY_PREFIX + m_protocol + ".high", defaultHighPort); //$NON-NLS-1$
            // Starting one below the low end makes the first increment hand out the low port
            // itself.
            m_lastPort = m_lowPort - 1;
            // The enable marker file takes precedence over the disable marker file. Only if
            // neither exists does the "enabled" system property decide, and that property defaults
            // to false.
            if ((new File("C:\\AppData\\local\\Avid\\portallocator.enable")).exists()) { //$NON-NLS-1$
                m_enabled = true;
            } else if ((new File("C:\\AppData\\local\\Avid\\portallocator.disable")).exists()) { //$NON-NLS-1$
                m_enabled = false;
            } else {
                m_enabled = Boolean.valueOf(System.getProperty(PREFKEY_PREFIX + "enabled", "false")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        public void assignPort(@NonNull String serviceName, int port) {
            // Fixed assignments must lie outside the dynamic range, so they can never collide with
            // allocated ports. An in-range request is only logged and ignored.
            if (port >= m_lowPort && port <= m_highPort) {
                s_logger.severe("Cannot assign a port in the dynamic allocation range: " + serviceName + ", " + port); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            synchronized (m_assignedPorts) {
                Integer p = m_assignedPorts.get(serviceName);
                if (p != null) {
                    // Assigning the same port again to the same service is a silent no-op. A
                    // different port is refused and the first assignment stays.
                    if (port != p.intValue()) {
                        s_logger.severe("Attempted to reassign port for " + serviceName + " from " + p + " to " + port); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                    return;
                }
                // No port may be assigned to two services. This linear check scans every existing
                // assignment.
                for (Map.Entry<String, Integer> e : m_assignedPorts.entrySet()) {
                    if (e.getValue() == port) {
                        s_logger.severe("Port " + port + " is already assigned to " + e.getKey() + ", cannot reassign to " + serviceName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        return;
                    }
                }
                m_assignedPorts.put(serviceName, port);
            }
        }
        
        public int getTrialPort(@CheckForNull String serviceName, int hint) {
            
            // Only the sign of the hint matters. A positive hint skips the persisted port and
            // takes the next port in rotation.
            if (hint <= 0) {
                int port = readPort(serviceName);
                if (m_lowPort <= port && port <= m_highPort) {
                    synchronized (m_lock) {
                        // The reused port is stepped past so the next trial or scan does not hand
                        // it out again.
                        if (m_lastPort < port && port < m_highPort) {
                            m_lastPort = port + 1;
                        }
                    }
                    return port;
                }
            }
            
            synchronized (m_lock) {
                // Trial ports always wrap back into the range and are never checked for
                // availability. Call confirmTrialPort once the port is actually bound.
                if (++m_lastPort > m_highPort) {
                    m_lastPort = m_lowPort;
                }
                return m_lastPort;
            }
        }

        public void confirmTrialPort(@CheckForNull String serviceName, int port) {
            
            // Out-of-range ports, such as fixed assignments, are never persisted.
            if (m_lowPort <= port && port <= m_highPort) {
                writePort(serviceName, port);
            }
        }
        
        @NonNull
        public T bindSocket(@CheckForNull T t, @CheckForNull String serviceName, @CheckForNull InetAddress bindAddr) throws SocketException {

            // early out so you can run with the port allocator disabled by default
            if (!m_enabled) {
                // With the allocator disabled, the system picks an ephemeral port. If even that
                // bind fails, the normal allocation below is tried as a fallback.
                try {
                    return bindPort(t, 0, bindAddr);
                } catch (IOException x) {
                    // fall through to allocator logic
                }
            }

            // A specific bind address is only logged here. Allocation proceeds the same way as for
            // the wildcard address.
            if (null != bindAddr) {
                s_logger.fine("Potential port collision, attempt to bind to non-null address:" + serviceName + ", " + bindAddr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            
            T sock = null;
            int port = 0;
            
            if (serviceName != null) {
                
                // try to use assigned port
                synchronized (m_assignedPorts) {
                    Integer p = m_assignedPorts.get(serviceName);
                    if (null != p) {
                        port = p.intValue();
                    }
                }
                // Assigned ports are outside the range, so a successful bind here is never written
                // to a port file.
                if (port > 0) {
                    s_logger.finer("Try to use assigned " + m_protocol + " port " + port + " for service " + serviceName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    try {
                        sock = bindPort(t, port, bindAddr);
                    } catch (IOException x) {
                        s_logger.log(Level.FINER, "Failed to reuse " + m_protocol + " port " + port + " for service " + serviceName + "; " + x); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    }
                }
                
                // try to reuse port from file system
                if (null == sock) {
                    // Reached both when there is no assignment and when the assigned port could
                    // not be bound.
                    port = readPort(serviceName);
                    if (m_lowPort <= port && port <= m_highPort) {
                        synchronized (m_lock) {
                            // Moving m_lastPort up to the reused port makes later scans start
                            // after it instead of handing out ports below it again.
                            if (m_lastPort < port && port < m_highPort) {
                                m_lastPort = port;
                            }
                        }
                        s_logger.finer("Try to reuse " + m_protocol + " port " + port + " for service " + serviceName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        try {
                            sock = bindPort(t, port, bindAddr);
                        } catch (IOException x) {
                            s_logger.log(Level.FINER, "Failed to reuse " + m_protocol + " port " + port + " for service " + serviceName + "; " + x); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        }
                    }
                }
            }
            
            // otherwise bind an unused port
            boolean wrapped = false;
            // Scan for a free port, passing through the range at most once per call. Example with
            // the defaults: m_lastPort 56399 increments to 56400, which is past the high end, so
            // it restarts at 56025. If the whole range fails, the loop keeps going above the range
            // (56400, 56401, ...) instead of wrapping again.
            while (sock == null) {
                synchronized (m_lock) {
                    if ((++m_lastPort > m_highPort) && !wrapped) {
                        m_lastPort = m_lowPort;
                        wrapped = true;
                    }
                    port = m_lastPort;
                }
                // Nothing above 65535 can be bound, so once the scan has gone past the range and
                // reaches 65536 the call fails instead of looping forever.
                if (port > 0xFFFF) {
                    throw new SocketException("Port range exhausted"); //$NON-NLS-1$
                }
                try {
                    sock = bindPort(t, port, bindAddr);
                    // Only in-range ports are persisted for reuse. A port found after running past
                    // the range is still returned, but only logged.
                    if (m_lowPort <= port && port <= m_highPort) {
                        writePort(serviceName, port);
                    } else if (port > m_highPort) {
                        s_logger.warning("Issuing " + m_protocol + " port outside of configured range: " + port + " vs. " + m_lowPort + "-" + m_highPort); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                } catch (IOException x) {
                    s_logger.log(Level.FINEST, "Failed to bind " + m_protocol + " port " + port); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            
            s_logger.log(Level.FINE, "Using " + m_protocol + " port " + port + " for service " + serviceName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return sock;
        }
        
        protected abstract T bindPort(@CheckForNull T t, int port, @CheckForNull InetAddress bindAddr) throws IOException;
        
        private int readPort(@CheckForNull String serviceName) {
            int port = 0;
            boolean writeentry = false;
            if (serviceName != null) {
                try {
                    // The file name holds only the service name, so a TCP and a UDP allocation for
                    // the same service share one file. The protocol line inside tells them apart.
                    File f = JiniConfigUtility.getInstanceJiniAppDataConfigFile(serviceName + ".port"); //$NON-NLS-1$
                    if (f.exists()) {
                        FileInputStream fis = new FileInputStream(f);
                        try {
                            DataInputStream dis = new DataInputStream(fis);
                            try {
                                byte[] bytes = new byte[(int)f.length()];
                                dis.readFully(bytes);
                                // The file holds two lines: the protocol name, then the port. A
                                // protocol mismatch yields 0, which is outside the range, so
                                // callers fall back to scanning.
                                StringTokenizer st = new StringTokenizer(new String(bytes, "UTF8"), "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                                String s = st.nextToken();
                                port = Integer.parseInt(st.nextToken());
                                if (!m_protocol.equals(s)) {
                                    s_logger.warning("mismatched protocol for " + serviceName + ", " + port + ": " + m_protocol + " vs. " + s); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                    port = 0;
                                }
                                // Recording the file as seen keeps the shutdown hook from deleting
                                // it.
                                m_seenServiceFiles.add(serviceName + ".port"); //$NON-NLS-1$
                            } finally {
                                try {
                                    dis.close();
                                } catch (IOException x) {
                                }
                            }
                        } catch (Exception x) {
                            // An unreadable or malformed file is rewritten below with whatever
                            // port was parsed so far, often 0. That 0 is treated as no reuse on
                            // the next read.
                            writeentry = true;
                        } finally {
                            try {
                                fis.close();
                            } catch (IOException x) {
                            }
                        }
                    }
                } catch (Throwable x) {
                }
                if (writeentry) {
                    writePort(serviceName, port);
                }
            }
            return port;
        }
    
        private void writePort(@CheckForNull String serviceName, int port) {
            try {
                if (serviceName != null) {
                    File f = JiniConfigUtility.getInstanceJiniAppDataConfigFile(serviceName + ".port"); //$NON-NLS-1$
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        // This writes the same two-line format that readPort parses.
                        fos.write((m_protocol + "\n" + port + "\n").getBytes("UTF8")); //$NON-NLS-1$ //$NON-NLS-2$
                        m_seenServiceFiles.add(serviceName + ".port"); //$NON-NLS-1$
                    } finally {
                        fos.close();
                    }
                }
            } catch (Throwable x) {
                s_logger.log(Level.WARNING, "Could not write port to file for service " + serviceName, x); //$NON-NLS-1$
            }
        }
    
    }

    private final class TcpAllocator extends PortAllocatorType<ServerSocket> {
        protected TcpAllocator() {
            super("tcp", DEFAULT_TCP_LOW_PORT, DEFAULT_TCP_HIGH_PORT); //$NON-NLS-1$
        }
        @Override
        protected ServerSocket bindPort(ServerSocket t, int port, InetAddress bindAddr) throws IOException {
            if (null == t) {
                // A backlog of 0 lets ServerSocket use its implementation default.
                return new ServerSocket(port, 0, bindAddr);
            }
            t.bind(new InetSocketAddress(bindAddr, port));
            return t;
        }
    }

    private final class UdpAllocator extends PortAllocatorType<DatagramSocket> {
        protected UdpAllocator() {
            super("udp", DEFAULT_UDP_LOW_PORT, DEFAULT_UDP_HIGH_PORT); //$NON-NLS-1$
        }
        @Override
        protected DatagramSocket bindPort(DatagramSocket t, int port, InetAddress bindAddr) throws IOException {
            if (null == t) {
                // A null bind address means the wildcard address.
                return new DatagramSocket(port, bindAddr);
            }
            t.bind(new InetSocketAddress(bindAddr, port));
            return t;
        }
    }

}
