package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.Iterator;
import java.util.Map;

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
 * This is the base abstract class used to implement the interface call to create an anonymous property. 
 */

public abstract class AvCreateAPCmd extends AvCommand<Integer>
{    
    /**
     * Required; execute fails if it was never set.
     */
    private PropertyMap propertyList = null;
    /**
     * Null until an execute succeeds; getPCID then returns the ID of the most recently created
     * property.
     */
    private Integer pcid = null;
    private int handleType = 0;
    private static final String OPCODE = "NxNServer_CreateAnonymousProperty";

    /**
     * This constructor is protected and is meant to be called by subclasses.
     * @param t int the handle type sent to the server
     */ 
    protected AvCreateAPCmd(int t)
    {
        handleType = t;
    }
    
    /**
     * sets the PropertyMap to be contained by the property comment
     * @param pList a PropertyMap containing key-value pairs to be contained by
     *              the property comment.
     */ 
    public void setPropertyList(PropertyMap pList)
    {
        propertyList = pList;
    }

    /**
     * Gets the property comment identifier.
     * @return the property comment identifier.
     */
    public Object getPCID()
    {
        return pcid;
    }
    
    /**
     * Outputs and invokes a command to this file to the Interface.
     * 
     * @param node the node declared by this command
     * @return the identifier of the created property
     * @exception CommandFailedException
     */
    @Override
    public Integer execute(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException 
    {

        Log.writeDebug("AvCreateAPCmd::execute("+handler+","+node+")");
        // Both inputs are required, and the log line says which one was missing.
        if (node == null || propertyList == null)
        {
            String errorStr = InterplayLegacyLocalization.getInstance().
            		                    getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            Log.writeError(errorStr);
            if (node == null) Log.writeError("node = null and pList="+propertyList);
            else Log.writeError("pList = null and node="+node.getName());
			throw new CommandFailedException(errorStr);
        }

        /*
         * Dump what you are getting.
         */
        Iterator i = propertyList.entrySet().iterator();
        // Any null value aborts with NullPointerException, not CommandFailedException, before the
        // node is resolved or anything is sent. Keys are not checked.
        while (i.hasNext()) {        
            Map.Entry prop = (Map.Entry) i.next();              
            Object value = prop.getValue();
            if (value == null) {
                throw new NullPointerException("value");
            }
            
            Log.writeDebug("PropertyList["+prop.getKey()+"]="+value+"###");   
            }    

        Log.writeDebug("node="+node.getName());
        Log.writeDebug("pList="+propertyList);

		AbstractAssetFileNode aNode = AvUtil.resolveNode(node);
		Log.writeDebug("after resolveNode "+aNode);
        // A node that cannot be resolved is an error here, whereas AvGetAPCmd returns an empty
        // list in that case.
        if (aNode != null) {
           return executeAddAP(handler, aNode, propertyList);
        } else {
		 	String errorStr = InterplayLegacyLocalization.getInstance().
		 		                    formatMessage("com.dratetro.workgroup.abplugins.exception.NodeCannotBeResolved", 
		 		                    			  new Object[]{node.getName()});
		 	Log.writeError(errorStr);
		 	throw new CommandFailedException(errorStr);
		}
    }

    /**
     * It will execute the command NxNServer_CreateAnonymousProperty
     * to create the actual property
     * @param node the node to add the property to
     * @param propertyList the PropertyMap to be added
     * @return the identifier of the created property
     * @exception CommandFailedException
     */
    protected Integer executeAddAP(ResponseHandler handler, 
    						   AbstractAssetFileNode node, 
    						   PropertyMap propertyList)
        throws CommandFailedException, OperationVetoException 
    {
        // Built outside the try block, so a failure here reaches the caller unwrapped.
        final FrameLocator pcomment = new FrameLocator(propertyList);

        try {  
            ParamList inParams = new ParamList();
          
            /* Set the input parameter "Handle" */            
            inParams.set("Handle", handleType);
            /* Set the input parameter "Value" */
            inParams.set("Value", pcomment.toString());

	    Log.writeDebug("Sending to "+OPCODE+
	    				" Value "+pcomment.toString()+"Handle= "+ handleType);

            /* Execute NxNServer_CreateAnonymousProperty */
            final ParamList outParams = node.runCommand(handler, OPCODE, inParams);
            /* Check if we got a result */
            if (outParams == null) 
            {
             	Object[] objects = {OPCODE}; 
			 	throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(), 
			 										"com.dratetro.workgroup.abplugins.exception.RunCommandReturnsNULL",
													objects);
			}
            Log.writeDebug("Returned from "+OPCODE+" "+outParams.toString());
            // Stored in the field as well as returned, so getPCID reports it after execute.
            pcid = new Integer(outParams.getInt("ID"));
            Log.writeDebug("ID = "+pcid);

            return pcid;
           
        } catch (Exception e) {
	    	// Every exception is wrapped, including the null-reply failure above and any veto from
	    	// runCommand.
	    	Log.write(e);
            throw new CommandFailedException(e);
        }
    }

    public Object clone() {
        final AvCreateAPCmd clone = (AvCreateAPCmd) super.clone();
        // The map is copied into a new PropertyList so the clone can be filled independently of
        // the original.
        if (propertyList != null) {
            clone.propertyList = new PropertyList();
            clone.propertyList.putAll(propertyList);
        }
        return clone;
    }
}
