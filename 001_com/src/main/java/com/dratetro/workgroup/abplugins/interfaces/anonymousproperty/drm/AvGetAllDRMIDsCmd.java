package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.drm;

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

public class AvGetAllDRMIDsCmd extends AvGetAllAPIDsCmd
{
    /** Get All Anonymous DRM ID Command.
     *  This method constructs the AvGetAllAPIDsCmd object.
     */
    public AvGetAllDRMIDsCmd()
    {
        // Passes 1, the same value as AvGetDRMCmd, which uses this command to list IDs.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_DRM);
    }

    /** Get All Anonymous DRM ID Command Factory Method.
     *  This method constructs the AvGetAllDRMIDsCmd object.
     */
    public static AvGetAllDRMIDsCmd create()
    {
        // The cast holds because this class is the one passed to the factory.
        return CommandFactory.getInstance().createParam(AvGetAllDRMIDsCmd.class);
    }
}
