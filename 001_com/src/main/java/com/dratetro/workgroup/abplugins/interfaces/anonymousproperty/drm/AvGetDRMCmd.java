package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.drm;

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

public class AvGetDRMCmd extends AvGetAPCmd
{
    /**
     * Supplies the ID-listing command for the inherited get. It must be the DRM variant built with
     * 1, matching this command's own argument.
     */
    protected AvGetAllAPIDsCmd retrieveGetAllAPCmd()
    {
        return AvGetAllDRMIDsCmd.create();
    }
    
    /** Get Anonymous DRM Command.
     *  This method constructs the AvGetAPCmd object.
     */
    public AvGetDRMCmd()
    {
        // Passes 1 like the other DRM commands. The ID command returned above must use the same
        // value.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_DRM);
    }

    /** Get Anonymous DRM Command Factory Method.
     *  This method constructs the AvGetAPCmd object.
     */
    public static AvGetDRMCmd create()
    {
        return CommandFactory.getInstance().createParam(AvGetDRMCmd.class);
    }
}
