/*
 * Stand-in for the client SDK's property-info command: the definitions (property nodes in the project's properties
 * folder) of the asked property keys, with their properties.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;

public class GetPropertyInfoCommand implements Command<Map<PropertyKey, NodeProperties>>, net.lorrerel.JXDK.params.Param {
    private List<PropertyKey> keys = new ArrayList<PropertyKey>();
    private List<PropertyKey> prefetch = new ArrayList<PropertyKey>();

    public static GetPropertyInfoCommand create(Collection<PropertyKey> keys, Collection<PropertyKey> prefetch) {
        GetPropertyInfoCommand c = CommandFactory.getInstance().createParam(GetPropertyInfoCommand.class);
        c.keys = new ArrayList<PropertyKey>(keys);
        c.prefetch = new ArrayList<PropertyKey>(prefetch);
        return c;
    }

    public Map<PropertyKey, NodeProperties> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return executeGetPropertyInfo(handler, node);
    }

    public Map<PropertyKey, NodeProperties> executeGetPropertyInfo(ResponseHandler handler, Node node) throws CommandFailedException {
        Map<PropertyKey, NodeProperties> m = new LinkedHashMap<PropertyKey, NodeProperties>();
        for (Map.Entry<PropertyKey, PropertyNode> e : executeGetPropertyNodes(handler, node).entrySet()) {
            m.put(e.getKey(), e.getValue().properties());
        }
        return m;
    }

    public Map<PropertyKey, PropertyNode> executeGetPropertyNodes(ResponseHandler handler, Node node) throws CommandFailedException {
        DbNode db = (DbNode) node;
        AssetDatabase.Store s = db.getConnection().store();
        Map<PropertyKey, PropertyNode> m = new LinkedHashMap<PropertyKey, PropertyNode>();
        for (PropertyKey k : keys) {
            AssetDatabase.Record r = s.child(s.propertiesFolder, k.getPropertyName());
            if (r != null) {
                m.put(k, (PropertyNode) db.getConnection().node(new Handle(r.id)));
            }
        }
        return m;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
