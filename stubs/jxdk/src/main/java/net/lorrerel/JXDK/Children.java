/* Stand-in for the client SDK's children of a node. */
package net.lorrerel.JXDK;

import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.collections.NodeCollection;

public interface Children extends NodeCollection {
    void add(Node node) throws CommandFailedException;

    void remove(Node node) throws CommandFailedException;

    void flush();

    boolean isCached();

    void update() throws CommandFailedException;

    boolean updateIfNeeded(boolean force) throws CommandFailedException;

    Children resolve(Collection<PropertyKey> keys) throws CommandFailedException;

    Children resolve(Collection<PropertyKey> keys, int blockSize) throws CommandFailedException;

    void initFromDbNodes(List<? extends DbNode> dbNodes) throws CommandFailedException;
}
