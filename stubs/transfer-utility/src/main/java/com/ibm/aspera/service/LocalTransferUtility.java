/*
 * Stand-in for the local transfer utility service that com.ibm.aspera.AsperaIDS drives on
 * localhost:48807. It is not the real utility: the "remote" side of every session is a folder on
 * this machine, under which remote paths are resolved. Protocol as AsperaIDS speaks it: a request
 * is a list of fields, each a little-endian 4-byte length and that many bytes, ended by a length
 * of 0; a reply is a little-endian 4-byte code, and a negative code -n is followed by n bytes of
 * error text. Replies are sent for open, move and pctc only.
 */
package com.ibm.aspera.service;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalTransferUtility implements AutoCloseable
{
    public static final int PORT = 48807;

    private final File root;
    private final ServerSocket server;
    private final AtomicInteger nextSession = new AtomicInteger(1);
    /** Outcome of the last put of each session: null while running, "" when done, else the error. */
    private final Map<Integer, String> transfers = new ConcurrentHashMap<>();

    public LocalTransferUtility(File root, int port) throws IOException
    {
        this.root = root;
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "transfer-utility");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception
    {
        File root = new File(args.length > 0 ? args[0] : "transfer-root");
        root.mkdirs();
        new LocalTransferUtility(root, PORT);
        System.out.println("Transfer utility on 127.0.0.1:" + PORT + ", remote folder " + root.getAbsolutePath());
        Thread.currentThread().join();
    }

    private void acceptLoop()
    {
        while (!server.isClosed())
        {
            try
            {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "transfer-session");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    private void serve(Socket s)
    {
        try (Socket sock = s;
             DataInputStream in = new DataInputStream(sock.getInputStream());
             DataOutputStream out = new DataOutputStream(sock.getOutputStream()))
        {
            while (true)
            {
                handle(readRequest(in), out);
            }
        }
        catch (IOException end)
        {
            // client gone
        }
    }

    private static List<String> readRequest(DataInputStream in) throws IOException
    {
        List<String> fields = new ArrayList<>();
        int len;
        while ((len = Integer.reverseBytes(in.readInt())) != 0)
        {
            byte[] b = new byte[len];
            in.readFully(b);
            fields.add(new String(b, StandardCharsets.UTF_8));
        }
        if (fields.isEmpty())
            throw new EOFException("empty request");
        return fields;
    }

    private void handle(List<String> f, DataOutputStream out) throws IOException
    {
        switch (f.get(0))
        {
            case "open":
                reply(out, nextSession.getAndIncrement(), null);
                break;
            case "move":
            {
                File from = remote(f.get(2));
                if (!from.exists())
                {
                    reply(out, 0, "No such file: " + f.get(2));
                    break;
                }
                File to = remote(f.get(3));
                to.getParentFile().mkdirs();
                reply(out, 0, from.renameTo(to) ? null : "Could not move " + f.get(2));
                break;
            }
            case "put":
                put(Integer.valueOf(f.get(1)), new File(f.get(2)), remote(f.get(3)));
                break;
            case "pctc":
            {
                String outcome = transfers.get(Integer.valueOf(f.get(1)));
                if (outcome == null)
                    reply(out, 0, null);
                else
                    reply(out, 100, outcome.isEmpty() ? null : outcome);
                break;
            }
            case "dele":
                Files.deleteIfExists(remote(f.get(2)).toPath());
                break;
            case "rmdr":
                deleteTree(remote(f.get(2)));
                break;
            default: // log, reop, clos: nothing to answer
                break;
        }
        out.flush();
    }

    private void put(Integer session, File source, File target)
    {
        transfers.remove(session);
        new Thread(() -> {
            try
            {
                target.getParentFile().mkdirs();
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                transfers.put(session, "");
            }
            catch (IOException e)
            {
                transfers.put(session, "Transfer failed: " + e);
            }
        }).start();
    }

    private static void reply(DataOutputStream out, int code, String error) throws IOException
    {
        if (error == null)
        {
            out.writeInt(Integer.reverseBytes(code));
            return;
        }
        byte[] b = error.getBytes(StandardCharsets.UTF_8);
        out.writeInt(Integer.reverseBytes(-b.length));
        out.write(b);
    }

    /** Where a remote path of the client lies in this utility's folder. */
    public File remote(String path)
    {
        return new File(root, path.replace(':', '_'));
    }

    private static void deleteTree(File f)
    {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                deleteTree(c);
        f.delete();
    }

    @Override
    public void close() throws IOException
    {
        server.close();
    }
}
