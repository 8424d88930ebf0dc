/* Stand-in for the client SDK's object moniker: names a database object by handle ("handle:<id>") or by path. */
package net.lorrerel.JXDK.ref;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.MonikerNotFoundException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.params.ResolveParam;

public class ObjectMoniker {
    private static final String PREFIX = "handle:";
    private final String moniker;

    public ObjectMoniker(String moniker) {
        this.moniker = moniker;
    }

    public ObjectMoniker(Node node) {
        this(node, false, false, false);
    }

    public ObjectMoniker(Node node, boolean versionSpecific, boolean withProject, boolean withServer) {
        this.moniker = node instanceof DbNode ? PREFIX + ((DbNode) node).getHandle().getId() : String.valueOf(node);
    }

    /** The handle the moniker names, or null for a path moniker. */
    public Handle getHandle() {
        if (moniker.startsWith(PREFIX)) {
            try {
                return new Handle(Integer.parseInt(moniker.substring(PREFIX.length())));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public Node resolve(ResolveParam param) throws CommandFailedException {
        DbNode base = (DbNode) param.getBaseNode();
        AssetDatabase.Store store = base.getConnection().store();
        Handle h = getHandle();
        AssetDatabase.Record r = h != null ? store.get(h.getId()) : moniker.startsWith("/") ? store.byPath(moniker) : null;
        if (r == null) {
            throw new MonikerNotFoundException("cannot resolve " + moniker);
        }
        return base.getConnection().node(new Handle(r.id));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectMoniker && ((ObjectMoniker) o).moniker.equals(moniker);
    }

    @Override
    public int hashCode() {
        return moniker.hashCode();
    }

    @Override
    public String toString() {
        return moniker;
    }
}
