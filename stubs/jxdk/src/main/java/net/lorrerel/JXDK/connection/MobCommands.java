/*
 * Part of the asset-database stand-in: the server commands on clip records ("mobs"). A master or file mob is an
 * asset record named by its mob id in the project's mob store (_SYSTEM_/Mobs); folders hold links to them. A master
 * mob uses its file mobs through "Physical_Mob_Dependency" and other master mobs through "Abstract_Mob_Dependency".
 */
package net.lorrerel.JXDK.connection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.ref.ObjectMoniker;

public final class MobCommands {
    public static final String PHYSICAL = "Physical_Mob_Dependency";
    public static final String ABSTRACT = "Abstract_Mob_Dependency";
    static final String FILEMOB = net.lorrerel.JXDK.InterplayMimeType.FILEMOB.toString();

    private MobCommands() {
    }

    /** The result of a mob command, or null when the opcode is none of them. */
    static ParamList run(ProjectConnection c, DbNode node, String opcode, ParamList in) throws CommandFailedException {
        if ("NxNServer_WgsGetMasterMobInfoBulk".equals(opcode)) {
            return getMasterMobs(c, in);
        }
        if ("NxNServer_WgsSetMasterMobInfoBulk".equals(opcode)) {
            return setMasterMobs(c, in);
        }
        if ("NxNServer_WgsGetFileMobInfoBulk".equals(opcode)) {
            return getFileMobs(c, in);
        }
        if ("NxNServer_WgsSetFileMobInfoBulk".equals(opcode)) {
            ParamList list = (ParamList) in.getRequired("FileMobInfoList");
            for (Object o : list.getAll("FileMobInfo")) {
                ParamList f = (ParamList) o;
                AssetDatabase.Record r = mob(c.store(), f.getString("MobId"), true);
                r.props.put("MimeType", FILEMOB);
                write(r, (PropertyList) f.get("PropertyList"));
                if (f.get("MasterMobId") != null) {
                    addDependency(c, mob(c.store(), f.getString("MasterMobId"), true), r, PHYSICAL);
                }
            }
            return new ParamList();
        }
        if ("NxNServer_WgsDeleteUnprotectedEssence".equals(opcode)) {
            return deleteEssence(c, in);
        }
        if ("NxNServer_WgsPurgeMasterMob".equals(opcode)) {
            return purge(c, in);
        }
        if ("NxNServer_WgsGetMasterMobUsage".equals(opcode)) {
            return usage(c, in);
        }
        return null;
    }

    /**
     * Deletes the media files of the file records of the master mobs (a file record marked Locked "1" only when
     * forced; one another master mob uses, never; one below another user's reservation only with the administrator
     * override) whose format is asked for (all when none is) and whose location matches the filter; the file record
     * stays, offline.
     */
    private static ParamList deleteEssence(ProjectConnection c, ParamList in) throws CommandFailedException {
        AssetDatabase.Store s = c.store();
        boolean preflight = Boolean.TRUE.equals(in.get("Preflight"));
        boolean override = Boolean.TRUE.equals(in.get("AdministratorOverride"));
        boolean force = "1".equals(in.get("ForceDeleteLocked"));
        java.util.regex.Pattern filter = in.get("RegExpression") == null ? null : java.util.regex.Pattern.compile(String.valueOf(in.get("RegExpression")));
        ParamList formatList = (ParamList) in.get("Formats");
        List<Object> formats = formatList == null ? new ArrayList<Object>() : formatList.getAll("Format");
        List<AssetDatabase.Record> masters = new ArrayList<AssetDatabase.Record>();
        for (Handle h : ((ParamList) in.getRequired("Masters")).getAllHandles("Mmob")) {
            AssetDatabase.Record r = c.record(h);
            r = r.kind == AssetDatabase.Kind.LINK ? s.get(r.target) : r;
            if (r != null && r.kind == AssetDatabase.Kind.ASSET && !masters.contains(r)) {
                masters.add(r);
            }
        }
        ParamList fmobs = new ParamList();
        int count = 0;
        for (AssetDatabase.Record m : masters) {
            for (String id : uses(c, m, PHYSICAL)) {
                AssetDatabase.Record f = mob(s, id, false);
                String location = String.valueOf(f.props.get("locator"));
                if (!formats.isEmpty() && !formats.contains(f.props.get("format")) || filter != null && !filter.matcher(location).find()) {
                    continue;
                }
                int error = 0;
                for (AssetDatabase.Record other : s.children(store(s))) {
                    if (!masters.contains(other) && uses(c, other, PHYSICAL).contains(id)) {
                        error = ERROR_SHARED;
                    }
                }
                if (error == 0 && "1".equals(f.props.get("Locked")) && !force) {
                    error = ERROR_LOCKED;
                } else if (error == 0 && !override && reservedLinks(c, m)) {
                    error = ERROR_RESERVED;
                }
                if (error == 0 && !preflight) {
                    new java.io.File(location).delete();
                    f.props.put("EssenceIsOffline", "1");
                }
                fmobs.add("Fmob", new Handle(f.id)).add("Errorcode", error);
                count++;
            }
        }
        return new ParamList().add("Count", count).add("Fmobs", fmobs);
    }

