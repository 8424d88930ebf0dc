/* Stand-in for the client SDK's node utilities (lookup by path and name, ancestors, names). */
package net.lorrerel.JXDK;

import java.util.UUID;

import com.dratetro.workgroup.media.util.UMID;

public final class JXDKUtilities {
    private JXDKUtilities() {
    }

    public static String getProductName() {
        return "JXDK";
    }

    /** A database name for a display name: '/' and '\' are not allowed in names. */
    public static String escapeName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    public static ProjectNode getProjectNode(Node node) throws CommandFailedException {
        if (node instanceof ProjectNode) {
            return (ProjectNode) node;
        }
        if (node instanceof DbNode) {
            return ((DbNode) node).getConnection().getProjectNode();
        }
        return getAncestorOfClass(ProjectNode.class, node);
    }

    public static <T extends Node> T getAncestorOfClass(Class<T> type, Node node) throws CommandFailedException {
        for (Node n = node; n != null; n = n.getParent()) {
            if (type.isInstance(n)) {
                return type.cast(n);
            }
        }
        return null;
    }

    /** The node at the path relative to the base ('/'-separated names); fails when a name is missing. */
    public static Node findNode(DbNode base, String path) throws CommandFailedException {
        Node n = base;
        for (String part : path.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            Node child = findNodeInProject((FolderNode) (n instanceof FolderNode ? n : null), part);
            if (child == null) {
                throw new ObjectNotFoundException("No object " + path + " below " + base.getDbPath());
            }
            n = child;
        }
        return n;
    }

    /** The child of the folder with the name, or null. */
    public static Node findNodeInProject(FolderNode parent, String name) throws CommandFailedException {
        if (parent == null) {
            return null;
        }
        for (Node n : parent.findNodesByName(name).toList()) {
            return n;
        }
        return null;
    }

    public static UMID randomUMID() {
        UUID u = UUID.randomUUID();
        return new UMID(u.getMostSignificantBits(), u.getLeastSignificantBits());
    }
}
