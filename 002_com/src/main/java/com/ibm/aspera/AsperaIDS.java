package com.ibm.aspera;

import com.dratetro.workgroup.ptransferservice.provider.engine.transport.IFileTransfer;
import com.dratetro.workgroup.ptransferservice.provider.engine.transport.IFileTransferStatusListener;
import com.dratetro.workgroup.ptransferservice.provider.engine.transport.StatusEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Talks to a local utility service over one socket. Each request is a list of string fields. Each
 * reply is a 4-byte code, and a negative code is followed by an error text of that many bytes.
 */
public class AsperaIDS implements IFileTransfer
{

    private String remoteHost = null;
    private String username   = null;
    private ByteBuffer buf = null;
    private Socket sock = null;
    private DataOutputStream sout = null;
    private DataInputStream sin = null;
    private Boolean initialized = false;
    private Integer transferId = -1;
    private IFileTransferStatusListener listener;
    private String [] lastCmd;

    /**
     * Create a new file transfer object.
     */
    public AsperaIDS()
    {
        super();
        this.buf = null;
        // Every outgoing message and incoming reply is staged in this 16384-byte buffer, so a
        // message must fit in it.
        this.buf = ByteBuffer.allocate(16384);
        // sout is still null here, so this first log write fails and constructMsg opens the socket
        // through connectLocal before retrying.
        this.dbg("Initialize Aspera File Transfer Object.");
    }

    /**
     * Establish connection with service object.
     */
    private void connectLocal ()
    {
        System.out.printf ("ConnectLocal\n");
        this.closeSock ();
        try
        {
            this.sock = new Socket ("localhost", 48807);
            this.sin = new DataInputStream (this.sock.getInputStream());
            this.sout = new DataOutputStream (this.sock.getOutputStream());

            // Only an opened session is announced again, by its transfer id, on the new socket.
            if (this.initialized)
            {
                String [] prevCmd = this.lastCmd;
                System.out.printf ("reop time\n");
                this.constructMsgHelper (
                    new String [] {
                        "reop",
                        (this.transferId).toString ()
                    }
                );
                this.lastCmd = prevCmd;
            }
        }
        catch (Exception e)
        {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter( writer );
            e.printStackTrace( printWriter );
            printWriter.flush();

            String stackTrace = writer.toString();
            System.out.println(stackTrace);
        }
    }

    /**
     * Close the current socket, if any.
     */
    private void closeSock ()
    {
        if (this.sock == null)
            return;
        try { this.sock.close (); }
        catch (IOException e) { }
        this.sock = null;
    }

