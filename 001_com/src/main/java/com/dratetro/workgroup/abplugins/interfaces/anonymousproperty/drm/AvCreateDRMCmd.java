package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.drm;

import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvCreateAPCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

/**
 * Creates a DRM entry and then marks the node's DRM status as "1". AvSetDRMCmd is what clears it
 * back to "0".
 */
public class AvCreateDRMCmd extends AvCreateAPCmd
{
    /** Create DRM Command.
     *  This method constructs the AvCreateDRMCmd object.
     */
    public AvCreateDRMCmd()
    {
        // Passes 1, like every DRM command here. Frame locator commands pass 0, so keep each
        // create, get, set and ID command in a family on the same value.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_DRM);
    }

    /** Create DRM Command Factory Method.
     *  This method constructs the AvCreateDRMCmd object.
     */
    public static AvCreateDRMCmd create()
    {
        return CommandFactory.getInstance().createParam(AvCreateDRMCmd.class);
    }

    /** This method Overrides AvCreateAPCmd.execute() and sets the drm status on the node.
     *  @param handler Handler for the command.
     *  @param node Asset file node on which the drm metadata is to be added.
     *  @return ID of the new drm metadata.
     *  @throws CommandFailedException
     *  @throws OperationVetoException
     */
    public Integer execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
    {
        // The base create runs first, so the status is set only if it returned without throwing.
        Integer result = super.execute(handler, node);
        
        Log.writeDebug("Set DRM status=1 on node=" + node.getName());
        AbstractAssetFileNode aNode = AvUtil.resolveNode(node);
        // The status is written as the string "1", and AvSetDRMCmd compares against the string
        // "0".
        aNode.properties().set(AvPropertyKeys.DRM_STATUS, "1");

        return result;
    }
}
