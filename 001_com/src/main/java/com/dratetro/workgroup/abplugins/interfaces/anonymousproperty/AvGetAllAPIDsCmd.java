/*
 * Fetches from the server the integer IDs of the anonymous properties stored under the handle type
 * fixed at construction, for the item a node resolves to. execute rejects a null node and resolves
 * it to an asset file node through AvUtil. executeGetAllAPIDs then sends the list opcode with a
 * "Handle" parameter and reads each "ID" entry of the returned "IDList" into a list. execute hands
 * that list back as an unmodifiable view. Subclasses must pass the handle type through the
 * protected constructor.
 */
package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;

 public abstract class AvGetAllAPIDsCmd extends AvCommand<List<Integer>>
{

    private static final Logger LOG = Logger.getLogger(AvGetAllAPIDsCmd.class.getName());
    /**
     * Server command name passed to runCommand; it also appears in the debug log and in the error
     * raised when the reply is null.
     */
    private static final String OPCODE = "NxNServer_ListAnonymousProperties";
    

    /**
     * The handle type sent to the server.
     */
    private int handleType;

    /**
     * The type is stored unchanged and sent as the "Handle" parameter on every execute call.
     */
    protected AvGetAllAPIDsCmd(int type)
    {
    	this.handleType = type;
    }

    /**
     * Creates a clone of this command, including which types should be returned.
     */
    @Override
    public Object clone()
    {
    	AvGetAllAPIDsCmd copy = (AvGetAllAPIDsCmd)super.clone();
        // Sets handleType on the copy so the clone queries the same handle type as this command.
        copy.handleType = this.handleType;
        return copy;
    }

    @Override
    public List<Integer> execute(ResponseHandler handler, Node node) 
    		throws CommandFailedException, OperationVetoException
    {
        // A null node is rejected first, before the logging lines below call node.getName().
        if(node == null) 
        {
            String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");

            LOG.log(Level.SEVERE, errorStr);
            throw new CommandFailedException(errorStr);
        }

        LOG.fine("AvGetAllAPIDsCmd::execute(" + handler + "," + node + ")");
        LOG.fine("node=" + node.getName());

        // A null result means the node could not be mapped to an asset file node, and the else
        // branch reports that failure with the node name.
        AbstractAssetFileNode aNode = AvUtil.resolveNode(node);
        LOG.fine("after resolveNode " + aNode);

        if (aNode != null)
        {
            // The wrapper stops callers from changing the result; it is a view over the new
            // ArrayList built for this call.
            return Collections.unmodifiableList(executeGetAllAPIDs(handler, aNode));
        }
        else
        {
            String errorStr = InterplayLegacyLocalization.getInstance().formatMessage(
                    "com.dratetro.workgroup.abplugins.exception.NodeCannotBeResolved",
                    new Object[]{node.getName()});

            LOG.log(Level.SEVERE, errorStr);
            throw new CommandFailedException(errorStr);
        }
    }

    /**
     * Runs the command on a node of type AbstractAssetFileNode.
     */
    private List<Integer> executeGetAllAPIDs(ResponseHandler handler, AbstractAssetFileNode node) 
    		throws CommandFailedException, OperationVetoException
    {
    	//run the command
    	ParamList inParams = new ParamList();
    	inParams.set("Handle", handleType);
    	
    	LOG.fine("Sending to "+ OPCODE +" Handle= " + handleType);
    	
    	ParamList outParams = node.runCommand(handler, OPCODE, inParams);
    	// A null reply is turned into a CommandFailedException whose localized message is
    	// formatted with the opcode name.
    	if (outParams == null)
    	{
    		Object[] objects = {OPCODE};
    		throw CommandFailedException.format(
    				InterplayLegacyLocalization.getInstance(),
    				"com.dratetro.workgroup.abplugins.exception.RunCommandReturnsNULL",
    				objects);
    	}
    	LOG.fine("Returned from "+OPCODE+" "+outParams.toString());
    	
    	//collect the results
    	ParamList idList = (ParamList)outParams.get("IDList");
    	// The nested "IDList" has one entry per property, and each entry's "ID" is read by index;
    	// for example, a length of 3 gives a three-element list in the server's order.
    	List<Integer> pcid = new ArrayList<Integer>(idList.length());
    	for (int i=0; i<idList.length(); i++)
    	{
    		int v = idList.getInt("ID", i);
    		pcid.add(v);
    		LOG.fine(i +") pcid="+v);
    	}
    	
    	return pcid;
    }
 }
