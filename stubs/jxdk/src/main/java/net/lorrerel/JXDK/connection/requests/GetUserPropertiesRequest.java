/* Stand-in for the client SDK's request for the user-property definitions of a project. */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyNode;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;

public class GetUserPropertiesRequest {
    private final DbNode node;
    private String prefix = "";
    private boolean all;

    public GetUserPropertiesRequest(DbNode node) {
        this.node = node;
    }

    public GetUserPropertiesRequest setPropertyNamePrefix(String p) {
        prefix = p == null ? "" : p;
        return this;
    }

    public GetUserPropertiesRequest setRetrieveEnabledAndDisabled(boolean b) {
        all = b;
        return this;
    }

    public GetUserPropertiesRequest setRetrieveHasCustomAttributeValue(boolean b) {
        return this;
    }

    public GetUserPropertiesResponse execute() throws CommandFailedException {
        AssetDatabase.Store s = node.getConnection().store();
        List<Node> l = new ArrayList<Node>();
        for (AssetDatabase.Record r : s.children(s.propertiesFolder)) {
            Object enabled = r.props.get(PropertyNode.ENABLED_KEY.getPropertyName());
            if (r.name.startsWith(prefix) && (all || enabled == null || Boolean.parseBoolean(String.valueOf(enabled)))) {
                l.add(node.getConnection().node(new Handle(r.id)));
            }
        }
        return new GetUserPropertiesResponse(new NodeListNodeCollection(l));
    }
}
