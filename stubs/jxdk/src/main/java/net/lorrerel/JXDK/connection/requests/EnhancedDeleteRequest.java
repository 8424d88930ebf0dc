/*
 * Stand-in for the client SDK's enhanced delete request, acting on the in-memory asset database: the media files
 * given (by id or as media nodes of file records) are deleted from disk and their file records marked offline; the
 * assets given are purged like the master-mob purge command does (a clip record goes with its last link when no
 * other clip uses it); then the folders given that are left empty go.
 */
package net.lorrerel.JXDK.connection.requests;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaIdentifier;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MobCommands;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class EnhancedDeleteRequest {
    private final DbNode node;
    private final List<Handle> assets = new ArrayList<Handle>();
    private final List<AssetDatabase.Record> media = new ArrayList<AssetDatabase.Record>();
    private final List<String> mediaIds = new ArrayList<String>();

    public EnhancedDeleteRequest(DbNode node) {
        this.node = node;
    }

    public EnhancedDeleteRequest assetsToDelete(Collection<Handle> a) {
        assets.addAll(a);
        return this;
    }

    public EnhancedDeleteRequest mediaToDelete(Collection<MediaIdentifier> m) {
        for (MediaIdentifier id : m) {
            mediaIds.add(id.getId());
        }
        return this;
    }

    public EnhancedDeleteRequest media(Collection<MediaNode> m) throws CommandFailedException {
        for (MediaNode n : m) {
            media.add(n.record());
        }
        return this;
    }

    public Void execute() throws CommandFailedException {
        ProjectConnection c = node.getConnection();
        AssetDatabase.Store s = c.store();
        for (String id : mediaIds) {
            AssetDatabase.Record f = MobCommands.mob(s, id, false);
            if (f != null) {
                media.add(f);
            }
        }
        for (AssetDatabase.Record f : media) {
            new File(String.valueOf(f.props.get("locator"))).delete();
            f.props.put("EssenceIsOffline", "1");
        }
        List<AssetDatabase.Record> folders = new ArrayList<AssetDatabase.Record>();
        ParamList mobs = new ParamList();
        for (Handle h : assets) {
            AssetDatabase.Record r = s.get(h.getId());
            if (r != null && (r.kind == AssetDatabase.Kind.FOLDER || r.kind == AssetDatabase.Kind.ASSET_FOLDER)) {
                folders.add(r);
            } else if (r != null) {
                mobs.add("Mob", h);
            }
        }
        if (mobs.length() > 0) {
            c.runCommand(node, "NxNServer_WgsPurgeMasterMob", new ParamList().add("Masters", mobs).add("AdministratorOverride", true));
        }
        for (boolean changed = true; changed;) {
            changed = false;
            for (AssetDatabase.Record f : folders) {
                if (s.get(f.id) != null && f.children.isEmpty()) {
                    s.delete(f);
                    changed = true;
                }
            }
        }
        return null;
    }
}
