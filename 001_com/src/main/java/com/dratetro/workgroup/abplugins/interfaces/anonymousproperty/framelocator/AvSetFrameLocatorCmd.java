package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvSetAPCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.commands.CommandFactory;

/** This command updates the Anonymous Properties associated with an ID for a given asset.<br>
 *  <br><b>Indicated Use:</b><blockquote><i>
 *  This command updates the Anonymous Properties associated with an ID for a given asset in the
 *  JobWrapper command.
 *  </i></blockquote><br>
 *  <br><b>Returns:</b><blockquote>
 *  This command returns null.
 */

public class AvSetFrameLocatorCmd extends AvSetAPCmd
{
    /** Set Anonymous Frame Locator Command.
     *  This method constructs the AvSetAPCmd object.
     */
    public AvSetFrameLocatorCmd()
    {
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_FRAME_LOCATOR);
    }

    /** Set Anonymous Frame Locator Command Factory Method.
     *  This method constructs the AvSetAPCmd object.
     */
    public static AvSetFrameLocatorCmd create()
    {
        return CommandFactory.getInstance().createParam(AvSetFrameLocatorCmd.class);
    }
}