    /**
     * Pack a string into the buffer.
     * @param str to insert into the buffer.
     */
    private void pack (String str)
    {
        // UTF-8, as the service's error texts are; the length prefix counts these bytes.
        this.buf.put(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * This helper function is responsible for sending a message to the
     * utility service.
     *
     * Return 0 on success, or -1 on error.
     */
    private Integer constructMsgHelper (String [] msg)
    {
    	int i;
        // Starts at 4 for the zero terminator. Example: {"pctc", "7"} takes 4+4 + 4+1 + 4 = 17
        // bytes.
        Integer tot_len = 4;

        // A null msg resends lastCmd; a copy is used so lastCmd is only replaced after a
        // successful write.
        if (msg == null)
        {
            // Resend the last command.
            System.out.printf ("re-send last cmd\n");
            msg = new String [this.lastCmd.length];
            System.arraycopy (this.lastCmd, 0, msg, 0, this.lastCmd.length);
        }

        this.buf.clear ();
        for (i = 0; i < msg.length; i++)
        {
            // putInt is big-endian, so reversing the bytes puts the length on the wire
            // little-endian.
            int len = msg[i].getBytes (StandardCharsets.UTF_8).length;
            this.buf.putInt (Integer.reverseBytes (len));
            this.pack (msg[i]);
            tot_len += 4 + len;
        }
        this.buf.putInt (0);
        this.buf.flip();

        try
        {
            this.sout.write (this.buf.array (), 0, tot_len);
        }
        catch (Exception e)
        {
            System.out.printf ("Got -1 while trying to write.\n");
            return (-1);
        }

        // Store the last command so we can send it again if necessary.
        this.lastCmd = new String [msg.length];
        System.arraycopy (msg, 0, this.lastCmd, 0, msg.length);

        return (0);
    }

    /**
     * Create a message to send to the utility service
     *
     * @param msg String array containing fields in the command.
     * @return none
     */
    private void constructMsg (String [] msg)
    {
        // On a failed write the socket is reopened and the message is sent once more; a second
        // failure is only printed.
        if (this.constructMsgHelper (msg) == -1)
        {
            this.connectLocal ();
            if (this.constructMsgHelper (msg) == -1)
            {
                System.out.printf ("Error sending message to local service");
            }
        }
    }

    /**
     * Read the return code from the Aspera utility service.
     *
     * @return -1 if disconnected.
     */
    private Integer getRes ()
    {
    	int code;
        this.buf.clear ();
        code = 0;
        try { code = this.sin.read (this.buf.array(), 0, 4); }
        catch (Exception e)
        {
            System.out.printf ("Re-send from getRes.\n");
            // Dropping the output stream makes the next write fail, which forces constructMsg to
            // reconnect through connectLocal.
            this.sout = null;
            this.constructMsg (null);
            try { code = this.sin.read (this.buf.array(), 0, 4); }
            catch (Exception e2)
            {
                System.out.printf ("No luck, return error.\n");
                return (-1);
            }
        }
        // read returns -1 at end of stream.
        if (code < 0)
        {
            System.out.printf ("got -1 results\n");
            return (-1);
        }
        code = 0;
        // Reply codes are little-endian like the length prefixes. A value of -n means n bytes of
        // error text follow.
        return (Integer.reverseBytes (this.buf.getInt ()));
    }

    /**
     * Get an error string from the Aspera utility service.
     *
     * @param len The length of the error string.
     *
     * @return error string returned from the utility service.
     */
    private String getErr (Integer len)
    {
        this.buf.clear ();
        int ret = 0;
        try { this.sin.readFully (this.buf.array (), 0, len); ret = len; }
        catch (EOFException e) { ret = -1; }
        catch (Exception e)
        {
            return (new String ("Lost connection to Aspera Utility Service."));
        }
        if (ret == -1)
            return (new String ("Connection to Aspera Utility Service was terminated"));

        this.buf.flip ();
        String err = new String ("Could not parse error message");
        // Only the first len bytes are decoded; if decoding fails the fallback text is returned.
        byte [] b = new byte [len];
        System.arraycopy (this.buf.array (), 0, b, 0, len);
        try { err = new String (b, "UTF-8"); }
        catch (Exception e) { }
        return (err);
    }

    /**
     * Print a debug message and also send it to the utility service as a log command.
     */
    private void dbg (String msg)
    {
        Integer err = 0;
        String [] cmd = new String [] { "log", "debug", msg };
        System.out.printf ("DBG: %s\n", msg);
        this.constructMsg (cmd);
    }

    /**
     * Add a listener object to make updates to the UI.
     * @param fileTransferStatusListener The listener to add.
     */
    public void addListener (IFileTransferStatusListener fileTransferStatusListener)
    {
        this.listener = fileTransferStatusListener;
    }

    /**
     * Close the file transfer session.
     */
    public void close ()
    {
        this.dbg ("Closing session");
        String [] cmd = new String [] { "clos" };
        this.constructMsg (cmd);
        this.closeSock ();
        // Resetting these stops connectLocal from sending reop for the closed session, and makes
        // move and put refuse until open is called again.
        this.transferId = -1;
        this.initialized = false;
    }

    /**
     * Delete a file specified by the filename passed in.
     *
     * @param file to delete.
     *
     * @return always true.
     */
    public boolean delete (File file)
    {
        this.dbg ("Got a delete request on " + file.getAbsolutePath());
        // No reply is read, so the result is always true.
        String [] cmd = new String [] { "dele", "" + this.transferId, file.getAbsolutePath() };
        this.constructMsg (cmd);
        return (true);
    }

    /**
     * Get a file for the specified file from the remote source.
     *
     * @param file The name of the (source) file to retrieve.
     * @param start_offset Not yet implemented.
     * @param newFile Not yet implemented (destination).
     */
    public long get (File file, long start_offset, File newFile) throws IOException
    {
        this.dbg ("GET on src=" + file.getAbsolutePath() + " dest=" + newFile.getAbsolutePath() + " (" + start_offset + ")");

        return (0);
    }

    /**
     * Move the source file to a new destination name.
     *
     * @param file
     *        The source file to move.
     * @param newFile
     *        The new (destination) file.
     * @return success or failure of the move.
     */
    public boolean move (File file, File newFile)
    {
        // Without an open session nothing is sent.
        if (!this.initialized)
            return (false);

        this.dbg ("mv " + file.getAbsolutePath() + "->" + newFile.getAbsolutePath());
        String [] cmd = new String [] {
            "move", "" + this.transferId, file.getAbsolutePath(), newFile.getAbsolutePath()
        };
        this.constructMsg (cmd);
        Integer code = this.getRes ();
        if (code < 0)
        {
            String err = this.getErr (-code);
            this.dbg ("Got an error trying to move file: " + err);
            System.out.printf ("Error message=%s\n", err);
            return (false);
        }

        if (this.listener != null)
            this.listener.fireStatusEvent (new StatusEvent (this, 100, "mv"));
        return (true);
    }

    /**
     * Open a connection to the Aspera utility.
     *
     * @param endPointType
     *        (URL) the host name or IP of the server to connect.
     * @param port
     *        the port to communicate with the server.
     * @param userId
     *        the username to authenticate.
     * @param password
     *        the password to authenticate.
     */
    public void open (String endPointType, int port, String userId, String password)
        throws IOException
    {
        this.remoteHost = endPointType;
        // Placeholders keep every field non-null; pack and length() would throw on a null string.
        if (userId == null)
            userId = "un_not_set";
        this.username = userId;
        if (password == null)
            password = "pw_not_set";

        // The password is masked in the log line but sent in the open command.
        this.dbg ("OPEN: " + endPointType + "/" + port + " " + userId + " ********");
        String [] cmd = new String [] { "open", endPointType, userId, password };
        this.constructMsg (cmd);
        // The reply is the session id; a negative value is the length of the error text that
        // follows.
        this.transferId = this.getRes ();
        if (this.transferId < 0)
        {
            String err = this.getErr (-this.transferId);
            throw new IOException ("Aspera error connecting to remote server: " + err);
        }
        this.initialized = true;
        this.dbg (" \\-> " + this.transferId);
    }

    /**
     * Put a file onto the open Aspera connection.
     *
     * @param file
     *        The source file.
     * @param start_offset
     *        Not yet supported.
     * @param newFile
     *        The new (destination) file.
     */
    public long put (File file, long start_offset, File newFile) throws IOException
    {
        if (!this.initialized)
            throw new IOException ("Could not initialize connection to Aspera");

        this.dbg ("Put: " + this.transferId + " " + file.getAbsolutePath() + " " + newFile.getAbsolutePath() + " (" + start_offset + ")");
        String [] cmd = new String [] {
            "put", transferId.toString (),
                    file.getAbsolutePath(), newFile.getAbsolutePath(),
                    start_offset + "", this.remoteHost
        };
        this.constructMsg (cmd);
        // Blocks until the service reports 100 percent or an error.
        String err = this.updatePercentComplete ();
        if (!err.isEmpty ())
            throw (new IOException ("Aspera transfer error: " + err));
        // Reports the whole local file length, whatever start_offset is.
        return file.length ();
    }

    /**
     * Remove the directory specified.
     *
     * @param file
     *        the directory to remove.
     *
     * @return always true.
     */
    public boolean rmdir (File file)
    {
        this.dbg ("rmdir: " + file.getAbsolutePath());
        // As with delete, no reply is read.
        String [] cmd = new String [] { "rmdr", this.transferId.toString(), file.getAbsolutePath() };
        this.constructMsg (cmd);
        return (true);
    }

    /**
     * Set the size of the buffer that is used for data transfers.
     *
     * @param size
     *        The new buffer size.
     */
    public void setBufferSize (int size)
    {
        // Only logged; the staging buffer stays 16384 bytes.
        this.dbg ("setBufferSize: " + size);
    }

    /**
     * Poll the percent complete while a transfer is running and report it to the listener.
     *
     * @return the error message, or an empty string when the transfer completed.
     */
    private String updatePercentComplete ()
    {
    	Integer amt_complete = 0;
    	Integer last_update = 0;
    	int sleep_time = 300; // ms
        String [] cmd = new String [] { "pctc", this.transferId.toString () };
        // Status events are only sent when a listener has been added.
        if (this.listener != null)
            this.listener.fireStatusEvent (new StatusEvent (this, amt_complete, "Begin transfer"));
        do
        {
            this.constructMsg (cmd);
            amt_complete = this.getRes ();
            if (amt_complete < 0)
            {
                String err = this.getErr (-amt_complete);
                this.dbg ("Error message=" + err);
                return (err);
            }
            // Capped so listeners get 0-100 and the loop can end.
            if (amt_complete > 100)
            {
                this.dbg ("System complete > 100");
                amt_complete = 100;
            }
            if (last_update != amt_complete && this.listener != null)
                this.listener.fireStatusEvent (new StatusEvent (this, amt_complete, "Sending"));
            last_update = amt_complete;
            try
            {
                // Polls every 300 ms; an interrupt ends polling and is reported as an error.
                Thread.sleep (sleep_time);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread ().interrupt ();
                return (new String ("Transfer interrupted"));
            }
            catch (Exception e) { }
        }
        while (amt_complete < 100);
        return (new String (""));
    }
}
