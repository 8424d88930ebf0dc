/* Stand-in for the client SDK's access to the session plumbing of nodes: requests and client-side tree updates. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.Handle;

import java.util.Collection;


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

    /** Client-side update after a server-side delete: the node is no longer a child of its parent. */
    public void invalidate(DbNode node, ResponseHandler handler, Node parent, Handle newHandle) throws CommandFailedException {
        if (parent != null) {
            parent.children().remove(node);
        }
    }

    /** The node of a child the server created in the parent. */
    public DbNode getNewDbChild(ResponseHandler handler, DbNode parent, Handle handle) throws CommandFailedException {
        return parent.getConnection().node(handle);
    }

    /** Puts property values fetched in bulk into the node; the database already holds them. */
    public void addPropertiesToCache(DbNode node, Collection<PropertyKey> keys, PropertyList values) {
    }
}
