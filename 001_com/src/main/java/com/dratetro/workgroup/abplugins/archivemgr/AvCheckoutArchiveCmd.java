/*
 * Checks out a file node through AvCheckoutCmd and then extracts the DET file mob data attached to
 * that node into temporary files. execute hands off to executeCheckOut, which copies this
 * command's parameters onto a fresh AvCheckoutCmd and runs it. It then passes the returned node
 * and the output directory to retrieveDETFileMob. That static method reads the file mob type,
 * locator, format and size properties, writes a frame index file and a segment file into the
 * directory, and wraps the paths and values in a DETFileMob kept in detFileMob.
 */
package com.dratetro.workgroup.abplugins.archivemgr;

import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutParam;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

public class AvCheckoutArchiveCmd extends AvCheckoutParam<FileNode>
{
    private DETFileMob detFileMob = null;


    public static AvCheckoutArchiveCmd create()
    {
        return CommandFactory
                .getInstance()
                .createParam(AvCheckoutArchiveCmd.class);
    }

    public FileNode execute(ResponseHandler handler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        return executeCheckOut(handler, node);
    }

    /**
     * Temp file names use the node name as prefix and the file mob type in the suffix, so with
     * type "X" a node "clip01" gets clip01 plus random digits followed by ".X.fit" or ".X.xml".
     * File.createTempFile needs a prefix of at least three characters and an existing directory,
     * so a shorter node name raises IllegalArgumentException and a missing directory raises
     * IOException.
     */
    static public DETFileMob retrieveDETFileMob(DbNode n, String tmpDir) throws CommandFailedException, OperationVetoException
    {
        File outputDir = new File(tmpDir);
        try
        {
            String fileMobType = n.properties().getString(AvPropertyKeys.FILE_MOB_TYPEDIRECT, "");
            File fiFile = File.createTempFile(n.getName(), "." + fileMobType + ".fit", outputDir);
            getCompressedBinary(n, fiFile, AvPropertyKeys.FILE_MOB_FRAME_INDEX_DIRECT, ZipInputStream.class.getName());

            File segmentFile = File.createTempFile(n.getName(), "." + fileMobType + ".xml", outputDir);
            getCompressedBinary(n, segmentFile, AvPropertyKeys.FILE_MOB_SEGMENT_DIRECT, ZipInputStream.class.getName());

            String loc = n.properties().getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, "");
            String resolution = n.properties().getString(AvPropertyKeys.FILEMOBFORMATDIRECT, "");
            long size = n.properties().getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, 0L);

            // The locator fills the media filename slot and the two temp file paths fill the
            // segment and frame index slots; missing properties arrive as "" or 0.
            return new DETFileMob(n.getName(), loc, segmentFile.getAbsolutePath(), fiFile.getAbsolutePath(), resolution, size);
        }
        catch (IOException e)
        {
            Log.write(e);
            throw new CommandFailedException(e);
        }
    }

    protected FileNode executeCheckOut(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException
    {
        Log.writeDebug("AvCheckoutArchiveCmd::executeCheckOut(" + handler + "," + node + ")");
        AvCheckoutCmd cmd = AvCheckoutCmd.create();
        cmd.setType(getType());
        cmd.setId(getId());
        cmd.setMoniker(getMoniker());
        cmd.setOutputDir(getOutputDir());
        cmd.setOutputFile(getOutputFile());
        cmd.setMergeDRM(getMergeDRM());
        FileNode n = cmd.execute(handler, node);
        // Runs after the checkout because the properties are read from the node the checkout
        // returns, and both files go into the same output directory.
        detFileMob = retrieveDETFileMob(n, getOutputDir());
        return n;
    }

    /**
     * Returns a copy of this instance, as created by the superclass.
     * 
     * @return A copy of this instance.
     */
    public AvCheckoutArchiveCmd clone()
    {

        return (AvCheckoutArchiveCmd) super.clone();
    }


}
