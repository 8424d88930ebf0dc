/* Stand-in for the client SDK's dependencies of a node (forward links to other assets, stored in the database). */
package net.lorrerel.JXDK.ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;

public class Dependencies implements NodeCollection {
    static final String PROPERTY = "Dependencies";

    private final Node node;
    private final String usage;
    private final DependencyType type;

    public Dependencies(Node node) {
        this(node, null, null);
    }

    private Dependencies(Node node, String usage, DependencyType type) {
        this.node = node;
        this.usage = usage;
        this.type = type;
    }

    public Dependencies usage(String u) {
        return new Dependencies(node, u, type);
    }

    public Dependencies type(DependencyType t) {
        return new Dependencies(node, usage, t);
    }

    @SuppressWarnings("unchecked")
    private List<Dependency> stored() throws CommandFailedException {
        if (!(node instanceof DbNode)) {
            return new ArrayList<Dependency>();
        }
        AssetDatabase.Record r = ((DbNode) node).record();
        List<Dependency> l = (List<Dependency>) r.props.get(PROPERTY);
        if (l == null) {
            l = new ArrayList<Dependency>();
            r.props.put(PROPERTY, l);
        }
        return l;
    }

    public void add(Dependency d) throws CommandFailedException {
        stored().add(d);
    }

    public void remove(Dependency d) throws CommandFailedException {
        stored().remove(d);
    }

    public List<Dependency> getDependencies() throws CommandFailedException {
        List<Dependency> l = new ArrayList<Dependency>();
        for (Dependency d : stored()) {
            if ((usage == null || usage.equals(d.getUsage())) && (type == null || type == d.getType())) {
                l.add(d);
            }
        }
        return l;
    }

    @Override
    public List<Node> toList() throws CommandFailedException {
        List<Node> l = new ArrayList<Node>();
        DbNode db = (DbNode) node;
        for (Dependency d : getDependencies()) {
            Handle h = d.getTarget().getHandle();
            if (h != null && db.getConnection().store().get(h.getId()) != null) {
                l.add(db.getConnection().node(h));
            }
        }
        return l;
    }

    public <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command)
            throws CommandFailedException, OperationVetoException {
        return Algorithms.foreach(toList().iterator(), responseHandler, command);
    }

    public int size() throws CommandFailedException {
        return toList().size();
    }

    public NodeCollection resolve(Collection<PropertyKey> keys) {
        return this;
    }

    public NodeCollection direct() {
        return this;
    }
}
