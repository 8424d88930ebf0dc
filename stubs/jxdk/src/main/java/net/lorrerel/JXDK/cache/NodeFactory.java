/* Stand-in for the client SDK's node factory: makes the node of a handle returned by the server. */
package net.lorrerel.JXDK.cache;

import java.util.Arrays;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.PropertyList;

public class NodeFactory {
    private final ProjectConnection connection;

    public NodeFactory(ProjectConnection connection) {
        this.connection = connection;
    }

    /** Keys every node made by the factory needs. */
    public Collection<PropertyKey> getRequiredKeys() {
        return Arrays.asList(PropertyKey.NAME_DIRECT, PropertyKey.MIMETYPE_FORWARD, PropertyKey.PARENTHANDLE_DIRECT);
    }

    public Node createNode(DbNode parent, Handle handle, PropertyList properties) throws CommandFailedException {
        return connection.node(handle);
    }
}
