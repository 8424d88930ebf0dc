/* Stand-in for the client SDK's database node: a view on one record of the in-memory asset database. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class DbNode extends Node {
    public static final DbNode NO_PARENT = null;

    private ProjectConnection connection;
    private Handle handle;

    protected DbNode(ProjectConnection connection, Handle handle) {
        this.connection = connection;
        this.handle = handle;
    }

    /** The node of the handle; for an object deleted in this session, the node it had. */
    public static DbNode createFromHandle(DbNode node, Handle handle) throws CommandFailedException {
        return createFromHandle(node.getConnection(), handle);
    }

    public static DbNode createFromHandle(ProjectConnection connection, Handle handle) throws CommandFailedException {
        DbNode cached = connection.cached(handle);
        return cached != null ? cached : connection.node(handle);
    }

    /** The session of the node; null for a project node that is not logged in. */
    public ProjectConnection getConnection() {
        return connection;
    }

    /** Binds a node made before login (the project node) to its session. */
    void bind(ProjectConnection connection, Handle handle) {
        this.connection = connection;
        this.handle = handle;
    }

    public Handle getHandle() {
        return handle;
    }

    /** The record behind this node; fails when it was deleted. */
    public AssetDatabase.Record record() throws CommandFailedException {
        if (connection == null) {
            throw new CommandFailedException("not logged in");
        }
        return connection.record(handle);
    }

    @Override
    public String getName() throws CommandFailedException {
        return record().name;
    }

    public String getDisplayName() throws CommandFailedException {
        return properties().getString(PropertyKey.DISPLAY_NAME_FORWARD, getName());
    }

    @Override
    public Node getParent() throws CommandFailedException {
        AssetDatabase.Record r = record();
        return r.parent < 0 ? null : getConnection().node(new Handle(r.parent));
    }

    @Override
    public String getPath() throws CommandFailedException {
        return getDbPath();
    }

    public String getDbPath() throws CommandFailedException {
        return getConnection().store().path(record());
    }

    public String getMimeType() throws CommandFailedException {
        return properties().getString(PropertyKey.MIMETYPE_FORWARD, null);
    }

    public int getFlags() throws CommandFailedException {
        return properties().getInt(PropertyKey.FLAGS_DIRECT, 0);
    }

    public boolean isCheckedOut() throws CommandFailedException {
        return record().checkedOut;
    }

    public boolean hasCapability(CapabilityType capability) throws CommandFailedException {
        return getConnection().getServerInfo().getCapabilities().contains(capability);
    }

    public ParamList runCommand(ResponseHandler handler, String opcode, ParamList inParams) throws CommandFailedException {
        return getConnection().runCommand(this, opcode, inParams);
    }

    @Override
    public Children children() {
        return new DbChildren(this);
    }

    @Override
    public NodeProperties properties() throws CommandFailedException {
        return new NodeProperties.Db(this);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitDbItem(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DbNode && ((DbNode) o).connection == connection && ((DbNode) o).handle != null && ((DbNode) o).handle.equals(handle);
    }

    @Override
    public int hashCode() {
        return handle == null ? 0 : handle.hashCode();
    }
}
