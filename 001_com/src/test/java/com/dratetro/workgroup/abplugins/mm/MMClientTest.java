package com.dratetro.workgroup.abplugins.mm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.CheckInCheckOutTest;
import com.dratetro.workgroup.abplugins.interfaces.AvQueryMobs;
import com.dratetro.workgroup.abplugins.interfaces.AvUpdateHeadframeCmd;
import com.dratetro.workgroup.abplugins.metadata.mobtoXML;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;
import com.dratetro.workgroup.abplugins.util.AvConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.ResponseHandler;

/** The media-manager client against a small media-manager endpoint on 127.0.0.1 (port 80, as the client names it). */
public class MMClientTest {
    private static final String HOST = "127.0.0.1";
    private HttpServer server;
    private String version = "4.0";
    private final List<String> posted = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        try {
            server = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
        } catch (java.io.IOException portTaken) {
            org.junit.Assume.assumeNoException("port 80 is not free for this user", portTaken);
        }
        server.createContext("/omm/", this::handle);
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    private void handle(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath();
        String query = x.getRequestURI().getQuery();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        x.getRequestBody().transferTo(in);
        String answer = null;
        if (path.equals("/omm/mm.ini") && version != null) {
            answer = "Version=" + version + "\nCheckInICS=/omm/checkin?\nCheckOutICS=/omm/checkout?\nGetCatalogsICS=/omm/catalogs?\n";
        } else if (path.equals("/omm/catalogs")) {
            answer = query.equals("UserName=editor") ? "News\tSports\t" : x.getRequestURI().getRawQuery().equals("UserName=night+%26+day") ? "Late" : "";
        } else if (path.equals("/omm/checkout")) {
            answer = "<mm>" + query + "</mm>";
        } else if (path.equals("/omm/checkin")) {
            posted.add(in.toString("UTF-8"));
            answer = "ok";
        }
        byte[] b = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    @Test
    public void readsTheServerConfigurationCatalogsAndMetadata() throws Exception {
        MMClient client = new MMClient();
        assertEquals(Client.MM, client.getWGVersion(HOST));
        assertArrayEquals(new String[] { "News", "Sports" }, client.getCatalogs(HOST, "editor"));
        assertArrayEquals(new String[] { "Late" }, client.getCatalogs(HOST, "night & day"));
        InputStream metadata = client.getStreamForHeadframe(HOST, "060a2b34");
        assertEquals("<mm>UID=060a2b34&type=HeadFrame</mm>", MMClient.parseIStoString(metadata));
        version = null;
        assertEquals("no mm.ini", Client.AB, client.getWGVersion(HOST));
    }

    @Test
    public void fileMobsAreListedAtTheirOwnLevel() throws Exception {
        AvFixture.seed();
        AvConnection connection = AvFixture.connect("editor", "secret");
        try {
            CheckInCheckOutTest.checkIn(connection.getProjectNode(), "/Incoming", CheckInCheckOutTest.bin());
            mobtoXML xml = new mobtoXML();
            new AvQueryMobs().Query(connection.getProjectNode(), AvFixture.id("1.100.1"), xml);
            assertTrue(xml.toString(), xml.toString().contains("<mob id=\"" + AvFixture.id("1.200.1") + "\" level=\"2\""));
        } finally {
            connection.logout();
        }
    }

    @Test
    public void checksAClipIntoACatalogAsAMultipartPost() throws Exception {
        AvFixture.seed();
        AvConnection connection = AvFixture.connect("editor", "secret");
        try {
            LinkNode clip = CheckInCheckOutTest.checkIn(connection.getProjectNode(), "/Incoming", CheckInCheckOutTest.bin());
            File frame = File.createTempFile("frame", ".jpg");
            Files.write(frame.toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));
            AvUpdateHeadframeCmd headframe = AvUpdateHeadframeCmd.create();
            headframe.setHeadframeFile(frame.getPath());
            headframe.execute(new ResponseHandler(), clip.getTarget());
            try {
                assertTrue(new MMClient().checkintoCatalog(HOST, "News & Sports", clip.getTarget()));
            } finally {
                // in case the client left its checked-out files in the working directory
                for (String type : new String[] { "AAF", "jpg" }) {
                    new File(clip.getTarget().getName() + "-" + Thread.currentThread().getName() + "." + type).delete();
                }
            }
        } finally {
            connection.logout();
        }
        assertEquals(1, posted.size());
        String body = posted.get(0);
        assertTrue(body, body.contains("name=\"catalogname\"\r\n\r\nNews+%26+Sports\r\n"));
        assertTrue(body, body.contains("name=\"AAFXML\"; filename=\"abc.xml\""));
        assertTrue(body, body.contains("Content-Type: application/octet-stream\r\n\r\nJPEG\r\n"));
    }
}
