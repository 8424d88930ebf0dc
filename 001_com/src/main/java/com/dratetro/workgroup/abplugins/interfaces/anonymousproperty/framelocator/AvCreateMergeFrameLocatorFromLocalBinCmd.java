package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvCreateAPCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvGetAPCmd;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;

/** This command creates the Anonymous Properties on the given asset. It will also merge the frame locator values passed in
 *  with an existing equal frame locator. Use this instead of AvCreateFrameLocatorCmd when you ingest all of your nodes locally.
 *  It will check for duplicates. Returns the number of the frame locator, it always overwrites the old one.
 *  <br><b>Indicated Use:</b><blockquote><i>
 *  This command creates the Anonymous Properties on the given asset in the
 *  JobWrapper command.
 *  </i></blockquote><br>
 *  <br><b>Returns:</b><blockquote>
 *  The ID of the each of the new frame locators created. Or if it exists the one that used to exist.
 */
public class AvCreateMergeFrameLocatorFromLocalBinCmd extends AvCreateAPCmd
{
    private static final Logger LOG = Logger.getLogger(AvCreateMergeFrameLocatorFromLocalBinCmd.class.getName());

    /** Create Merge Anonymous Frame Locator Command.
     *  This method constructs the AvCreateMergeFrameLocatorFromLocalBinCmd object.
     */
    public AvCreateMergeFrameLocatorFromLocalBinCmd()
    {
        // Passes 0, the same value as AvGetFrameLocatorCmd, which lists the entries to merge
        // against.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_FRAME_LOCATOR);
    }

    /** Create Merge Anonymous Frame Locator Command Factory Method.
     *  This method constructs the AvCreateMergeFrameLocatorFromLocalBinCmd object.
     */
    public static AvCreateMergeFrameLocatorFromLocalBinCmd create()
    {
        return CommandFactory.getInstance().createParam(AvCreateMergeFrameLocatorFromLocalBinCmd.class);
    }


    /**
     * An add becomes an overwrite when an existing entry is equal under FrameLocator.equals. The
     * returned ID is then that entry's PCID, not a new one.
     */
    protected Integer executeAddAP(ResponseHandler responsehandler, AbstractAssetFileNode node, PropertyMap pmap)
            throws CommandFailedException, OperationVetoException
    {
        // All frame locators on the node are read before each add, so the cost grows with their
        // number.
        AvGetFrameLocatorCmd getCmd = AvGetFrameLocatorCmd.create();
        List<AvGetAPCmd.Result> flList = getCmd.execute(responsehandler, node);
        LOG.log(Level.FINE, "Frame Locator list.size()=" + flList.size());

        FrameLocator newFL = new FrameLocator(pmap);
        // Only the first equal entry is overwritten. Further equal entries are left unchanged.
        for(AvGetAPCmd.Result r : flList)
        {
            PropertyMap pMap = r.getPropertyMap();
            FrameLocator fl = new FrameLocator(pMap);
            if (fl.equals(newFL))
            {
                // an equal frame locator exists, overwrite it instead of adding a duplicate
                AvSetFrameLocatorCmd setCmd = AvSetFrameLocatorCmd.create();
                // The PCID chooses which stored entry the set command writes to.
                setCmd.setPCID(r.getPCID());
                // The full incoming map is written, so values that differ outside what equals
                // compares replace the stored ones.
                setCmd.setPropertyList(pmap);
                setCmd.execute(responsehandler, node);
                
                LOG.log(Level.FINE, "Found Frame Locator id=" + r.getPCID());
                return r.getPCID();
            }
        }
        
       
        LOG.log(Level.FINE, "Frame Locator list did not find id, creating new frame locator");
        AvCreateFrameLocatorCmd createCmd = AvCreateFrameLocatorCmd.create();
        createCmd.setPropertyList(newFL.getProperties());
        // No equal entry was found, so the map is added unchanged as a new entry.
        return super.executeAddAP(responsehandler, node, pmap);
    }

}
