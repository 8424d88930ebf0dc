/*
 * Stand-in for the client SDK's request that checks, before a check-in into a folder, which of the mob ids have no
 * clip record in the database, which have no link in the folder, and which have no stored AAF binary
 * (streamed property), answered from the in-memory asset database.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.MobCommands;

public class PrepareCheckInMobRequest {
    private final DbNode node;
    private final List<String> mobIds = new ArrayList<String>();

    public PrepareCheckInMobRequest(DbNode node) {
        this.node = node;
    }

    public PrepareCheckInMobRequest mobIDs(Collection<String> ids) {
        mobIds.addAll(ids);
        return this;
    }

    public PrepareCheckInMobResponse execute() throws CommandFailedException {
        AssetDatabase.Store s = node.getConnection().store();
        List<String> mobs = new ArrayList<String>();
        List<String> links = new ArrayList<String>();
        List<String> aaf = new ArrayList<String>();
        for (String id : mobIds) {
            AssetDatabase.Record m = MobCommands.mob(s, id, false);
            if (m == null) {
                mobs.add(id);
                continue;
            }
            AssetDatabase.Record l = s.child(node.record(), id);
            if (l == null || l.target != m.id) {
                links.add(id);
            }
            if (!(m.props.get(CheckOutMobRequest.BINARY) instanceof byte[])) {
                aaf.add(id);
            }
        }
        return new PrepareCheckInMobResponse(mobs, links, aaf);
    }
}
