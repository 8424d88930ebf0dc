/* Stand-in for the client SDK's access to the session plumbing of nodes: requests and client-side tree updates. */
package net.lorrerel.JXDK;

import java.util.Set;

import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.RequestFactory;

public class NodeAccessor {
    public static final NodeAccessor INSTANCE = new NodeAccessor();

    protected NodeAccessor() {
    }

    public RequestFactory requests(DbNode node) throws CommandFailedException {
        return new RequestFactory(node);
    }

    /** Client-side update after a server-side move: the database already holds the new parent. */
    public void internalMove(ResponseHandler handler, DbNode node, DbNode oldParent, DbNode newParent)
            throws CommandFailedException {
        oldParent.children().remove(node);
    }

    /** Puts property values fetched in bulk into the node; the database already holds them. */
    public void addPropertiesToCache(DbNode node, Set<PropertyKey> keys, PropertyList values) {
    }
}
