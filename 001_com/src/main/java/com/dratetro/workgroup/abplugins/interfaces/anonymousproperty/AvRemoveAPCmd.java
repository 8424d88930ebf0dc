/*
 * Asks the server to remove one anonymous property from the item a node resolves to. The property
 * is identified by its PCID and by the handle type given at construction. setPCID must be called
 * before execute. execute checks the PCID, resolves the node through AvUtil, and then
 * executeRemoveAP sends the remove opcode with "Handle" and "ID" parameters. Nothing is returned,
 * and the server's reply is not read.
 */
package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.Log;

/**
 * Command for removing an anonymous property from an item.
 */
public abstract class AvRemoveAPCmd extends AvCommand<Void>
{
    private static final Logger LOG = Logger.getLogger(AvRemoveAPCmd.class.getName());
    /**
     * Stays null until setPCID is called; execute treats null as a missing input.
     */
    private Integer pcid;
    private int handleType = 0;
    
    private static final String OPCODE = "NxNServer_RemoveAnonymousProperty";
    
    protected AvRemoveAPCmd(int type)
    {
    	this.handleType = type;
    }

    public void setPCID(int pcid)
    {
     	// Boxing the int lets the field tell a set PCID apart from an unset one.
     	this.pcid = new Integer(pcid);
    }

     @Override
     public Void execute(ResponseHandler handler, Node node)
             throws CommandFailedException, OperationVetoException
     {

         LOG.log(Level.FINEST, "AvRemoveAPCmd::execute(" + handler + "," + node + ")");
         LOG.log(Level.FINEST, "node=" + node.getName());
         LOG.log(Level.FINEST, "pcid=" + this.pcid);

         //validate input
         if (this.pcid == null)
         {
 			// A missing PCID fails here, before the node is resolved or the server is contacted.
 			String errorStr = InterplayLegacyLocalization.getInstance().getString(
 				"com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
         	throw new CommandFailedException(errorStr);
         }

         // A null result means the node has no asset file node form, and the else branch reports
         // it with the node's name.
         AbstractAssetFileNode aNode = AvUtil.resolveNode(node);
         LOG.log(Level.FINEST, "after resolveNode " + aNode);

         if (aNode != null)
         {
             executeRemoveAP(handler, aNode,pcid);
             return null;
         }
         else
         {
             String errorStr = InterplayLegacyLocalization.getInstance().formatMessage(
             		"com.dratetro.workgroup.abplugins.exception.NodeCannotBeResolved",
                     new Object[]{node.getName()});

             throw new CommandFailedException(errorStr);
         }
     }

     // run the command on a node of type AbstractAssetFileNode.
     private void executeRemoveAP(ResponseHandler handler, AbstractAssetFileNode node, Integer pcid)
             throws CommandFailedException, OperationVetoException
     {
         // Every exception thrown in this block is logged and rewrapped, so a veto from runCommand
         // reaches the caller as a CommandFailedException, not an OperationVetoException.
         try
         {
         	//create the input parameters for the command
             ParamList inParams = new ParamList();
             inParams.set("Handle", this.handleType);
             inParams.set("ID", pcid);

             Log.writeDebug("Sending to "+ OPCODE +" Handle= " + this.handleType + " ID=" + pcid);

             //run the command on the remote server
             node.runCommand(handler, OPCODE, inParams);

             Log.writeDebug("Returned from "+OPCODE);
         }
         catch (Exception e)
         {
             Log.write(e);
             throw new CommandFailedException(e);
         }
     }
 }
