package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvGetAPCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvGetAllAPIDsCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.commands.CommandFactory;

/** This command retrieves the Anonymous Properties associated with an ID for a given asset.<br>
 *  <br><b>Indicated Use:</b><blockquote><i>
 *  This command retrieves the Anonymous Properties associated with an ID for a given asset in the
 *  JobWrapper command.
 *  </i></blockquote><br>
 *  <br><b>Returns:</b><blockquote>
 *  Returns a PropertyMap object containing the Anonymous Properties with their current values for 
 *  a the ID and Asset.
 */
public class AvGetFrameLocatorCmd extends AvGetAPCmd
{
    protected AvGetAllAPIDsCmd retrieveGetAllAPCmd()
    {
        // Supplies the ID-listing command for the inherited get. It must be the frame locator
        // variant built with 0, matching this command's own argument.
        return AvGetAllFrameLocatorIDsCmd.create();
    }
    
    /** Get Anonymous Frame Locator Command.
     *  This method constructs the AvGetAPCmd object.
     */
    public AvGetFrameLocatorCmd()
    {
        // Passes 0 like the other frame locator commands. The ID command returned above must use
        // the same value.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_FRAME_LOCATOR);
    }

    /** Get Anonymous Frame Locator Command Factory Method.
     *  This method constructs the AvGetAPCmd object.
     */
    public static AvGetFrameLocatorCmd create()
    {
        return CommandFactory.getInstance().createParam(AvGetFrameLocatorCmd.class);
    }

}
