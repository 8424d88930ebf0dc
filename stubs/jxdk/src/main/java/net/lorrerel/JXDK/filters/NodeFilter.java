/* Stand-in for the client SDK's node filter. */
package net.lorrerel.JXDK.filters;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;

public interface NodeFilter {
    boolean accept(Node node) throws CommandFailedException;

    Collection<PropertyKey> getKeys();
}
