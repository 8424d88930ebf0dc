/* Stand-in for the client SDK's node cache of a session. */
package net.lorrerel.JXDK.cache;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class NodeCache {
    private final ProjectConnection connection;

    public NodeCache(ProjectConnection connection) {
        this.connection = connection;
    }

    public DbNode get(Handle handle) throws CommandFailedException {
        DbNode n = connection.cached(handle);
        return n != null ? n : connection.node(handle);
    }
}
