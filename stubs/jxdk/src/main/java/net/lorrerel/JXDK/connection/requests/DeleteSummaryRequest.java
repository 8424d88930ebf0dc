/*
 * Stand-in for the client SDK's request for what a delete of nodes would remove, answered from the in-memory asset
 * database with the rules of the delete commands: links (and the folders given, with what they hold) are asset
 * candidates, reserved ones apart; the media files of the clips' file records that no other clip uses are media
 * candidates, kept (no delete permission) when locked and the project's lock delete behaviour is not FORCE (1), or
 * when OMF media and its OMF delete behaviour is NOT_ALLOW (0); below another user's reservation they count as reserved.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.commands.enhancedDelete.AssetsSummary;
import net.lorrerel.JXDK.commands.enhancedDelete.ClientQualityDescriptor;
import net.lorrerel.JXDK.commands.enhancedDelete.DeletableAssetType;
import net.lorrerel.JXDK.commands.enhancedDelete.DeleteSummary;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaIdentifier;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaSummary;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MobCommands;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.ServerCommands;

public class DeleteSummaryRequest {
    static final String SETTINGS = "com.dratetro.workgroup.settings.";
    private final DbNode node;
    private final List<DbNode> nodes = new ArrayList<DbNode>();
    private Set<DeletableAssetType> types = java.util.EnumSet.allOf(DeletableAssetType.class);

    public DeleteSummaryRequest(DbNode node) {
        this.node = node;
    }

    public DeleteSummaryRequest nodes(Collection<? extends DbNode> n) {
        nodes.addAll(n);
        return this;
    }

    public DeleteSummaryRequest selectedDeletableTypes(Set<DeletableAssetType> t) {
        types = t;
        return this;
    }

    public Result execute() throws CommandFailedException {
        ProjectConnection c = node.getConnection();
        AssetDatabase.Store s = c.store();
        int user = c.user().id;
        final DeleteSummary summary = new DeleteSummary();
        List<AssetDatabase.Record> masters = new ArrayList<AssetDatabase.Record>();
        List<AssetDatabase.Record> reservedMasters = new ArrayList<AssetDatabase.Record>();
        List<AssetDatabase.Record> records = new ArrayList<AssetDatabase.Record>();
        for (DbNode n : nodes) {
            collect(s, n.record(), records);
        }
        for (AssetDatabase.Record r : records) {
            boolean folder = r.kind == AssetDatabase.Kind.FOLDER || r.kind == AssetDatabase.Kind.ASSET_FOLDER;
            AssetDatabase.Record target = r.kind == AssetDatabase.Kind.LINK ? s.get(r.target) : r;
            DeletableAssetType type = folder ? DeletableAssetType.Folders : type(target);
            if (!types.contains(type)) {
                continue;
            }
            boolean reserved = ServerCommands.isReserved(s, r, user);
            add(reserved ? summary.getDeletableReservedAssetsSummary() : summary.getDeletableAssetsSummary(), type, r, s);
            if (folder) {
                if (!reserved && empty(s, r, records, user)) {
                    summary.getFolderDeleteCandidates().add(new Handle(r.id));
                }
            } else if (!reserved) {
                summary.getAssetDeleteCandidates().add(new Handle(r.id));
            }
            if (!folder && target != null && !masters.contains(target)) {
                masters.add(target);
                if (reserved) {
                    reservedMasters.add(target);
                }
            }
        }
        boolean forceLocked = "1".equals(String.valueOf(s.root.props.get(SETTINGS + "LockDeleteBehavior")));
        boolean keepOmf = "0".equals(String.valueOf(s.root.props.get(SETTINGS + "OMFDeleteBehavior")));
        List<String> seen = new ArrayList<String>();
        for (AssetDatabase.Record m : masters) {
            for (String id : MobCommands.uses(c, m, MobCommands.PHYSICAL)) {
                AssetDatabase.Record f = MobCommands.mob(s, id, false);
                if (seen.contains(id) || "1".equals(f.props.get("EssenceIsOffline"))) {
                    continue;
                }
                seen.add(id);
                int users = 0;
                boolean outside = false;
                for (AssetDatabase.Record other : s.children(MobCommands.store(s))) {
                    if (MobCommands.uses(c, other, MobCommands.PHYSICAL).contains(id)) {
                        users++;
                        outside |= !masters.contains(other);
                    }
                }
                if (outside) {
                    continue;
                }
                String location = String.valueOf(f.props.get("locator"));
                Map<ClientQualityDescriptor, MediaSummary> target;
                if ("1".equals(f.props.get("Locked")) && !forceLocked || keepOmf && location.toLowerCase().endsWith(".omf")) {
                    target = summary.getInsufficientDeletePermissionMediaSummary();
                } else if (reservedMasters.contains(m)) {
                    target = summary.getReservedMediaSummary();
                } else if (InterplayMimeType.RENDEREDEFFECT.toString().equals(m.props.get("MimeType"))) {
                    target = summary.getRenderedEffectMediaSummary();
                } else {
                    target = users > 1 ? summary.getSharedMediaSummary() : summary.getUnsharedMediaSummary();
                }
                ClientQualityDescriptor q = new ClientQualityDescriptor(String.valueOf(f.props.get("format")));
                if (!target.containsKey(q)) {
                    target.put(q, new MediaSummary());
                }
                target.get(q).getCandidates().add(new MediaIdentifier(id, location));
            }
        }
        return new Result() {
            public DeleteSummary summary() {
                return summary;
            }
        };
    }

    /** The record and, for a folder, everything below it. */
    private static void collect(AssetDatabase.Store s, AssetDatabase.Record r, List<AssetDatabase.Record> out) {
        if (!out.contains(r)) {
            out.add(r);
            for (AssetDatabase.Record child : s.children(r)) {
                collect(s, child, out);
            }
        }
    }

    /** A folder is left empty when everything below it goes and none of it is reserved. */
    private static boolean empty(AssetDatabase.Store s, AssetDatabase.Record folder, List<AssetDatabase.Record> records, int user) {
        for (AssetDatabase.Record child : s.children(folder)) {
            if (!records.contains(child) || ServerCommands.isReserved(s, child, user) || !empty(s, child, records, user)) {
                return false;
            }
        }
        return true;
    }

    private static void add(Map<DeletableAssetType, AssetsSummary> m, DeletableAssetType type, AssetDatabase.Record r, AssetDatabase.Store s) {
        if (!m.containsKey(type)) {
            m.put(type, new AssetsSummary());
        }
        m.get(type).getCandidates().put(new Handle(r.id), s.path(r));
    }

    private static DeletableAssetType type(AssetDatabase.Record target) {
        switch (InterplayMimeType.get(target == null ? null : String.valueOf(target.props.get("MimeType")))) {
        case MASTERCLIP:
        case STEREOSCOPIC_MASTERCLIP:
            return DeletableAssetType.MasterClips;
        case SUBCLIP:
        case STEREOSCOPIC_SUBCLIP:
            return DeletableAssetType.SubClips;
        case SEQUENCE:
            return DeletableAssetType.Sequences;
        case GROUP:
            return DeletableAssetType.Groups;
        case EFFECT:
        case MOTIONEFFECT:
        case RENDEREDEFFECT:
            return DeletableAssetType.Effects;
        default:
            return DeletableAssetType.Other;
        }
    }

    /** The answer: the summary. */
    public interface Result {
        DeleteSummary summary();
    }
}