    /** The file records of the master mobs, online or not, and per master mob whether it can go and its media. */
    private static ParamList usage(ProjectConnection c, ParamList in) throws CommandFailedException {
        AssetDatabase.Store s = c.store();
        List<Handle> given = ((ParamList) in.getRequired("Masters")).getAllHandles("Mob");
        List<AssetDatabase.Record> masters = new ArrayList<AssetDatabase.Record>();
        for (Handle h : given) {
            AssetDatabase.Record r = c.record(h);
            masters.add(r.kind == AssetDatabase.Kind.LINK ? s.get(r.target) : r);
        }
        List<String> files = new ArrayList<String>();
        ParamList fmobs = new ParamList();
        ParamList out = new ParamList();
        for (int i = 0; i < given.size(); i++) {
            boolean undeleted = false;
            boolean unreferenced = false;
            for (String f : masters.get(i) == null ? new ArrayList<String>() : uses(c, masters.get(i), PHYSICAL)) {
                AssetDatabase.Record fm = mob(s, f, false);
                boolean online = !"1".equals(fm.props.get("EssenceIsOffline"));
                undeleted |= online;
                boolean shared = false;
                for (AssetDatabase.Record other : s.children(store(s))) {
                    shared |= !masters.contains(other) && uses(c, other, PHYSICAL).contains(f);
                }
                unreferenced |= !shared;
                if (!files.contains(f)) {
                    files.add(f);
                    fmobs.add("Fmob", new Handle(fm.id)).add("Online", online);
                }
            }
            out.add("Mmob", given.get(i)).add("IsPurgable", !ServerCommands.isReserved(s, c.record(given.get(i)), c.user().id))
                    .add("HasUndeletedEssence", undeleted).add("HasOtherwiseUnreferencedEssence", unreferenced);
        }
        return new ParamList().add("Fmobs", fmobs).add("FmobsCount", files.size()).add("Masters", out).add("MastersCount", given.size());
    }

    /** Error codes of the delete commands: media another clip uses, locked media, reserved. */
    static final int ERROR_SHARED = -1986461280;
    static final int ERROR_LOCKED = -1986461281;
    static final int ERROR_RESERVED = -1986461279;

