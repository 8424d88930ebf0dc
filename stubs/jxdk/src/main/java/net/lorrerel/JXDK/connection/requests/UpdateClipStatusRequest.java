/*
 * Stand-in for the client SDK's request that updates the media status of the clips at or below a node: a clip is
 * online when all the file records it uses (directly, or through the clips it uses) are online, offline when none
 * is, partial otherwise; the status is kept in the clip's NXN_Workgroup_Status property.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.MobCommands;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.UpdateMetrics;

public class UpdateClipStatusRequest {
    static final String STATUS = "NXN_Workgroup_Status";

    private final DbNode node;
    private Set<String> ignored = Collections.emptySet();

    public UpdateClipStatusRequest(DbNode node) {
        this.node = node;
    }

    public UpdateClipStatusRequest useMediaIndexer(boolean b) {
        return this;
    }

    public UpdateClipStatusRequest ignoreMobIds(Set<String> ids) {
        ignored = ids == null ? Collections.<String>emptySet() : ids;
        return this;
    }

    public UpdateClipStatusRequest updateMetrics(UpdateMetrics m) {
        return this;
    }

    public UpdateClipStatusResponse execute() throws CommandFailedException {
        ProjectConnection c = node.getConnection();
        AssetDatabase.Store s = c.store();
        Set<AssetDatabase.Record> clips = new LinkedHashSet<AssetDatabase.Record>();
        collect(s, node.record(), clips);
        Set<String> updated = new LinkedHashSet<String>();
        for (AssetDatabase.Record clip : clips) {
            if (!ignored.contains(clip.name)) {
                clip.props.put(STATUS, status(c, clip, new LinkedHashSet<String>()));
                updated.add(clip.name);
            }
        }
        return new UpdateClipStatusResponse(updated);
    }

    private static void collect(AssetDatabase.Store s, AssetDatabase.Record r, Set<AssetDatabase.Record> clips) {
        if (r.kind == AssetDatabase.Kind.LINK && s.get(r.target) != null) {
            clips.add(s.get(r.target));
        } else if (r.kind == AssetDatabase.Kind.ASSET) {
            clips.add(r);
        } else if (r.kind == AssetDatabase.Kind.FOLDER || r.kind == AssetDatabase.Kind.ASSET_FOLDER || r.kind == AssetDatabase.Kind.PROJECT) {
            for (AssetDatabase.Record child : s.children(r)) {
                collect(s, child, clips);
            }
        }
    }

    /** online, offline or partial, from the file records the clip uses. */
    static String status(ProjectConnection c, AssetDatabase.Record clip, Set<String> seen) throws CommandFailedException {
        seen.add(clip.name);
        List<String> states = new ArrayList<String>();
        AssetDatabase.Store s = c.store();
        for (String f : MobCommands.uses(c, clip, MobCommands.PHYSICAL)) {
            states.add("1".equals(String.valueOf(MobCommands.mob(s, f, true).props.get("EssenceIsOffline"))) ? "offline" : "online");
        }
        for (String m : MobCommands.uses(c, clip, MobCommands.ABSTRACT)) {
            if (!seen.contains(m)) {
                states.add(status(c, MobCommands.mob(s, m, true), seen));
            }
        }
        if (states.isEmpty() || !states.contains("online") && !states.contains("partial")) {
            return "offline";
        }
        return states.contains("offline") || states.contains("partial") ? "partial" : "online";
    }
}
