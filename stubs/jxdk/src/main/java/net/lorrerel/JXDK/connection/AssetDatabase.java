/*
 * Stand-in for the asset-database server that the client SDK talks to: an in-memory database of projects with
 * their node records (folders, files, assets, links, users, roles), properties, role grants, settings and categories.
 * Requests of the SDK stand-in read and change it. Seeding (projects, users, roles) is done by the caller.
 */
package net.lorrerel.JXDK.connection;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AssetDatabase {

    /** Kinds of node records. */
    public enum Kind { PROJECT, FOLDER, ASSET_FOLDER, FILE, ASSET, LINK, REFASSET, MEDIA, USER, GROUP, ROLE, PROPERTY }

    /** One node record. */
    public static final class Record {
        public final int id;
        public int parent;
        public String name;
        public Kind kind;
        public int target = -1;
        public boolean checkedOut;
        public final Map<String, Object> props = new LinkedHashMap<String, Object>();
        public final List<Integer> children = new ArrayList<Integer>();

        Record(int id, int parent, String name, Kind kind) {
            this.id = id;
            this.parent = parent;
            this.name = name;
            this.kind = kind;
        }
    }

    private static final Map<String, AssetDatabase> SERVERS = new HashMap<String, AssetDatabase>();

    private final String serverName;
    private final Map<String, Store> projects = new LinkedHashMap<String, Store>();

    private AssetDatabase(String serverName) {
        this.serverName = serverName;
    }

    /** The database served under this server name, created empty when missing. */
    public static synchronized AssetDatabase server(String serverName) {
        AssetDatabase db = SERVERS.get(serverName);
        if (db == null) {
            db = new AssetDatabase(serverName);
            SERVERS.put(serverName, db);
        }
        return db;
    }

    /** The database served under this server name, or null. */
    public static synchronized AssetDatabase find(String serverName) {
        return SERVERS.get(serverName);
    }

    /** Drops every server. */
    public static synchronized void reset() {
        SERVERS.clear();
    }

    public String getServerName() {
        return serverName;
    }

    public synchronized Store createProject(String name) {
        Store s = projects.get(name);
        if (s == null) {
            s = new Store(name);
            projects.put(name, s);
        }
        return s;
    }

    public synchronized java.util.List<String> projectNames() {
        return new ArrayList<String>(projects.keySet());
    }

    public synchronized Store project(String name) {
        return projects.get(name);
    }

    public static String digest(String method, String clear) {
        try {
            byte[] d = MessageDigest.getInstance(method).digest(clear.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** One project database. */
    public static final class Store {
        public final String name;
        private final Map<Integer, Record> records = new HashMap<Integer, Record>();
        private int next = 1;
        public final Record root;
        public final Record usersFolder;
        public final Record rolesFolder;
        public final Record systemFolder;
        public final Record propertiesFolder;
        private final Map<String, String> passwords = new HashMap<String, String>();
        /** item -> user -> role -> granted */
        private final Map<Integer, Map<Integer, Map<Integer, Boolean>>> grants = new HashMap<Integer, Map<Integer, Map<Integer, Boolean>>>();
        /** node -> settings */
        private final Map<Integer, Map<String, Object>> settings = new HashMap<Integer, Map<String, Object>>();
        private final Map<String, Class<?>> registeredSettings = new LinkedHashMap<String, Class<?>>();
        private final Set<String> registeredCategories = new LinkedHashSet<String>();
        private final Set<String> storageServers = new LinkedHashSet<String>();
        private final Map<String, List<String>> workspaces = new LinkedHashMap<String, List<String>>();
        private final Map<String, String> sessions = new HashMap<String, String>();
        /** What the server can do; the session reports these capabilities. */
        public final Set<CapabilityType> capabilities = java.util.EnumSet.noneOf(CapabilityType.class);
        private List<Map<Integer, Record>> snapshots = new ArrayList<Map<Integer, Record>>();

        Store(String name) {
            this.name = name;
            root = new Record(next++, -1, name, Kind.PROJECT);
            records.put(root.id, root);
            usersFolder = add(root, "_USERS_", Kind.FOLDER);
            rolesFolder = add(root, "_ROLES_", Kind.FOLDER);
            systemFolder = add(root, "_SYSTEM_", Kind.FOLDER);
            propertiesFolder = add(root, "_PROPERTIES_", Kind.FOLDER);
        }

        public synchronized Record add(Record parent, String childName, Kind kind) {
            Record r = new Record(next++, parent.id, childName, kind);
            records.put(r.id, r);
            parent.children.add(r.id);
            return r;
        }

        public synchronized Record addLink(Record parent, Record target) {
            Record r = add(parent, target.name, Kind.LINK);
            r.target = target.id;
            return r;
        }

        public synchronized Record addUser(String userName, String password) {
            Record r = add(usersFolder, userName, Kind.USER);
            passwords.put(userName, password);
            return r;
        }

        public synchronized Record addRole(String roleName) {
            return add(rolesFolder, roleName, Kind.ROLE);
        }

        public synchronized Record get(int id) {
            return records.get(id);
        }

        public synchronized List<Record> children(Record r) {
            List<Record> l = new ArrayList<Record>();
            for (Integer id : r.children) {
                l.add(records.get(id));
            }
            return l;
        }

        public synchronized Record child(Record parent, String childName) {
            for (Integer id : parent.children) {
                Record c = records.get(id);
                if (c.name.equals(childName)) {
                    return c;
                }
            }
            return null;
        }

        public synchronized Record byPath(String path) {
            Record r = root;
            for (String part : path.split("/")) {
                if (part.length() == 0) {
                    continue;
                }
                r = child(r, part);
                if (r == null) {
                    return null;
                }
            }
            return r;
        }

        public synchronized String path(Record r) {
            if (r.kind == Kind.PROJECT) {
                return "/";
            }
            StringBuilder sb = new StringBuilder();
            while (r != null && r.kind != Kind.PROJECT) {
                sb.insert(0, "/" + r.name);
                r = records.get(r.parent);
            }
            return sb.toString();
        }

        public synchronized boolean isBelow(Record r, Record ancestor) {
            for (Record p = r; p != null; p = records.get(p.parent)) {
                if (p.id == ancestor.id) {
                    return true;
                }
            }
            return false;
        }

        public synchronized void move(Record r, Record newParent) {
            Record old = records.get(r.parent);
            if (old != null) {
                old.children.remove(Integer.valueOf(r.id));
            }
            r.parent = newParent.id;
            newParent.children.add(r.id);
        }

        public synchronized Record copy(Record r, Record newParent) {
            Record c = add(newParent, r.name, r.kind);
            c.target = r.target;
            c.props.putAll(r.props);
            for (Record child : children(r)) {
                copy(child, c);
            }
            return c;
        }

        public synchronized void delete(Record r) {
            for (Record child : children(r)) {
                delete(child);
            }
            Record p = records.get(r.parent);
            if (p != null) {
                p.children.remove(Integer.valueOf(r.id));
            }
            records.remove(r.id);
            grants.remove(r.id);
            settings.remove(r.id);
        }

        public synchronized List<Record> all() {
            return new ArrayList<Record>(records.values());
        }

        /** Checks the user's password, clear or digested with the given method; returns the user record. */
        public synchronized Record login(String user, String password, String method, String licenseClass) {
            String stored = passwords.get(user);
            if (stored == null || password == null) {
                return null;
            }
            boolean ok = method == null ? stored.equals(password) : password.equals(digest(method, stored));
            if (!ok) {
                return null;
            }
            sessions.put(user, licenseClass);
            return child(usersFolder, user);
        }

        public synchronized void logout(String user) {
            sessions.remove(user);
        }

        /** Licence class the user's open session was started with, or null when not logged in. */
        public synchronized String sessionLicenseClass(String user) {
            return sessions.get(user);
        }

        public synchronized void beginTransaction() {
            Map<Integer, Record> copy = new HashMap<Integer, Record>();
            for (Record r : records.values()) {
                Record c = new Record(r.id, r.parent, r.name, r.kind);
                c.target = r.target;
                c.checkedOut = r.checkedOut;
                c.props.putAll(r.props);
                c.children.addAll(r.children);
                copy.put(r.id, c);
            }
            snapshots.add(copy);
        }

        public synchronized void endTransaction() {
            if (!snapshots.isEmpty()) {
                snapshots.remove(snapshots.size() - 1);
            }
        }

        /** Restores the records as they were when the transaction began. */
        public synchronized void rollbackTransaction() {
            if (snapshots.isEmpty()) {
                return;
            }
            Map<Integer, Record> copy = snapshots.remove(snapshots.size() - 1);
            for (Record c : copy.values()) {
                Record r = records.get(c.id);
                if (r == null) {
                    records.put(c.id, c);
                    continue;
                }
                r.parent = c.parent;
                r.name = c.name;
                r.target = c.target;
                r.checkedOut = c.checkedOut;
                r.props.clear();
                r.props.putAll(c.props);
                r.children.clear();
                r.children.addAll(c.children);
            }
            records.keySet().retainAll(copy.keySet());
        }

        public synchronized Map<Integer, Map<Integer, Boolean>> grants(Record item) {
            Map<Integer, Map<Integer, Boolean>> m = grants.get(item.id);
            if (m == null) {
                m = new LinkedHashMap<Integer, Map<Integer, Boolean>>();
                grants.put(item.id, m);
            }
            return m;
        }

        public synchronized void modifyRole(Record item, Record user, Record role, Boolean granted) {
            Map<Integer, Map<Integer, Boolean>> m = grants(item);
            Map<Integer, Boolean> roles = m.get(user.id);
            if (roles == null) {
                roles = new LinkedHashMap<Integer, Boolean>();
                m.put(user.id, roles);
            }
            if (granted == null) {
                roles.remove(role.id);
                if (roles.isEmpty()) {
                    m.remove(user.id);
                }
            } else {
                roles.put(role.id, granted);
            }
        }

        public synchronized Map<String, Object> settings(Record r) {
            Map<String, Object> m = settings.get(r.id);
            if (m == null) {
                m = new LinkedHashMap<String, Object>();
                settings.put(r.id, m);
            }
            return m;
        }

        public synchronized Map<String, Class<?>> registeredSettings() {
            return registeredSettings;
        }

        public synchronized Set<String> registeredCategories() {
            return registeredCategories;
        }

        /** Workspaces by storage server. */
        public synchronized Map<String, List<String>> workspaces() {
            return workspaces;
        }

        public synchronized Set<String> storageServers() {
            return storageServers;
        }
    }
}
