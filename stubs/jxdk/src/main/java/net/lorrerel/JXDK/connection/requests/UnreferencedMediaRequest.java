/*
 * Stand-in for the client SDK's request for unreferenced media, answered from the in-memory asset database: the
 * online file records of the given clips (by mob id) that no other clip uses, as media nodes; locked ones only when
 * the project's lock delete behaviour is FORCE (1), as for the delete summary.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MobCommands;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class UnreferencedMediaRequest {
    private final DbNode node;
    private final List<String> mobIds = new ArrayList<String>();

    public UnreferencedMediaRequest(DbNode node) {
        this.node = node;
    }

    public UnreferencedMediaRequest usernames(Collection<String> names) {
        return this;
    }

    public UnreferencedMediaRequest mobIds(Collection<String> ids) {
        mobIds.addAll(ids);
        return this;
    }

    public UnreferencedMediaResponse execute() throws CommandFailedException {
        ProjectConnection c = node.getConnection();
        AssetDatabase.Store s = c.store();
        List<MediaNode> media = new ArrayList<MediaNode>();
        List<String> seen = new ArrayList<String>();
        boolean forceLocked = "1".equals(String.valueOf(s.root.props.get(DeleteSummaryRequest.SETTINGS + "LockDeleteBehavior")));
        for (String id : mobIds) {
            AssetDatabase.Record m = MobCommands.mob(s, id, false);
            for (String f : m == null ? new ArrayList<String>() : MobCommands.uses(c, m, MobCommands.PHYSICAL)) {
                AssetDatabase.Record r = MobCommands.mob(s, f, false);
                if (seen.contains(f) || "1".equals(r.props.get("EssenceIsOffline")) || usedOutside(c, s, f)
                        || "1".equals(r.props.get("Locked")) && !forceLocked) {
                    continue;
                }
                seen.add(f);
                media.add(new MediaNode(c, new Handle(r.id)) {
                });
            }
        }
        return new UnreferencedMediaResponse(media);
    }

    private boolean usedOutside(ProjectConnection c, AssetDatabase.Store s, String fileMob) throws CommandFailedException {
        for (AssetDatabase.Record other : s.children(MobCommands.store(s))) {
            if (!mobIds.contains(other.name) && MobCommands.uses(c, other, MobCommands.PHYSICAL).contains(fileMob)) {
                return true;
            }
        }
        return false;
    }
}
