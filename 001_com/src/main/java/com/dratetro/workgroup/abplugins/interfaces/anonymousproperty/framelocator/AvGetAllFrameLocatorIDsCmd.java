package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvGetAllAPIDsCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.commands.CommandFactory;

/** This command returns all of the IDs associated with the Anonymous Properties on a given asset.<br>
 *  <br><b>Indicated Use:</b><blockquote><i>
 *  This command returns all of the IDs associated with the Anonymous Properties on a given
 *  asset in the JobWrapper command. 
 *  </i></blockquote><br>
 *  <br><b>Returns:</b><blockquote>
 *  A collection of integer IDs, one for each Anonymous Properties.
 */
public class AvGetAllFrameLocatorIDsCmd extends AvGetAllAPIDsCmd
{
    /** Get All Anonymous Frame Locator ID Command.
     *  This method constructs the AvGetAllAPIDsCmd object.
     */
    public AvGetAllFrameLocatorIDsCmd()
    {
        // Passes 0, the same value as AvGetFrameLocatorCmd, which uses this command to list IDs.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_FRAME_LOCATOR);
    }

    /** Get All Anonymous Frame Locator ID Command Factory Method.
     *  This method constructs the AvGetAllFrameLocatorIDsCmd object.
     */
    public static AvGetAllFrameLocatorIDsCmd create()
    {
        // The cast holds because this class is the one passed to the factory.
        return CommandFactory.getInstance().createParam(AvGetAllFrameLocatorIDsCmd.class);
    }

}