    private static boolean reservedLinks(ProjectConnection c, AssetDatabase.Record m) throws CommandFailedException {
        for (AssetDatabase.Record l : links(c.store(), m)) {
            if (ServerCommands.isReserved(c.store(), l, c.user().id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the links (a reserved one only with the administrator override); a master mob left without links and
     * used by no other master mob goes too, with the file records no other master mob uses.
     */
    private static ParamList purge(ProjectConnection c, ParamList in) throws CommandFailedException {
        AssetDatabase.Store s = c.store();
        boolean override = Boolean.TRUE.equals(in.get("AdministratorOverride"));
        ParamList state = new ParamList();
        for (Handle h : ((ParamList) in.getRequired("Masters")).getAllHandles("Mob")) {
            AssetDatabase.Record link = c.record(h);
            state.add("Mob", h);
            if (!override && ServerCommands.isReserved(s, link, c.user().id)) {
                state.add("Deleted", "false").add("ErrorCode", ERROR_RESERVED);
                continue;
            }
            AssetDatabase.Record m = s.get(link.target);
            s.delete(link);
            if (m != null && links(s, m).isEmpty() && !usedByOthers(c, m.name, ABSTRACT)) {
                List<String> files = uses(c, m, PHYSICAL);
                s.delete(m);
                for (String f : files) {
                    if (!usedByOthers(c, f, PHYSICAL)) {
                        s.delete(mob(s, f, false));
                    }
                }
            }
            state.add("Deleted", "true").add("ErrorCode", 0);
        }
        return new ParamList().add("State", state);
    }

    private static boolean usedByOthers(ProjectConnection c, String mobId, String usage) throws CommandFailedException {
        for (AssetDatabase.Record r : c.store().children(store(c.store()))) {
            if (uses(c, r, usage).contains(mobId)) {
                return true;
            }
        }
        return false;
    }

    /** The mob store of the project. */
    public static AssetDatabase.Record store(AssetDatabase.Store s) {
        AssetDatabase.Record f = s.child(s.systemFolder, "Mobs");
        return f != null ? f : s.add(s.systemFolder, "Mobs", AssetDatabase.Kind.FOLDER);
    }

    /** The mob with the id, made empty when missing and asked for; else null. */
    public static AssetDatabase.Record mob(AssetDatabase.Store s, String mobId, boolean create) {
        AssetDatabase.Record m = s.child(store(s), mobId);
        return m != null || !create ? m : s.add(store(s), mobId, AssetDatabase.Kind.ASSET);
    }

    /** The links to the record. */
    public static List<AssetDatabase.Record> links(AssetDatabase.Store s, AssetDatabase.Record target) {
        List<AssetDatabase.Record> l = new ArrayList<AssetDatabase.Record>();
        for (AssetDatabase.Record r : s.all()) {
            if (r.kind == AssetDatabase.Kind.LINK && r.target == target.id) {
                l.add(r);
            }
        }
        return l;
    }

    /** Mob ids the mob uses with the usage. */
    public static List<String> uses(ProjectConnection c, AssetDatabase.Record r, String usage) throws CommandFailedException {
        List<String> l = new ArrayList<String>();
        for (Dependency d : c.node(new Handle(r.id)).dependencies().usage(usage).getDependencies()) {
            AssetDatabase.Record t = c.store().get(d.getTarget().getHandle().getId());
            if (t != null) {
                l.add(t.name);
            }
        }
        return l;
    }

    public static void addDependency(ProjectConnection c, AssetDatabase.Record from, AssetDatabase.Record to, String usage) throws CommandFailedException {
        Dependency d = new Dependency(new ObjectMoniker(c.node(new Handle(to.id))), usage, DependencyType.TYPE_FORWARD_LINK);
        DbNode n = c.node(new Handle(from.id));
        if (!n.dependencies().getDependencies().contains(d)) {
            n.dependencies().add(d);
        }
    }

    static void removeDependency(ProjectConnection c, AssetDatabase.Record from, AssetDatabase.Record to, String usage) throws CommandFailedException {
        c.node(new Handle(from.id)).dependencies()
                .remove(new Dependency(new ObjectMoniker(c.node(new Handle(to.id))), usage, DependencyType.TYPE_FORWARD_LINK));
    }

    private static void write(AssetDatabase.Record r, PropertyList values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<PropertyKey, Object> e : values.entrySet()) {
            if (e.getValue() == null) {
                r.props.remove(e.getKey().getPropertyName());
            } else {
                r.props.put(e.getKey().getPropertyName(), e.getValue());
            }
        }
    }

    /** One object with the requested properties of the record. */
    static ParamObjectList object(ProjectConnection c, AssetDatabase.Record r, PropertyList requested) throws CommandFailedException {
        ParamObjectList l = new ParamObjectList();
        if (r != null) {
            l.add(new ParamObject(new Handle(r.id), values(c, r, requested)));
        }
        return l;
    }

    static PropertyList values(ProjectConnection c, AssetDatabase.Record r, PropertyList requested) throws CommandFailedException {
        PropertyList p = new PropertyList();
        if (requested != null) {
            for (PropertyKey k : requested.keySet()) {
                Object v = c.node(new Handle(r.id)).properties().get(k);
                if (v == null && r.kind == AssetDatabase.Kind.LINK && c.store().get(r.target) != null) {
                    v = c.store().get(r.target).props.get(k.getPropertyName());
                }
                if (v != null) {
                    p.put(k, v);
                }
            }
        }
        return p;
    }

    private static ParamList ids(List<String> ids) {
        return new ParamList().addAll("MobId", ids);
    }

    private static ParamList getMasterMobs(ProjectConnection c, ParamList in) throws CommandFailedException {
        AssetDatabase.Store s = c.store();
        ParamList list = new ParamList();
        int count = 0;
        for (Object o : ((ParamList) in.getRequired("MasterMobList")).getAll("MasterMob")) {
            ParamList m = (ParamList) o;
            String id = m.getString("MobId");
            AssetDatabase.Record parent = c.record(m.getHandle("ParentHandle"));
            AssetDatabase.Record target = mob(s, id, false);
            AssetDatabase.Record link = null;
            List<AssetDatabase.Record> links = target == null ? new ArrayList<AssetDatabase.Record>() : links(s, target);
            for (AssetDatabase.Record l : links) {
                if (l.parent == parent.id) {
                    link = l;
                }
            }
            ParamList info = new ParamList().add("MobId", id)
                    .add("ObjectListParent", object(c, parent, (PropertyList) in.get("PropertyListParent")))
                    .add("ObjectListLinkNode", object(c, link, (PropertyList) in.get("PropertyListLinkNode")))
                    .add("ObjectListTargetNode", object(c, target, (PropertyList) in.get("PropertyListTargetNode")));
            ParamObjectList parents = new ParamObjectList();
            if (in.get("GetLinkNodeParents") != null && in.getBoolean("GetLinkNodeParents")) {
                for (AssetDatabase.Record l : links) {
                    parents.add(new ParamObject(new Handle(l.parent), values(c, s.get(l.parent), (PropertyList) in.get("PropertyListLinkNodeParent"))));
                }
            }
            info.add("ObjectListLinkNodeParents", parents);
            ParamList anonymous = new ParamList();
            List<String> files = new ArrayList<String>();
            List<String> forward = new ArrayList<String>();
            List<String> backward = new ArrayList<String>();
            if (target != null) {
                ParamList asked = (ParamList) in.get("AnonymousPropertyList");
                for (Object a : asked == null ? new ArrayList<Object>() : asked.getAll("AnonymousProperty")) {
                    int handle = ((ParamList) a).getInt("Handle");
                    for (Map.Entry<Integer, String> e : AnonymousProperties.of(target, handle).entrySet()) {
                        anonymous.add("AnonymousProperty", new ParamList().add("Handle", handle).add("Id", e.getKey()).add("Value", e.getValue()));
                    }
                }
                files = uses(c, target, PHYSICAL);
                if (Boolean.TRUE.equals(in.get("GetDependencies"))) {
                    forward = uses(c, target, ABSTRACT);
                    if (!Boolean.TRUE.equals(in.get("SkipBackwardDependencies"))) {
                        for (AssetDatabase.Record r : s.children(store(s))) {
                            if (uses(c, r, ABSTRACT).contains(id)) {
                                backward.add(r.name);
                            }
                        }
                    }
                }
            }
            info.add("AnonymousPropertyList", anonymous).add("FileMOBs", ids(files))
                    .add("ForwardDependencyList", ids(forward)).add("BackwardDependencyList", ids(backward));
            list.add("MasterMobInfo", info);
            count++;
        }
        return new ParamList().add("MobCount", count).add("MasterMobList", list);
    }

    private static ParamList setMasterMobs(ProjectConnection c, ParamList in) throws CommandFailedException {
        AssetDatabase.Store s = c.store();
        List<Object> mobs = ((ParamList) in.getRequired("MasterMobList")).getAll("MasterMob");
        for (Object o : mobs) {
            AssetDatabase.Record parent = c.record(((ParamList) o).getHandle("ParentHandle"));
            if (ServerCommands.isReserved(s, parent, c.user().id)) {
                throw new ServerCommandFailedException(parent.name + " is reserved", ServerCommands.ERROR_RESERVED);
            }
        }
        ParamList infos = new ParamList();
        if (Boolean.TRUE.equals(in.get("Preflight"))) {
            return new ParamList().add("LinkNodeInfoList", infos).add("WGProjects", s.name);
        }
        PropertyList required = (PropertyList) in.get("RequiredPropertyList");
        for (Object o : mobs) {
            ParamList m = (ParamList) o;
            String id = m.getString("MobId");
            AssetDatabase.Record parent = c.record(m.getHandle("ParentHandle"));
            AssetDatabase.Record target = mob(s, id, true);
            write(target, (PropertyList) m.get("PropertyListUpdate"));
            ParamList changeLog = new ParamList();
            AssetDatabase.Record link = null;
            for (AssetDatabase.Record l : links(s, target)) {
                if (l.parent == parent.id) {
                    link = l;
                }
            }
            if (link == null) {
                link = s.addLink(parent, target);
                changeLog.add("ChangeLogEntry", new ParamList().add("ChangeLogAction", "created")
                        .add("ObjectListParent", object(c, parent, required)).add("ObjectList", object(c, link, required)));
            }
            for (Object f : list(m, "FileMobListUpdate")) {
                addDependency(c, target, mob(s, (String) f, true), PHYSICAL);
            }
            for (Object f : list(m, "FileMobListRemove")) {
                AssetDatabase.Record fm = mob(s, (String) f, false);
                if (fm != null) {
                    removeDependency(c, target, fm, PHYSICAL);
                }
            }
            for (Object d : list(m, "DependencyListUpdate")) {
                addDependency(c, target, mob(s, (String) d, true), ABSTRACT);
            }
            for (Object d : list(m, "DependencyListRemove")) {
                AssetDatabase.Record dm = mob(s, (String) d, false);
                if (dm != null) {
                    removeDependency(c, target, dm, ABSTRACT);
                }
            }
            anonymous(target, (ParamList) m.get("AnonymousPropertyListRemove"), 2);
            anonymous(target, (ParamList) m.get("AnonymousPropertyListUpdate"), 1);
            anonymous(target, (ParamList) m.get("AnonymousPropertyListAdd"), 0);
            PropertyList linkProperties = values(c, link, required);
            linkProperties.put(PropertyKey.MIMETYPE_INHERIT, String.valueOf(parent.props.containsKey("MimeType") ? parent.props.get("MimeType") : "folder"));
            ParamObjectList linkObject = new ParamObjectList().add(new ParamObject(new Handle(link.id), linkProperties));
            infos.add("LinkNodeInfo", new ParamList().add("MobId", id).add("ObjectListParent", object(c, parent, required))
                    .add("ObjectList", linkObject).add("ChangeLog", changeLog));
        }
        return new ParamList().add("LinkNodeInfoList", infos).add("WGProjects", s.name);
    }

    private static List<Object> list(ParamList m, String name) {
        ParamList l = (ParamList) m.get(name);
        return l == null ? new ArrayList<Object>() : l.getAll("MobId");
    }

    /** Adds (0), updates (1) or removes (2) anonymous properties of the mob. */
    private static void anonymous(AssetDatabase.Record target, ParamList list, int op) throws CommandFailedException {
        if (list == null) {
            return;
        }
        for (Object o : list.getAll("AnonymousProperty")) {
            ParamList a = (ParamList) o;
            Map<Integer, String> values = AnonymousProperties.of(target, a.getInt("Handle"));
            if (op == 0) {
                int id = 1;
                for (Integer used : values.keySet()) {
                    id = Math.max(id, used + 1);
                }
                values.put(id, a.getString("Value"));
            } else if (op == 1) {
                values.put(a.getInt("Id"), a.getString("Value"));
            } else {
                values.remove(a.getInt("Id"));
            }
        }
    }

    private static ParamList getFileMobs(ProjectConnection c, ParamList in) throws CommandFailedException {
        AssetDatabase.Store s = c.store();
        ParamList out = new ParamList();
        for (Object o : ((ParamList) in.getRequired("FileMobInfoList")).getAll("FileMobInfo")) {
            String id = ((ParamList) o).getString("MobId");
            AssetDatabase.Record r = mob(s, id, false);
            ParamList info = new ParamList().add("MobId", id);
            if (r == null || !FILEMOB.equals(r.props.get("MimeType"))) {
                out.add("FileMobInfo", info.add("ObjectHandle", Handle.INVALID_HANDLE));
                continue;
            }
            info.add("ObjectHandle", new Handle(r.id)).add("PropertyList", values(c, r, (PropertyList) in.get("PropertyList")));
            for (AssetDatabase.Record m : s.children(store(s))) {
                if (uses(c, m, PHYSICAL).contains(id)) {
                    info.add("MasterMobId", m.name);
                }
            }
            out.add("FileMobInfo", info);
        }
        return new ParamList().add("FileMobInfoList", out);
    }
}
