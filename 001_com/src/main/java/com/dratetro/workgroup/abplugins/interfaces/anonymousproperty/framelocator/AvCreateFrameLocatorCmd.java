package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvCreateAPCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.commands.CommandFactory;

/** This command creates the Anonymous Properties on the given asset.<br>
 *  <br><b>Indicated Use:</b><blockquote><i>
 *  This command creates the Anonymous Properties on the given asset in the
 *  JobWrapper command.
 *  </i></blockquote><br>
 *  <br><b>Returns:</b><blockquote>
 *  The ID of the each of the new frame locators created.
 */
public class AvCreateFrameLocatorCmd extends AvCreateAPCmd
{
    /** Create Anonymous Frame Locator Command.
     *  This method constructs the AvCreateFrameLocatorCmd object.
     */
    public AvCreateFrameLocatorCmd()
    {
        // Passes 0, like the other frame locator commands.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_FRAME_LOCATOR);
    }

    /** Create Anonymous Frame Locator Command Factory Method.
     *  This method constructs the AvCreateFrameLocatorCmd object.
     */
    public static AvCreateFrameLocatorCmd create()
    {
        // The cast holds because this class is the one passed to the factory.
        return CommandFactory.getInstance().createParam(AvCreateFrameLocatorCmd.class);
    }

}
