/* Stand-in for the client SDK's node iterator. */
package net.lorrerel.JXDK.collections;

import java.util.Iterator;

import net.lorrerel.JXDK.Node;

public interface NodeIterator extends Iterator<Node> {
}
