/*
 * Exposes the platform MBean server over JMX remote. start creates an RMI registry on the first
 * usable port from a list and starts an RMI connector whose JNDI URL points into that registry. It
 * then registers a JVM shutdown hook and writes the bound port to a jmxremote.port file. All
 * running state is one immutable JMXRemoteServerInfo held under m_lock: start stores it, the
 * getters read it, and stop or the shutdown hook clears it. Whichever of stop or the hook clears
 * the field first does the teardown, which stops the connector and then unexports the registry.
 */
package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.net.ServerSocketFactory;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public class JMXRemoteServer {

    /**
     * Thrown by startInternal when creating the registry or connector raises a RemoteException;
     * start takes it as the cue to try the next port.
     */
    public static class PortAlreadyUsedException extends Exception {

        private static final long serialVersionUID = -8041116817584018380L;

        public PortAlreadyUsedException( @NonNull Throwable x ) {
            super( x );
        }

    }

    private static final Logger s_logger = Logger.getLogger( JMXRemoteServer.class.getName() );

    /**
     * One started connector: the registry clients look it up through, the connector, and the host
     * and actual port written into its URL. It is stored and removed whole, so readers never see a
     * half-filled server.
     */
    @Immutable
    private static final class JMXRemoteServerInfo {

        private final Registry m_registry;
        private final JMXConnectorServer m_server;
        private final String m_host;
        private final int m_port;

        private JMXRemoteServerInfo( @NonNull Registry registry, @NonNull JMXConnectorServer server, @NonNull String host, int port ) {
            m_registry = registry;
            m_server = server;
            m_host = host;
            m_port = port;
        }
    }

    /**
     * Created lazily by getInstance under the class lock.
     */
    @GuardedBy("JMXRemoteServer.class")
    private static JMXRemoteServer s_instance = null;

    @NonNull
    public static synchronized JMXRemoteServer getInstance() {
        if ( null == s_instance ) {
            s_instance = new JMXRemoteServer();
        }
        return s_instance;
    }

    /**
     * Null whenever no server is held; set by start and cleared by stop or the shutdown hook,
     * always under m_lock.
     */
    @GuardedBy("m_lock")
    private JMXRemoteServerInfo m_serverInfo = null;

    /**
     * Hook registered for the current server, kept so stop or a later start can deregister it.
     */
    @GuardedBy("m_lock")
    private Thread m_shutdownHook = null;

    private final Object m_lock = new Object();

    /**
     * Package-private, so code outside this package reaches the shared instance through
     * getInstance.
     */
    JMXRemoteServer() {}

    /**
     * True only when a server is stored and its connector still reports active; a connector
     * stopped elsewhere makes this false while m_serverInfo is still set.
     */
    public boolean isRunning() {
        synchronized( m_lock ) {
            return m_serverInfo != null && m_serverInfo.m_server.isActive();
        }
    }

    @CheckForNull
    public JMXServiceURL getServiceURL() {
        synchronized( m_lock ) {
            return ( m_serverInfo == null ) ? null : m_serverInfo.m_server.getAddress();
        }
    }

    /**
     * Gives the port the registry actually bound, e.g. the system-chosen port when 0 was
     * requested, or 0 when no server is stored.
     */
    public int getServicePort() {
        synchronized( m_lock ) {
            return ( m_serverInfo == null ) ? 0 : m_serverInfo.m_port;
        }
    }

    @CheckForNull
    public String getServiceHost() {
        synchronized( m_lock ) {
            return ( m_serverInfo == null ) ? null : m_serverInfo.m_host;
        }
    }

    /**
     * Tries each port in order until one starts and returns the bound port, or 0 if none started;
     * port failures are logged, not thrown.
     */
    public int start( @NonNull String host, int... ports ) throws IllegalArgumentException {
        synchronized( m_lock ) {
            if ( host == null || host.length() == 0 ) {
                throw new IllegalArgumentException( "The hostname must be specified." );
            }

            // A second start while running returns the existing port even if host or ports differ;
            // isRunning re-enters m_lock, which Java monitors allow.
            if ( isRunning() ) {

                s_logger.info( "JMX connector server is already started on port:" + getServicePort()
                        + " at URL:" + getServiceURL() );
                return getServicePort();
            }

            // A missing or empty list becomes {0}, so the registry binds to a port the system
            // chooses.
            if ( ports == null || ports.length == 0 ) {
                ports = new int[]
                    { 0 };
            }

            // Example: with ports {9000, 9001} and 9000 taken, registry creation throws a
            // RemoteException, startInternal turns it into PortAlreadyUsedException, and the
            // warning is logged before the loop continues. 9001 then succeeds, its info is stored
            // and break ends the loop.
            for ( int port : ports ) {
                Thread t = Thread.currentThread();
                ClassLoader loader = t.getContextClassLoader();

                try {
                    // The system class loader is the context loader for the whole connector setup;
                    // the finally block restores the caller's loader on every path, including each
                    // continue.
                    t.setContextClassLoader( ClassLoader.getSystemClassLoader() );

                    JMXRemoteServerInfo serverInfo = startInternal( host, port );
                    if ( serverInfo == null ) {
                        throw new UnexpectedException( "JMX remote server was not started successfully." );
                    }

                    // Stored before addShutdownHook, so the hook always finds a server to stop.
                    m_serverInfo = serverInfo;
                    s_logger.info( "JMX Remote Server started successfully on port " + getServicePort()
                            + " (or at url=" + getServiceURL() + ")" );
                    addShutdownHook();
                } catch ( PortAlreadyUsedException e ) {
                    s_logger.log( Level.WARNING, "JMX connector server failed to start on port " + port
                            + " (port already used). ", e );
                    continue;
                } catch ( UnexpectedException e ) {
                    s_logger.log( Level.WARNING, "JMX connector server failed to start on port " + port, e );
                    continue;
                } catch ( Throwable e ) {
                    s_logger.log( Level.WARNING, "JMX connector server failed to start on port " + port, e );
                    continue;
                } finally {
                    // Restore the context class loader
                    t.setContextClassLoader( loader );
                }

                // Reached only after a successful start, because every catch ends in continue.
                break;
            }

            // Success is judged from the stored state, not a loop flag; the port file is written
            // once, after the loop.
            if ( !isRunning() ) {
                s_logger
                        .severe( "Failed to start JMX connector server on any of the ports specified ("
                                + Arrays.toString( ports ) + ")" );
            } else {
                createJMXRemotePortFile( getServicePort() );
            }

            return getServicePort();
        }
    }

    /**
     * Throws IllegalStateException when nothing is stored. The field is cleared and the hook
     * removed under m_lock, but teardown runs after the lock is released, so getters and start are
     * not blocked while the connector stops.
     */
    public void stop() {
        JMXRemoteServerInfo serverInfo = null;
        synchronized( m_lock ) {
            if ( m_serverInfo == null ) {
                throw new IllegalStateException( "JMXRemoteServer is not started." );
            }
            serverInfo = m_serverInfo;
            m_serverInfo = null;
            removeShutdownHook();
        }
        internalStop( serverInfo );
    }

    /**
     * Stops the connector before unexporting the registry; each step swallows its own IOException,
     * so a failure in the first still lets the second run.
     */
    private void internalStop( JMXRemoteServerInfo serverInfo ) {
        try {
            s_logger.info( "Stopping JMX Remote Server" );
            serverInfo.m_server.stop();
        } catch ( IOException e ) {
            // Ignore as this is server shutdown
        }

        try {
            s_logger.info( "Unexporting RMI Registry" );
            UnicastRemoteObject.unexportObject( serverInfo.m_registry, true );
        } catch ( IOException e ) {
            // Ignore as this is server shutdown
        }

        s_logger.info( "JMX Remote Server stopped successfully." );
    }

    @GuardedBy("m_lock")
    private void addShutdownHook() {
        removeShutdownHook();
        m_shutdownHook = new Thread( new Runnable() {

            @Override
            public void run() {
                // Claims and clears the info under m_lock; if stop got there first the field is
                // null and the hook returns, so teardown happens once.
                JMXRemoteServerInfo serverInfo = null;
                synchronized( m_lock ) {
                    if ( m_serverInfo == null ) {
                        return;
                    }
                    serverInfo = m_serverInfo;
                    m_serverInfo = null;
                }

                internalStop( serverInfo );
            }

        }, "JMX ShutdownHook" );

        Runtime.getRuntime().addShutdownHook( m_shutdownHook );
    }

    @GuardedBy("m_lock")
    private void removeShutdownHook() {
        if ( null != m_shutdownHook ) {
            Runtime.getRuntime().removeShutdownHook( m_shutdownHook );
            m_shutdownHook = null;
        }
    }

    /**
     * @param host
     * @param requestedPort
     * @return information about the started server
     * @throws PortAlreadyUsedException
     * @throws UnexpectedException
     */
    @NonNull
    private static JMXRemoteServerInfo startInternal( @NonNull String host, int requestedPort ) throws PortAlreadyUsedException,
            UnexpectedException {
        // A RemoteException becomes PortAlreadyUsedException and any other IOException becomes
        // UnexpectedException; in both cases the finally block unexports a registry that was
        // already created.
        s_logger.info( "Initializing JMX Remote Server on " + host + ":" + requestedPort );
        // Get the platform MBeanServer
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        if ( null == server ) {
            throw new UnexpectedException( "Failed to get platform MBean server." );
        }
        /*
         * This is a handle for an intermediate registry used to bootstrap any
         * data about the remote JMX server to the client
         */
        Registry registry = null;
        // Set only on the exception paths. Together with an inactive connector, it tells the
        // finally block that the registry must be unexported.
        boolean failed = false;
        JMXConnectorServer jmxRemoteServer = null;
        int actualPort = 0;
        try {
            // Create an RMI registry.
            s_logger.info( "Exporting RMI registry on port " + requestedPort );

            // One factory makes both the registry socket and, through env, the connector's server
            // socket; it remembers the port of the last socket it created.
            RegistrySocketFactory rssf = new RegistrySocketFactory();
            registry = LocateRegistry.createRegistry( requestedPort, null, rssf );
            // Read right after registry creation, because the connector's own socket, made later
            // by the same factory, would overwrite the recorded port. With requestedPort 0 this
            // gives the port the system picked.
            actualPort = rssf.getPort();

            // Create a JMXService URL with the bound registry
            String strURI = "service:jmx:rmi:///jndi/rmi://" + host + ":" + actualPort + "/jmxrmi";
            // The JNDI form makes the connector bind its stub in this registry under the name
            // jmxrmi, so a client needs only the host and the registry port.
            JMXServiceURL url;
            try {
                url = new JMXServiceURL( strURI );
            } catch ( MalformedURLException e ) {
                throw new UnexpectedException( "Malformed URL Exception on URL: " + strURI, e );
            }
            // Create an RMI connector server
            s_logger.info( "Creating an RMI connector server at URL:" + url.toString() );

            Map<String, Object> env = new HashMap<String, Object>();
            env.put( RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, rssf );
            jmxRemoteServer = JMXConnectorServerFactory.newJMXConnectorServer( url, env, server );

            // Start the RMI connector server
            s_logger.info( "Starting the RMI connector server" );
            jmxRemoteServer.start();
        } catch ( RemoteException e ) {
            // RemoteException extends IOException, so this catch must stay ahead of the
            // IOException one.
            failed = true;
            throw new PortAlreadyUsedException( e );
        } catch ( IOException e ) {
            failed = true;
            throw new UnexpectedException( "JMX remote server was not started due to exception.", e );
        } finally {
            // A registry is rolled back when an exception path ran or the connector exists but did
            // not become active; a rollback failure is only logged.
            if ( registry != null && ( failed || ( jmxRemoteServer != null && !jmxRemoteServer.isActive() ) ) ) {
                try {
                    UnicastRemoteObject.unexportObject( registry, true );
                } catch ( Exception e ) {
                    s_logger.log( Level.WARNING, "Failed to start JMX, and then failed to roll back exported RMI server", e );
                }
            }
        }
        return new JMXRemoteServerInfo( registry, jmxRemoteServer, host, actualPort );
    }

    private static final class RegistrySocketFactory implements RMIServerSocketFactory {

        private final ServerSocketFactory m_ssf = PortAllocator.makeTcpSocketFactory( JMXRemoteServer.class.getName() );

        private int m_lastPort = 0;

        @Override
        public ServerSocket createServerSocket( int localPort ) throws IOException {
            ServerSocket s = m_ssf.createServerSocket( localPort );
            // Records the bound port, which differs from localPort when 0 asks the system to
            // choose.
            m_lastPort = s.getLocalPort();
            return s;
        }

        public int getPort() {
            return m_lastPort;
        }
    }

    /**
     * Writes the port as decimal ASCII with no newline, e.g. port 9001 becomes the four bytes of
     * "9001". A write failure is logged at INFO and does not affect start's result.
     */
    private void createJMXRemotePortFile( int port ) {
        try {
            File portFile = JiniConfigUtility.getInstanceJiniAppDataConfigFile( "jmxremote.port" );

            FileOutputStream fileOutputStream = new FileOutputStream( portFile );
            try {
                DataOutputStream outputData = new DataOutputStream( fileOutputStream );
                try {
                    outputData.writeBytes( Integer.toString( port ) );
                } finally {
                    outputData.close();
                }
            } finally {
                fileOutputStream.close();
            }
        } catch ( IOException e ) {
            s_logger.log( Level.INFO, "Failed to write jmxremote.port file.", e );
        }
    }
}
