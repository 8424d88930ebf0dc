/*
 * Writes one anonymous property on the item a node resolves to. The property map is turned into a
 * string by FrameLocator and sent with the PCID and the handle type from construction. setPCID and
 * setPropertyList must be called before execute. execute checks the node and the map, resolves the
 * node through AvUtil and builds the locator string; executeSetAP then checks the PCID and runs
 * the set opcode. pcid, propertyList and executeSetAP are protected, so subclasses can use them
 * directly. clone gives the copy its own property map.
 */
package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Creates an anonymous property for a item.
 */
public abstract class AvSetAPCmd extends AvCommand<Void>
{
    private static final Logger LOG = Logger.getLogger(AvSetAPCmd.class.getName());

    private static final String OPCODE = "NxNServer_SetAnonymousProperty";
    
	/** The PCID used to identify the anonymous property. */
    protected Integer pcid;

    /**
     * The locator objects holding the time code and the comment for an anonymous property
     */
    protected PropertyMap propertyList;

    /**
     * The handle type sent to the server.
     */
    private int handleType;

    protected AvSetAPCmd(int type)
    {
    	handleType = type;
    }

    /**
     * Sets the PCID of the anonymous property.
     * @param pcid
     */
    public void setPCID(int pcid)
    {
        // Autoboxed into the Integer field; until this is called the field stays null and
        // executeSetAP refuses to run.
        this.pcid = pcid;
    }

    /**
     * Sets the list of Anonymous Properties.
     * @param propertyList
     */
   public void setPropertyList(PropertyMap propertyList)
    {
        // Stored by reference, so changes the caller makes to the map afterwards are seen by
        // execute.
        this.propertyList = propertyList;
    }

    @Override
    public Void execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException
    {
        // A null node or a null map each throw a CommandFailedException wrapping a
        // NullPointerException that names the missing input; the localized message goes only to
        // the log.
        if (node == null)
        {
            String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");

            CommandFailedException failedException = new CommandFailedException(
                    new NullPointerException("node"));

            LOG.log(Level.SEVERE, errorStr, failedException);
            throw failedException;
        }

        if (propertyList == null)
        {
            String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");

            CommandFailedException failedException = new CommandFailedException(
                    new NullPointerException("properyLst"));

            LOG.log(Level.SEVERE, errorStr, failedException);
            throw failedException;
        }

        LOG.fine("AvSetAPCmd::executeSetPosComment(" + handler + "," + node + ")");
        LOG.fine("node=" + node.getName());
        LOG.fine("pList=" + propertyList);
        LOG.fine("pcid=" + pcid);

        // A null result is reported with the node name in the else branch, with no server call.
        AbstractAssetFileNode aNode = AvUtil.resolveNode(node);
        LOG.fine("after resolveNode " + aNode);
        String errorStr;
        
        if (aNode != null)
        {
            // The locator is built from the property map, and its toString form becomes the
            // "Value" parameter sent to the server.
            FrameLocator loc = new FrameLocator(propertyList);
            executeSetAP(handler, aNode, loc.toString());
            return null;
        }
        else
        {
            errorStr = InterplayLegacyLocalization.getInstance().formatMessage(
                    "com.dratetro.workgroup.abplugins.exception.NodeCannotBeResolved",
                    new Object[]{node.getName()});

            CommandFailedException failedException = new CommandFailedException(errorStr);

            LOG.log(Level.SEVERE, errorStr, failedException);
            throw failedException;
        }
    }

    //  run the command on a node of type AbstractAssetFileNode.
    protected void executeSetAP(ResponseHandler handler, AbstractAssetFileNode node, String content)
            throws CommandFailedException, OperationVetoException
    {
    	//validate input
        if (pcid == null)
        {
            // The PCID is checked only here, so a missing PCID is reported after the node has
            // resolved and the locator string has been built.
            String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");

            CommandFailedException failedException = new CommandFailedException(errorStr);

            LOG.log(Level.SEVERE, errorStr, failedException);
            throw failedException;
        }

        try
        {
        	//Create the input parameters for the command
            ParamList inParams = new ParamList();
            inParams.set("Handle", handleType);
            inParams.set("ID", pcid);
            inParams.set("Value", content);

            LOG.fine("Sending pcomment=" + content + ", ID=" + pcid + ", handle=" + handleType + " to "+OPCODE);

            //run the command on the remote server
            node.runCommand(handler, OPCODE, inParams);
            
            LOG.fine("Returned from "+OPCODE);
        }
        catch (Exception e)
        {
            // Any exception from the block above, including a veto from runCommand, is logged at
            // SEVERE and rethrown as a CommandFailedException.
            LOG.log(Level.SEVERE, "executeSetAP", e);
            throw new CommandFailedException(e);
        }
     }

    @Override
    public Object clone()
    {
        AvSetAPCmd clone = (AvSetAPCmd) super.clone();

        // The map is copied into a new PropertyList so that changes to the clone's map do not
        // reach this command; a null map stays null in the clone.
        if (this.propertyList != null)
        {
            clone.propertyList = new PropertyList();
            clone.propertyList.putAll(this.propertyList);
        }
        return clone;
    }
}
