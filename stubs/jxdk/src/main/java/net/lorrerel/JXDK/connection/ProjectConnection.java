/* Stand-in for the client SDK's session with the asset database: one logged-in user on one project. */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.PropertyKey;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Nodes;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.cache.NodeCache;
import net.lorrerel.JXDK.cache.NodeFactory;

public class ProjectConnection {
    private final AssetDatabase.Store store;
    private final AssetDatabase.Record user;
    private final ProjectNode projectNode;
    private final Map<Integer, DbNode> nodes = new HashMap<Integer, DbNode>();
    private boolean open = true;

    public ProjectConnection(AssetDatabase.Store store, AssetDatabase.Record user, ProjectNode projectNode) {
        this.store = store;
        this.user = user;
        this.projectNode = projectNode;
        nodes.put(store.root.id, projectNode);
    }

    public AssetDatabase.Store store() throws CommandFailedException {
        if (!open) {
            throw new CommandFailedException("session closed");
        }
        return store;
    }

    public AssetDatabase.Record user() {
        return user;
    }

    public ProjectNode getProjectNode() {
        return projectNode;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    public AssetDatabase.Record record(Handle handle) throws CommandFailedException {
        AssetDatabase.Record r = handle == null ? null : store().get(handle.getId());
        if (r == null) {
            throw new ObjectNotFoundException("no object with handle " + handle);
        }
        return r;
    }

    /** The node of a record; the same object for the same record within this session. */
    public synchronized DbNode node(Handle handle) throws CommandFailedException {
        AssetDatabase.Record r = record(handle);
        DbNode n = nodes.get(r.id);
        if (n == null) {
            n = Nodes.create(this, r);
            nodes.put(r.id, n);
        }
        return n;
    }

    /** The node made for the handle in this session, also after its record was deleted; null when none. */
    public synchronized DbNode cached(Handle handle) {
        return nodes.get(handle.getId());
    }

    public Handle getRootHandle() {
        return new Handle(store.root.id);
    }

    /** Writes property values of several objects at once. */
    public void setProperties(Map<Handle, PropertyList> values) throws CommandFailedException {
        for (Map.Entry<Handle, PropertyList> e : values.entrySet()) {
            AssetDatabase.Record r = record(e.getKey());
            for (Map.Entry<PropertyKey, Object> p : e.getValue().entrySet()) {
                if (p.getValue() == null) {
                    r.props.remove(p.getKey().getPropertyName());
                } else {
                    r.props.put(p.getKey().getPropertyName(), p.getValue());
                }
            }
        }
    }

    public ServerInfo getServerInfo() {
        return new ServerInfo(store.capabilities);
    }

    public NodeCache getNodeCache() {
        return new NodeCache(this);
    }

    public NodeFactory getFreeNodeFactory() {
        return new NodeFactory(this);
    }

    public ParamList runCommand(DbNode node, String opcode, ParamList inParams) throws CommandFailedException {
        return ServerCommands.run(this, node, opcode, inParams);
    }

    public void beginTransaction() throws CommandFailedException {
        store().beginTransaction();
    }

    public void endTransaction() throws CommandFailedException {
        store().endTransaction();
    }

    public void rollbackTransaction() throws CommandFailedException {
        store().rollbackTransaction();
    }

    /** What the server reports about itself. */
    public static final class ServerInfo {
        private final Set<CapabilityType> capabilities;

        ServerInfo(Set<CapabilityType> capabilities) {
            this.capabilities = capabilities;
        }

        public Set<CapabilityType> getCapabilities() {
            return capabilities;
        }
    }
}
