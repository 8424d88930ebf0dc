package com.dratetro.workgroup.diagnostics;

import static org.junit.Assert.*;

import com.dratetro.workgroup.diagnostics.logging.AvidLogManager;
import com.dratetro.workgroup.diagnostics.logging.AvidLoggingSetup;
import com.dratetro.workgroup.diagnostics.logging.ILogFileProvider;
import com.dratetro.workgroup.diagnostics.remotelogging.IRemoteLoggingConfiguration;
import com.dratetro.workgroup.diagnostics.remotelogging.IRemoteLoggingProducer;
import com.dratetro.workgroup.diagnostics.remotelogging.RemoteLoggingSetup;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.testsupport.LookupService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;

import org.junit.Test;

/** The log-file provider and the remote-logging service, found through the lookup service. */
public class LoggingServicesTest {

    private static Object find(Class<?> type) throws Exception {
        ServiceItem item = DiscoveryConfiguration.getServiceDiscoveryManager()
            .lookup(new ServiceTemplate(null, new Class[] { type }, null), null, 30000);
        assertNotNull(type.getName(), item);
        return item.service;
    }

    private static String read(Socket socket, String charset, String until) throws Exception {
        socket.setSoTimeout(10000);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
                if (until != null && new String(bytes.toByteArray(), charset).contains(until)) break;
            }
        } catch (SocketTimeoutException e) {
            // return what came
        }
        return new String(bytes.toByteArray(), charset);
    }

    @Test
    public void logFileProviderSendsAFileToASocket() throws Exception {
        LookupService.shared();
        AvidLoggingSetup.getInstance().install();
        ILogFileProvider provider = (ILogFileProvider) find(ILogFileProvider.class);

        File log = new File(AvidLogManager.getLogDir(), "test-provider.alf");
        Files.write(log.toPath(), "provided log content".getBytes("UTF-8"));
        boolean listed = false;
        for (Object[] entry : provider.getLogFileList()) listed |= log.getName().equals(entry[0]);
        assertTrue(listed);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            provider.sendLogFile(log.getName(), new InetSocketAddress(server.getInetAddress(), server.getLocalPort()));
            try (Socket socket = server.accept()) {
                assertEquals("provided log content", read(socket, "UTF-8", null));
            }
        }
    }

    @Test
    public void remoteLoggingStreamsRecordsAndTakesALevel() throws Exception {
        LookupService.shared();
        RemoteLoggingSetup.getInstance().install();
        Object service = find(IRemoteLoggingProducer.class);
        IRemoteLoggingProducer producer = (IRemoteLoggingProducer) service;

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            InetSocketAddress address = new InetSocketAddress(server.getInetAddress(), server.getLocalPort());
            producer.addListener(address);
            try (Socket socket = server.accept()) {
                Logger.getLogger("com.dratetro.test.remote").warning("streamed record 42");
                assertTrue(read(socket, "UTF-16", "streamed record 42").contains("streamed record 42"));
            }
            producer.removeListener(address);
        }

        IRemoteLoggingConfiguration config = (IRemoteLoggingConfiguration) service;
        config.setOverrideLoggingLevel(Level.FINE);
        assertEquals(Level.FINE, AvidLogManager.getLoggerOverrideLevel());
        assertEquals(Level.FINE, config.getOverrideLoggingLevel());
        config.setOverrideLoggingLevel(null);
        assertNull(config.getOverrideLoggingLevel());
    }
}
