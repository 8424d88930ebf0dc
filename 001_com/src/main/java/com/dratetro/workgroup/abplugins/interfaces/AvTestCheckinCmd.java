package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.metadata.UID;
import com.dratetro.workgroup.abplugins.metadata.mob;

import java.util.ArrayList;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

/**
 * Command for checking in mobs by XML file. For each mob element, it creates a new database object and fills it with data
 * 
 * Test command for check-in tuning
 */
public class AvTestCheckinCmd extends AvCheckinOnlineDbCmd {
    private String testID = null;

    public static AvTestCheckinCmd create() {
        return CommandFactory.getInstance().createParam(AvTestCheckinCmd.class);
    }

    /**
     * Set an ID for the first object in the list
     */
    public void setTestID(String id) {
        testID = id;
    }

    public String getAAFParsingTiming() {
        // The sum of the two inherited timings, as a decimal string.
        return Long.toString(retrieveXMLTiming + cloneMobsFromFileTiming);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.workgroup.abplugins.interfaces.AvCheckinOnlineDbCmd#parseXML(java.lang.String)
     */
    protected ArrayList parseXML(String f) throws CommandFailedException {
        ArrayList moblist;

        moblist = super.parseXML(f);

        // Only the first mob gets a new ID. An empty list is returned unchanged.
        if (!moblist.isEmpty()) {
            mob firstMob = (mob) moblist.get(0); // Set ID of the first found mob
            UID uid;

            // A null or empty testID falls back to a generated UID.
            if ((null != testID) && (testID.length() > 0))
                uid = new UID(testID);
            else
                uid = UID.GenerateUID(999);

            Log.writeDebug("new id = " + uid.toAAFIDString());
            firstMob.setID(uid);
        }

        return moblist;
    }

}
