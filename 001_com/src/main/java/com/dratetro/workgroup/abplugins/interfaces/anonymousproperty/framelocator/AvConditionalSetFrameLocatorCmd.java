package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvConditionalSetAPCmd;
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

public class AvConditionalSetFrameLocatorCmd extends AvConditionalSetAPCmd
{
    /** Conditionally Set Anonymous Frame Locators Command.
     *  This method constructs the AvConditionalSetFrameLocatorCmd object.
     */
    public AvConditionalSetFrameLocatorCmd()
    {
        // Passes 0, like every frame locator command here. DRM commands pass 1.
        super(AvConstants.AB_ANONYMOUS_PROPERTY_HANDLE_FRAME_LOCATOR);
    }

    /** Conditionally Set Anonymous Frame Locators Command Factory Method.
     *  This method constructs the AvConditionalSetFrameLocatorCmd object.
     */
    public static AvConditionalSetFrameLocatorCmd create()
    {
        // The cast holds because this class is the one passed to the factory.
        return CommandFactory.getInstance().createParam(AvConditionalSetFrameLocatorCmd.class);
    }
}
