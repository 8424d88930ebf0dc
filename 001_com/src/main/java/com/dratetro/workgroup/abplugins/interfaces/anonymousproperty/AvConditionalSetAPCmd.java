package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Log;

/**
 * This is the base abstract class used to implement the interface call to set an anonymous property conditionally. 
 */

public abstract class AvConditionalSetAPCmd extends AvCommand
{    
    /**
     * Null until setPCID is called; execute does not check it, so ID is then sent as null.
     */
    private Integer pcid = null;
    private PropertyMap oldValues = null;
    private PropertyMap newValues = null;
    private int handleType = 0;
    private static final String OPCODE = "NxNServer_SetConditionalAnonymousProperty";

   /**
     * This constructor is protected and is meant to be called by subclasses.
     * @param t int the handle type sent to the server
     */ 
    protected AvConditionalSetAPCmd(int t)
    {
        // The handle type is fixed per subclass and sent unchanged with every request.
        handleType = t;
    }

    
    /**
     * Sets the property comment identifier associated with this instance.
     * @param t the property comment identifier associated with this instance.
     */
    public void setPCID(int t)
    {
        // Boxed so that "not set" can be told apart from any real identifier.
        pcid = new Integer(t);
    }
    
    /**
     * specifies the set of old values of the anonymous property. These will be compared
     * against the actual value in the database. If they match, the new values will be written.
     * @param pList a PropertyMap containing key-value pairs to be contained by the property comment.
     */ 
    public void setOldValues(PropertyMap pList)
    {
        oldValues = pList;
    }

    /**
     * specifies the new set of values of the anonymous property. If the old values match the
     * values in the database, these new value will be written to the database.
     * @param pList a PropertyMap containing key-value pairs to be contained by the property comment.
     */    
    public void setNewValues(PropertyMap pList)
    {
        newValues = pList;
    } 
    
    /**
     * Outputs and invokes a command to this file to the Interface.
     * 
     * @param node the node declared by this command
     * @return Boolean telling whether the anonymous property was updated
     * @exception CommandFailedException
     */
    public Object execute(ResponseHandler handler, Node node)
    throws CommandFailedException, OperationVetoException 
    {

	    Log.writeDebug("AvConditionalSetAPCmd::execute(" + handler + "," + node +")");
        Log.writeDebug("node=" + (node != null ? node.getName() : null));
    	Log.writeDebug("oldValues=" + oldValues);
    	Log.writeDebug("newValues=" + newValues);
    	Log.writeDebug("pcid=" + pcid);
        
        // Node and both value maps are required; pcid is not among the checked inputs.
        if (node == null || oldValues == null || newValues == null)
        {
            String errorStr = InterplayLegacyLocalization.getInstance().
            		                    getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
        }

       	// resolveNode may return null, and the error then names the original node.
       	AbstractAssetFileNode aNode = AvUtil.resolveNode(node);
		Log.writeDebug("after resolveNode " + aNode);
        if (aNode == null) {
            String errorStr = InterplayLegacyLocalization.getInstance().
            		                    formatMessage("com.dratetro.workgroup.abplugins.exception.NodeCannotBeResolved", new Object[]{node.getName()});
            Log.writeError(errorStr);
            throw new CommandFailedException(errorStr);
    	}
        // Both maps go to the server in their FrameLocator string form, as ValueToCompare and
        // Value.
        FrameLocator oFrameLocator = new FrameLocator(oldValues);
    	FrameLocator nFrameLocator = new FrameLocator(newValues);
        return executeConditionalSetAP(handler, aNode,oFrameLocator,nFrameLocator);
    }

    /**
     * It will execute the command NxNServer_SetConditionalAnonymousProperty
     * to set the actual property if the compared value matches
     * @param node the node to be checked
     * @param o the values to compare
     * @param n the values to be set if the compare is successful
     * @return true if the anonymous property was updated
     * @exception CommandFailedException
     */
    private Boolean executeConditionalSetAP(ResponseHandler handler, 
    										AbstractAssetFileNode node, 
    										FrameLocator o, 
    										FrameLocator n)
    throws CommandFailedException, OperationVetoException 
    {
        try 
        {
            ParamList inParams = new ParamList();
            // Always true, so the new value is written only when the stored value equals
            // ValueToCompare.
            boolean ifequal = true;
            
            /* Set the input parameter "Handle" */
            inParams.set("Handle", handleType);
            /* Set the input parameter "ID" */
            inParams.set("ID", pcid);
            /* Set the input parameter "ValueToCompare" */
            inParams.set("ValueToCompare", o.toString());
            /* Set the input parameter "IfEqual" */
            inParams.set("IfEqual", ifequal);
            /* Set the input parameter "Value" */
            inParams.set("Value", n.toString());
                        
	    	Log.writeDebug("Sending to "+OPCODE);
        	Log.writeDebug("Handle="+handleType+
    					   ",ID="+pcid+
    					   ",ValueToCompare="+o.toString()+
    					   ",IfEqual="+ifequal+
    					   ",Value="+n.toString());

            /* Execute NxNServer_SetConditionalAnonymousProperty */
            final ParamList outParams = node.runCommand(handler, OPCODE, inParams);
            /* Check if we got a result */
            if (outParams == null) 
            {
             	// A null reply is an error naming the opcode.
             	Object[] objects = {OPCODE}; 
			 	throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), 
			 										"com.dratetro.workgroup.abplugins.exception.RunCommandReturnsNULL",
													objects);
			}
            
	    	Log.writeDebug("Returned from "+OPCODE+" "+outParams.toString());
            // False means the comparison did not match and nothing was written. This is a normal
            // outcome, not an error.
            Boolean v = new Boolean(outParams.getBoolean("WasUpdated"));
            Log.writeDebug("WasUpdated="+v);
            
            return v;
           
        } catch (Exception e) {
	    	Log.write(e);
            throw new CommandFailedException(e);
        }
    }

    /**
     * Implementation of clone, clones the list of property values too
     */
    public Object clone() {
        // Each map is copied into a new PropertyList so the clone and the original can be refilled
        // independently. The values inside the maps are not copied.
        final AvConditionalSetAPCmd clone =
                (AvConditionalSetAPCmd) super.clone();
        if (oldValues != null) {
            clone.oldValues = new PropertyList();
            clone.oldValues.putAll(oldValues);
        }
        if (newValues != null) {
            clone.newValues = new PropertyList();
            clone.newValues.putAll(newValues);
        }
        return clone;
    }    
}
