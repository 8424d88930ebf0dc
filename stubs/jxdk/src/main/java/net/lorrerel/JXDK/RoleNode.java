/* Stand-in for the client SDK's role node. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class RoleNode extends DbNode {

    protected RoleNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    /** A role known by name only, not held in a database. */
    public static RoleNode virtualRole(final String name) {
        return new RoleNode(null, null) {
            @Override
            public String getName() {
                return name;
            }
        };
    }

    /** The role of that name in the project; the same instance for the same session. */
    public static RoleNode getRoleNode(ProjectNode project, String name) throws CommandFailedException {
        ProjectConnection c = project.getConnection();
        AssetDatabase.Record r = c.store().child(c.store().rolesFolder, name);
        if (r == null) {
            throw new ObjectNotFoundException("no role " + name);
        }
        return (RoleNode) c.node(new Handle(r.id));
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitRole(this);
    }
}
