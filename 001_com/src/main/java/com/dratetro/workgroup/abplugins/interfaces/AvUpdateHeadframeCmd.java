package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

/**
 * This command creates a new thumbnail for the input asset node.
 * 
 */

public class AvUpdateHeadframeCmd extends AvCommand 
{
    /**
     * Stays null until setHeadframeFile is called; execute rejects a null value, so it must be set
     * before the command runs.
     */
    private String headframeFile = null;

    /**
     * Factory method for creating an instance of this class.
     * 
     * @return an instance of AvUpdateHeadframeCmd
     */
    public static AvUpdateHeadframeCmd create()
    {
        return CommandFactory.getInstance().createParam(AvUpdateHeadframeCmd.class);
    }


    /**
     * @return the headframe file
     */    
    public String getHeadframeFile()
    {
        return headframeFile;
    }

    /**
     * Set the headframe file
     * 
     * @param h the headframe file
     */
    public void setHeadframeFile(String h)
    {
        headframeFile = h;
    }
    

    /**
     * Sends the set-headframe request for this file to the Interface.
     * 
     * @param node asset node
     * @exception CommandFailedException
     */
    protected void setHeadframe(FileNode node)
    throws CommandFailedException
    {
        // With no headframe file set, nothing is sent and the call returns quietly.
        if (headframeFile != null)
        {
			AvInterfaceNodeAccessor.instance.requests(node).
        	setHeadFrame().headframeFile(headframeFile).execute();
        }
           
    }
    
    /**
     * This method runs the command in the context of the supplied handler and node.
     * This method is called automatically by the command framework. A null node will
     * cause an Exception to be thrown.
     * 
     * @param node Node
     * @param handler ResponseHandler
     * @exception CommandFailedException
     * @exception OperationVetoException
     */
    public Object execute(ResponseHandler handler, Node node)
    throws CommandFailedException, OperationVetoException 
    {
       
        if (node == null)
        {
            String errorStr = InterplayLegacyLocalization.getInstance().
            		                    getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
			Log.writeError("AvUpdateHeadframeCmd : input node is null");
			throw new CommandFailedException(errorStr);

        }

        // Checked after the node, so a null node is the error reported when both are missing.
        if (headframeFile == null)
        {
            String errorStr = InterplayLegacyLocalization.getInstance().
            		                    getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
			Log.writeError("AvUpdateHeadframeCmd : headframeFile is null");
			throw new CommandFailedException(errorStr);

        }
       
        // The cast assumes the node is a FileNode; any other Node type fails with
        // ClassCastException rather than CommandFailedException.
        setHeadframe((FileNode)node);
        return null;
    }
}
