/* Stand-in for the client SDK's search conditions. */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;

public final class Conditions {
    private Conditions() {
    }

    public static Condition eq(final PropertyKey key, final Object value) {
        return new Condition() {
            public boolean matches(Node node) throws CommandFailedException {
                Object v = node.properties().get(key);
                return v != null && String.valueOf(v).equals(String.valueOf(value));
            }
        };
    }

    public static Condition beginsWith(final PropertyKey key, final String prefix) {
        return new Condition() {
            public boolean matches(Node node) throws CommandFailedException {
                Object v = node.properties().get(key);
                return v != null && String.valueOf(v).startsWith(prefix);
            }
        };
    }

    public static Condition isSet(final PropertyKey key) {
        return new Condition() {
            public boolean matches(Node node) throws CommandFailedException {
                return node.properties().get(key) != null;
            }
        };
    }

    public static Condition and(final Condition a, final Condition b) {
        return new Condition() {
            public boolean matches(Node node) throws CommandFailedException {
                return a.matches(node) && b.matches(node);
            }
        };
    }

    public static Condition directlyBelow(final FolderNode folder) {
        return new Condition() {
            public boolean matches(Node node) throws CommandFailedException {
                return folder.equals(node.getParent());
            }
        };
    }

    public static Condition below(final ProjectNode.FolderType type) {
        return new Condition() {
            public boolean matches(Node node) throws CommandFailedException {
                FolderNode f = JXDKUtilities.getProjectNode(node).getSpecialFolder(type);
                return node instanceof DbNode && ((DbNode) node).getConnection().store().isBelow(((DbNode) node).record(), f.record())
                        && !f.equals(node);
            }
        };
    }
}
