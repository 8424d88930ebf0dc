package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvRemoveAPCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.commands.CommandFactory;

/** This command deletes the Anonymous Properties associated with an ID for a given asset.<br>
 *  <br><b>Indicated Use:</b><blockquote><i>
 *  This command deletes the Anonymous Properties associated with an ID for a given asset in the
 *  JobWrapper command.
 *  </i></blockquote><br>
 *  <br><b>Returns:</b><blockquote>
 *  This command returns null.
 */
public class AvRemoveFrameLocatorCmd extends AvRemoveAPCmd
{
    /** Remove Anonymous Frame Locator Command.
     *  This method constructs the AvRemoveAPCmd object.
     */
    public AvRemoveFrameLocatorCmd()
    {
        // Passes 0, like the other frame locator commands.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_FRAME_LOCATOR);
    }

    /** Remove Anonymous Frame Locator Command Factory Method.
     *  This method constructs the AvRemoveAPCmd object.
     */
    public static AvRemoveFrameLocatorCmd create()
    {
        // The cast holds because this class is the one passed to the factory.
        return CommandFactory.getInstance().createParam(AvRemoveFrameLocatorCmd.class);
    }

}
