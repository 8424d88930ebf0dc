/*
 * Part of the asset-database stand-in: the server commands on anonymous properties (numbered string values of an
 * asset, one numbering per handle type: frame locators, DRM markers), kept in the asset's record.
 */
package net.lorrerel.JXDK.connection;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ServerCommandFailedException;

public final class AnonymousProperties {
    static final String PROPERTY = "_AnonymousProperties";
    static final int ERROR_NO_PROPERTY = 4;

    private AnonymousProperties() {
    }

    /** The result of an anonymous-property command, or null when the opcode is none of them. */
    static ParamList run(ProjectConnection c, DbNode node, String opcode, ParamList in) throws CommandFailedException {
        if (!opcode.endsWith("AnonymousProperty") && !opcode.endsWith("AnonymousProperties")) {
            return null;
        }
        AssetDatabase.Record r = node.record();
        if (r.kind == AssetDatabase.Kind.LINK && c.store().get(r.target) != null) {
            r = c.store().get(r.target);
        }
        Map<Integer, String> values = of(r, in.getInt("Handle"));
        ParamList out = new ParamList();
        if ("NxNServer_ListAnonymousProperties".equals(opcode)) {
            ParamList ids = new ParamList();
            for (Integer id : values.keySet()) {
                ids.add("ID", id);
            }
            return out.add("IDList", ids);
        }
        if ("NxNServer_GetAnonymousProperties".equals(opcode)) {
            ParamList list = new ParamList();
            for (Object id : ((ParamList) in.getRequired("IDList")).getAll("ID")) {
                list.add("Value", values.get(((Number) id).intValue()));
            }
            return out.add("ValueList", list);
        }
        if (ServerCommands.isReserved(c.store(), r, c.user().id)) {
            throw new ServerCommandFailedException(r.name + " is reserved", ServerCommands.ERROR_RESERVED);
        }
        if ("NxNServer_CreateAnonymousProperty".equals(opcode)) {
            int id = 1;
            for (Integer used : values.keySet()) {
                id = Math.max(id, used + 1);
            }
            values.put(id, in.getString("Value"));
            return out.add("ID", id);
        }
        int id = in.getInt("ID");
        if (!values.containsKey(id)) {
            throw new ServerCommandFailedException("no anonymous property " + id + " on " + r.name, ERROR_NO_PROPERTY);
        }
        if ("NxNServer_SetAnonymousProperty".equals(opcode)) {
            values.put(id, in.getString("Value"));
            return out;
        }
        if ("NxNServer_RemoveAnonymousProperty".equals(opcode)) {
            values.remove(id);
            return out;
        }
        if ("NxNServer_SetConditionalAnonymousProperty".equals(opcode)) {
            boolean update = values.get(id).equals(in.getString("ValueToCompare")) == in.getBoolean("IfEqual");
            if (update) {
                values.put(id, in.getString("Value"));
            }
            return out.add("WasUpdated", update);
        }
        return null;
    }

    /** The anonymous properties of one handle type held by a record: id -> value. */
    @SuppressWarnings("unchecked")
    public static Map<Integer, String> of(AssetDatabase.Record r, int handleType) {
        Map<Integer, Map<Integer, String>> all = (Map<Integer, Map<Integer, String>>) r.props.get(PROPERTY);
        if (all == null) {
            all = new LinkedHashMap<Integer, Map<Integer, String>>();
            r.props.put(PROPERTY, all);
        }
        Map<Integer, String> m = all.get(handleType);
        if (m == null) {
            m = new LinkedHashMap<Integer, String>();
            all.put(handleType, m);
        }
        return m;
    }
}
