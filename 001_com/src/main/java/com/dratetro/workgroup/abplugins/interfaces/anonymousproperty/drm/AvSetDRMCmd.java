package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.drm;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvGetAPCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvSetAPCmd;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;

/** This command updates the Anonymous Properties associated with an ID for a given asset.<br>
 *  <br><b>Indicated Use:</b><blockquote><i>
 *  This command updates the Anonymous Properties associated with an ID for a given asset in the
 *  JobWrapper command.
 *  </i></blockquote><br>
 *  <br><b>Returns:</b><blockquote>
 *  This command returns null.
 */

public class AvSetDRMCmd extends AvSetAPCmd
{
    private static final Logger LOG = Logger.getLogger(AvSetDRMCmd.class.getName());
    /**
     * Keys read from the DRM property map. A missing "deleted" is read as "0", a missing "modDate"
     * as 0 and a missing "id" as empty.
     */
    public static final PropertyKey DRM_ID = PropertyKey.get("id");
    public static final PropertyKey DRM_DELETED = PropertyKey.get("deleted");
    public static final PropertyKey DRM_MOD_DATE = PropertyKey.get("modDate");
    
    /** Set Anonymous DRM Command.
     *  This method constructs the AvSetAPCmd object.
     */
    public AvSetDRMCmd()
    {
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_DRM);
    }

    /** Set Anonymous DRM Command Factory Method.
     *  This method constructs the AvSetAPCmd object.
     */
    public static AvSetDRMCmd create()
    {
        return CommandFactory.getInstance().createParam(AvSetDRMCmd.class);
    }

    /** This method Overrides AvSetAPCmd.execute().
     *  This method checks for the pcid and if it is not set, looks up the pcid based on the id passed in. 
     *  @param handler Handler for the command.
     *  @param givennode Asset file node on which the drm metadata is to be set.
     *	@return null
     *  @throws CommandFailedException
     *  @throws OperationVetoException
     */
    public Void execute(ResponseHandler handler, Node givennode) throws CommandFailedException, OperationVetoException
    {
        LOG.fine("AvSetDRMCmd::execute(" + handler + "," + givennode + ")");
        LOG.fine("node=" + (givennode != null ? givennode.getName() : "null"));
        LOG.fine("pList=" + this.propertyList);
        LOG.fine("pcid=" + this.pcid);
	// A null node or property list fails here, before any lookup or write.
	if(givennode == null || propertyList == null)
	{	
	    String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            CommandFailedException failedException = new CommandFailedException(errorStr);
            LOG.log(Level.SEVERE, errorStr, failedException);
            throw failedException;
	}
	
        AbstractAssetFileNode node = AvUtil.resolveNode(givennode);
	LOG.fine("after resolveNode " + node);
	if (node == null)
	{
            String errorStr = InterplayLegacyLocalization.getInstance().formatMessage("com.dratetro.workgroup.abplugins.exception.NodeCannotBeResolved", new Object[]{givennode.getName()});
            CommandFailedException exception = new CommandFailedException(errorStr);
            LOG.log(Level.SEVERE, errorStr, exception);
            throw exception;
        }

	// The property list is wrapped in a FrameLocator. Its toString() is what the inherited set
	// receives, and its properties are what the checks below read.
	FrameLocator loc = new FrameLocator(propertyList);
	executeSetDRM(handler, node, loc);
	return null;
    }

    /**
     * There are two paths. With a PCID, that entry is updated directly. Without one, the entry is
     * found by its "id" and "modDate", or a new entry is created. Here the node's DRM status is
     * only ever cleared to "0"; setting it to "1" is done by AvCreateDRMCmd.
     */
    protected void executeSetDRM(ResponseHandler handler, AbstractAssetFileNode node, FrameLocator framelocator) throws CommandFailedException, OperationVetoException
    {
        // use super.executeSetAP(handler, node, framelocator.toString()); instead of this.execute(handler, node); to avoid recursion 
	if (this.pcid != null)
        {
            // The update runs before the scan below, so the list is read after this entry's new
            // deleted flag was written.
            super.executeSetAP(handler, node, framelocator.toString());
            // look to see if it has the deleted flag set, if it does, look if there are any other non deleted
            // set the flag on the node one way or the other.
            PropertyMap flPMap = framelocator.getProperties();
            // Any value other than "0", including "" or "1", counts as deleted. Only a flag that
            // is absent or exactly "0" counts as not deleted.
            String deletedFlag = flPMap.getString(DRM_DELETED, "0");
            if(!deletedFlag.equals("0")) // the deleted flag is set for this object, so check others
            {
                // All DRM entries on the node are checked. One entry with deleted "0" keeps the
                // status as it is.
                AvGetDRMCmd getCmd = AvGetDRMCmd.create();
                List<AvGetAPCmd.Result> drmList = getCmd.execute(handler, node);
                LOG.fine("DRM list.size()=" + drmList.size());
                boolean drmPresent=false;
                for(AvGetAPCmd.Result aDrmListResult : drmList)
                {
                    PropertyMap pMap = aDrmListResult.getPropertyMap();
                    String deletedFlag2 = pMap.getString(DRM_DELETED, "0");
                    if(deletedFlag2.equals("0"))
                    {
                        // No need to walk any further. No need to set the node's drm status.
                        drmPresent=true;
                        break;
                    }
                }
                // The status changes only when the updated entry is deleted and no other entry
                // remains undeleted.
                if(!drmPresent)
                {
                    node.properties().set(AvPropertyKeys.DRM_STATUS, "0");
                }
            }
            // else there is nothing to update, since the mc has the drm status set and does not need to update it.
	}
	else
        {
            // look up based on the id. If it's not there create a new one.
            LOG.fine("PCID is null, run DRM special logic");
            PropertyMap flPMap = framelocator.getProperties();
            String newID = flPMap.getString(DRM_ID, "");
            // Without a PCID, the "id" is the only way to find the entry, so a missing or empty id
            // fails here.
            if (newID.length() == 0)
            {
                throw new CommandFailedException("ID inside DRM is not set, properties passed in are: " + framelocator.toString());
            }
            
            // An input without "modDate" counts as 0. It can then match only stored entries whose
            // modDate is 0 or lower.
            int newModDate = flPMap.getInt(DRM_MOD_DATE, 0);
            LOG.fine("newModDate=" + newModDate);
            AvGetDRMCmd getCmd = AvGetDRMCmd.create();
            List<AvGetAPCmd.Result> drmList = getCmd.execute(handler, node);
            LOG.fine("DRM list.size()=" + drmList.size());
            // -1 marks that no stored entry was selected.
            int databaseid = -1;
            boolean drmPresent=false;
            ListIterator<AvGetAPCmd.Result> iter = drmList.listIterator(drmList.size());
            while(iter.hasPrevious())
            {
                AvGetAPCmd.Result r = iter.previous();            
                PropertyMap pMap = r.getPropertyMap();
                String id = pMap.getString(DRM_ID,null);
                int modDate = pMap.getInt(DRM_MOD_DATE, 0);
                String deleted = pMap.getString(DRM_DELETED, "0");
                // Select the entry whose id matches and whose modDate is the same or older than the input;
                // if several match, the last one wins.
                if(databaseid == -1 && id!= null && newID.equals(id) && newModDate >= modDate)
                {
                    // For example, a stored entry with id "A" and modDate 5 is selected by an
                    // input with id "A" and modDate 5 or 7. With modDate 3 it is not selected, and
                    // if no other entry matches, a new entry with id "A" is created.
                    databaseid = r.getPCID();
                    // make sure we process the right deleted flag
                    deleted = flPMap.getString(DRM_DELETED, "0");
                    
                    LOG.fine("DRM list found id=" + id + ",deleted=" + deleted + ", modDate=" + modDate + ", set database on databaseid=" + databaseid);
                }

                // any entry that is not deleted means a drm is present.
                if(deleted.equals("0"))
                {
                    drmPresent=true;
                }
            }
            
            // Now either add or set
            if (databaseid != -1)
            {
                // The PCID is set on this command before the inherited update, so that update
                // writes to the selected entry.
                setPCID(databaseid);
                super.executeSetAP(handler, node, framelocator.toString());
            }
            else
            {
                LOG.fine("DRM list did not find id, creating new DRM");
                // The create command also sets the node's status to "1". If the new entry is
                // flagged deleted and nothing else is present, the check below sets it back to
                // "0".
                AvCreateDRMCmd createCmd = AvCreateDRMCmd.create();
                createCmd.setPropertyList(propertyList);
                createCmd.execute(handler, node);
                // the new drm counts as present unless it is flagged as deleted.
                String deleted = flPMap.getString(DRM_DELETED, "0");
                if(deleted.equals("0"))
                   drmPresent=true;
            }
            // no non deleted drm remains, so turn off the drm status on the node.
            if(!drmPresent)
		   node.properties().set(AvPropertyKeys.DRM_STATUS, "0");
	}
    }
    
}
