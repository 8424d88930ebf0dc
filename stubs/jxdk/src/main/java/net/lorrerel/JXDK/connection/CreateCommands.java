/*
 * Part of the asset-database stand-in: the server commands that create clip records ("mobs") in the mob store
 * (a master mob linked in a folder, a file mob) and that link a checked-in sequence's new clips into the other
 * folders that hold the sequence.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ServerCommandFailedException;

final class CreateCommands {
    static final String REFERENCED_ASSET = "com.dratetro.workgroup.Property.System.ReferencedAsset";

    private CreateCommands() {
    }

    /** The result of the command, or null when the opcode is none of these. */
    static ParamList run(ProjectConnection c, DbNode node, String opcode, ParamList in) throws CommandFailedException {
        AssetDatabase.Store s = c.store();
        if ("NxNServer_CreateMasterMob".equals(opcode)) {
            AssetDatabase.Record m = MobCommands.mob(s, in.getString("Mob"), true);
            if (in.get("Mimetype") != null) {
                m.props.put("MimeType", in.getString("Mimetype"));
            }
            AssetDatabase.Record link = s.child(node.record(), m.name);
            if (link != null && link.target != m.id) {
                throw new ServerCommandFailedException(m.name + " exists in " + node.getDbPath(), ServerCommands.ERROR_EXISTS);
            }
            link = link != null ? link : s.addLink(node.record(), m);
            return new ParamList().add("ObjectHandle", new Handle(link.id)).add("MovedObject", Handle.INVALID_HANDLE);
        }
        if ("NxNServer_CreateFileMob".equals(opcode)) {
            AssetDatabase.Record f = MobCommands.mob(s, in.getString("Mob"), true);
            f.props.put("MimeType", MobCommands.FILEMOB);
            return new ParamList().add("ObjectHandle", new Handle(f.id));
        }
        if ("NxNServer_AddReferencedMobs".equals(opcode)) {
            for (Object o : in.getAll("MasterMobInfo")) {
                ParamList info = (ParamList) o;
                AssetDatabase.Record sequence = MobCommands.mob(s, info.getString("MobId"), false);
                int parent = info.getHandle("ParentHandle").getId();
                for (AssetDatabase.Record l : sequence == null ? new java.util.ArrayList<AssetDatabase.Record>() : MobCommands.links(s, sequence)) {
                    for (Object id : ((ParamList) info.getRequired("AddReferenceList")).getAll("MobId")) {
                        AssetDatabase.Record child = MobCommands.mob(s, String.valueOf(id), false);
                        AssetDatabase.Record folder = s.get(l.parent);
                        if (l.parent != parent && child != null && s.child(folder, child.name) == null) {
                            s.addLink(folder, child);
                            child.props.put(REFERENCED_ASSET, false);
                        }
                    }
                }
            }
            return new ParamList();
        }
        return null;
    }
}
