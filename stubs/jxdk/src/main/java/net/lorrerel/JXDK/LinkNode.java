/* Stand-in for the client SDK's link node: a folder entry that points at an asset elsewhere in the database. */
package net.lorrerel.JXDK;

import java.util.Arrays;
import java.util.Collection;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class LinkNode extends FileNode {
    public static final Collection<PropertyKey> LINK_PROPERTIES = Arrays.asList(PropertyKey.NAME_DIRECT,
            PropertyKey.LINKTARGET_DIRECT, PropertyKey.MIMETYPE_FORWARD, PropertyKey.DISPLAY_NAME_FORWARD);

    protected LinkNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    public DbNode getTarget() throws CommandFailedException {
        int t = record().target;
        if (t < 0 || getConnection().store().get(t) == null) {
            throw new ObjectNotFoundException("broken link " + getDbPath());
        }
        return getConnection().node(new Handle(t));
    }

    public boolean isBroken() throws CommandFailedException {
        int t = record().target;
        return t < 0 || getConnection().store().get(t) == null;
    }

    public void acceptOnTarget(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        getTarget().accept(visitor);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitLink(this);
    }
}
