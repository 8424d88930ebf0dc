/*
 * Changes what the online check-in returns. Each checked-in mob is looked up in the map of master
 * mob results, and the method returns the link moniker and version-specific moniker of the master
 * mob node found there. The map is keyed by the mob's AAF ID string, and a mob missing from it
 * aborts the whole result.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.metadata.mob;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.common.Log;
import net.lorrerel.common.ToStringHelper;

/**
 * Check-in command that returns the link and version monikers <br>
 * of the checked-in master mobs.
 */
@SuppressWarnings({"ClassWithoutLogger"})
public class AvCheckinOnlineDbMCmd extends AvCheckinOnlineDbCmd {

    @Override
    protected Object handleReturnValues(ArrayList mobList, Map setMMOBNodeMap) throws CommandFailedException {
        final List<Result> returnedMonikers = new ArrayList<Result>();
        // Results keep the order of mobList; entries are cast without checks, so the list must
        // hold mob objects and the map must hold MasterMobInfoResultSet values.
        for (Object obj : mobList) {
            mob m = (mob)obj;
            final String id = m.getID().toAAFIDString();
            final MasterMobInfoBulkResultSet.MasterMobInfoResultSet mmobInfoSet = (MasterMobInfoBulkResultSet.MasterMobInfoResultSet)setMMOBNodeMap.get(id);
            
            // One missing mob fails the whole call, so a partial list is never returned.
            if (mmobInfoSet == null) {
                throw new CommandFailedException("Mob not found in MasterMobInfoResultSet" + " id =" + id);
            }

            // The return node of each result set is cast to FileNode; a node of any other type
            // throws ClassCastException.
            final FileNode mmobNode = (FileNode)mmobInfoSet.getReturnNode();
            final String moniker = AvUtil.getMonikerFromNode(mmobNode);
            final String targetNodeM = AvUtil.getVersionSpecificMonikerFromNodeIfAvailable(mmobNode);
            returnedMonikers.add(new Result(moniker, targetNodeM));
            Log.writeDebug("AvCheckinOnlineDbMCmd::AvCheckinOnlineDbMCmd" +
                    " adding moniker=" + moniker + " to return value list");
        }
        // Callers get a read-only list; adding to it throws UnsupportedOperationException.
        return Collections.unmodifiableList(returnedMonikers);
    }

    // Has the same shape as AvCheckinParam.Result but is a separate type, so the two cannot be
    // used in place of each other.
    public static class Result {
        private String linkNodeM;
        private String targetNodeM;

        protected Result(String linkNodeMoniker, String targetNodeMoniker) {
            linkNodeM = linkNodeMoniker;
            targetNodeM = targetNodeMoniker;
        }

        public String getLinkNodeMoniker() {
            return linkNodeM;
        }

        public String getVersionMoniker() {
            return targetNodeM;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                .append("linkNodeMoniker", linkNodeM)
                .append("targetNodeMoniker", targetNodeM)
                .toString();
        }
    }
}
