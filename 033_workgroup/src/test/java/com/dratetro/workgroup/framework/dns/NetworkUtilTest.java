package com.dratetro.workgroup.framework.dns;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Assume;
import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

/** NetworkUtil's dnsjava queries against a small name server on 127.0.0.1:53. */
public class NetworkUtilTest {

    @Test
    public void queriesANameServer() throws Exception {
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 53));
        } catch (Exception e) {
            Assume.assumeNoException("port 53 is not available", e);
            return;
        }
        Thread server = new Thread() {
            public void run() {
                try {
                    byte[] buffer = new byte[512];
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                        socket.receive(p);
                        Message query = new Message(java.util.Arrays.copyOf(p.getData(), p.getLength()));
                        Message answer = new Message(query.getHeader().getID());
                        answer.getHeader().setFlag(Flags.QR);
                        Record q = query.getQuestion();
                        answer.addRecord(q, Section.QUESTION);
                        if (q.getName().toString().equals("host.test.")) {
                            answer.addRecord(new ARecord(q.getName(), DClass.IN, 60, InetAddress.getByName("10.1.2.3")), Section.ANSWER);
                        } else if (q.getType() == Type.PTR) {
                            answer.addRecord(new PTRRecord(q.getName(), DClass.IN, 60, Name.fromString("host.test.")), Section.ANSWER);
                        }
                        byte[] out = answer.toWire();
                        socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // socket closed
                }
            }
        };
        server.setDaemon(true);
        server.start();
        try {
            InetAddress[] found = NetworkUtil.queryNameServer("127.0.0.1", "host.test");
            assertEquals(1, found.length);
            assertEquals("10.1.2.3", found[0].getHostAddress());
            assertEquals(0, NetworkUtil.queryNameServer("127.0.0.1", "other.test").length);
            assertEquals("host.test.", NetworkUtil.queryNameServerReverse("127.0.0.1", new byte[] { 10, 1, 2, 3 }));
        } finally {
            socket.close();
        }
    }

    @Test
    public void addressesAsText() {
        assertEquals("10.1.2.3", InetUtil.numericToTextFormat(new byte[] { 10, 1, 2, 3 }));
        assertEquals("0:0:0:0:0:0:0:1", InetUtil.numericToTextFormat(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 }));
    }
}
