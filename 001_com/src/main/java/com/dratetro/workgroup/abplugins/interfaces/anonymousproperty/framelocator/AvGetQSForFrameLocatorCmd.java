package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvGetQSForAPCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.commands.CommandFactory;

/** This command retrieves the Anonymous Properties associated with an ID for a given asset in a query store.<br>
 *  <br><b>Indicated Use:</b><blockquote><i>
 *  This command retrieves the Anonymous Properties associated with an ID for a given asset in the
 *  JobWrapper command.
 *  </i></blockquote><br>
 *  <br><b>Returns:</b><blockquote>
 *  Objects that iterator over the each of the Anonymous Properties real time, since the results are in a query store.
 */
public class AvGetQSForFrameLocatorCmd extends AvGetQSForAPCmd
{
    /** Get Anonymous Frame Locator Query Store Command.
     *  This method constructs the AvGetQSForAPCmd object.
     */
    public AvGetQSForFrameLocatorCmd()
    {
        // Passes 0, like the other frame locator commands.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_FRAME_LOCATOR);
    }

    /** Get Anonymous Frame Locator Query Store Command Factory Method.
     *  This method constructs the AvGetQSForFrameLocatorCmd object.
     */
    public static AvGetQSForFrameLocatorCmd create()
    {
        // The cast holds because this class is the one passed to the factory.
        return CommandFactory.getInstance().createParam(AvGetQSForFrameLocatorCmd.class);
    }
}
