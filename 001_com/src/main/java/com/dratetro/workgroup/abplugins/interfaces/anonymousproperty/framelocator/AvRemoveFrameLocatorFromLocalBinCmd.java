package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvGetAPCmd;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

/** This command removes a frame locator from the given asset if an equal one exists. Use this when you ingest
 *  your nodes locally, so that frame locators are not duplicated.
 *  <br><b>Indicated Use:</b><blockquote><i>
 *  This command removes the Anonymous Properties on the given asset in the
 *  JobWrapper command.
 *  </i></blockquote><br>
 *  <br><b>Returns:</b><blockquote>
 *  This command returns null.
 */
public class AvRemoveFrameLocatorFromLocalBinCmd extends AvCommand
{

    /** Remove Anonymous Frame Locator Command Factory Method.
     *  This method constructs the AvRemoveFrameLocatorFromLocalBinCmd object.
     */
    public static AvRemoveFrameLocatorFromLocalBinCmd create()
    {
        // The cast holds because this class is the one passed to the factory.
        return CommandFactory.getInstance().createParam(AvRemoveFrameLocatorFromLocalBinCmd.class);
    }

    /** Sets the properties of the frame locator to be removed. If an equal frame locator exists on the node
     * it is removed, if not nothing is removed.
     *
     * @param pList  The properties themselves.
     */
     public void setPropertyList(PropertyMap pList)
    {
        // Must be called before execute. Without it, execute throws CommandFailedException.
        this.propertyList=pList;
    }


    
    /** Executes the command.
     *  @param handler Handler for the command.
     *  @param givennode Asset file node whose properties are to be to be looked up.
     *  @return null.
     *  @throw CommandFailedException Throws the exception if there was an error.
     */
    public Object execute(ResponseHandler handler, Node givennode) throws CommandFailedException, OperationVetoException
    {
        Log.writeDebug("AvRemoveFrameLocatorFromLocalBinCmd::execute(" + handler + "," + givennode + ")");
        // A null node or property list fails before anything is read or removed.
        if(givennode == null || propertyList == null)
        {
            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            Log.writeError(errorStr);
            if(givennode == null)
                Log.writeError("node = null and pList=" + propertyList);
            else
                Log.writeError("pList = null and node=" + givennode.getName());
            throw new CommandFailedException(errorStr);
        }
        else
        {
            // Debug output of the passed properties.
            Iterator i = propertyList.entrySet().iterator();
            String value;

            while(i.hasNext())
            {
                Map.Entry prop = (Map.Entry) i.next();
                // Every value in the property list must be a String. Any other type throws
                // ClassCastException before anything is removed.
                value = (String)prop.getValue();
                Log.writeDebug("PropertyList[" + prop.getKey() +"]=" + value + "###");
            }
            Log.writeDebug("node=" + givennode.getName());
            Log.writeDebug("pList=" + propertyList);

            // A node that cannot be resolved fails before the locator list is read.
            AbstractAssetFileNode node = AvUtil.resolveNode(givennode);
            Log.writeDebug("after resolveNode " + node);
            if (node == null)
            {
                String errorStr = InterplayLegacyLocalization.getInstance().formatMessage("com.dratetro.workgroup.abplugins.exception.NodeCannotBeResolved", new Object[]{givennode.getName()});
                Log.writeError(errorStr);
                throw new CommandFailedException(errorStr);
            }
            // The match is by FrameLocator.equals, not by PCID, so the caller passes locator
            // values rather than an ID.
            FrameLocator newFL = new FrameLocator(propertyList);
            AvGetFrameLocatorCmd getCmd = AvGetFrameLocatorCmd.create();
            List flList = getCmd.execute(handler, givennode);
            Log.writeDebug("Frame Locator list.size()=" + flList.size());
            // The list is scanned in order, and only the first equal locator is removed. Further
            // equal ones remain.
            for(int index = 0; index < flList.size(); index++)
            {
                AvGetAPCmd.Result r = (AvGetAPCmd.Result)flList.get(index);
                PropertyMap pMap = r.getPropertyMap();
                FrameLocator fl = new FrameLocator(pMap);
                Log.writeDebug("Locators[" + r.getPCID()  + "]=" + pMap);
                if (fl.equals(newFL))
                {
                    AvRemoveFrameLocatorCmd removeCmd = AvRemoveFrameLocatorCmd.create();
                    removeCmd.setPCID(r.getPCID());
                    removeCmd.execute(handler, givennode);
                    Log.writeDebug("Found and deleted Frame Locator id=" + r.getPCID());
                    // The method returns right after the first removal.
                    return null;
                }
            }

            // When no equal locator is found, nothing is removed and null is returned, the same
            // result as a successful removal.
            Log.writeDebug("AvRemoveFrameLocatorFromLocalBinCmd::execute did not find the locator");
            // if there is an error it will throw an exception, but just return null even so
            return null;
        }
    }

    private PropertyMap propertyList;

}
