/* Part of the asset-database stand-in: the named server commands that nodes run (runCommand). */
package net.lorrerel.JXDK.connection;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ServerCommandFailedException;

public final class ServerCommands {
    static final String RESERVATIONS = "_Reservations";
    static final int ERROR_UNKNOWN_COMMAND = 1;
    static final int ERROR_RESERVED = 2;
    static final int ERROR_EXISTS = 3;

    private ServerCommands() {
    }

    static ParamList run(ProjectConnection c, DbNode node, String opcode, ParamList in) throws CommandFailedException {
        AssetDatabase.Store store = c.store();
        AssetDatabase.Record r = node.record();
        if ("NxNServer_WgMove".equals(opcode)) {
            AssetDatabase.Record parent = c.record(in.getHandle("NewParent"));
            Object override = in.get("Override");
            if (isReserved(store, r, c.user().id) && !Boolean.TRUE.equals(override)) {
                throw new ServerCommandFailedException(r.name + " is reserved", ERROR_RESERVED);
            }
            if (store.child(parent, r.name) != null) {
                throw new ServerCommandFailedException(r.name + " exists in " + store.path(parent), ERROR_EXISTS);
            }
            store.move(r, parent);
            return new ParamList().add("OldParent", new Handle(parent.id));
        }
        if ("NxNServer_CreateContainerReservation".equals(opcode)) {
            Object exp = in.get("Expiration");
            reservations(r).put(c.record(in.getHandle("User")).id, exp == null ? Long.MAX_VALUE : ((Number) exp).longValue());
            return new ParamList();
        }
        if ("NxNServer_RemoveContainerReservation".equals(opcode)) {
            reservations(r).remove(c.record(in.getHandle("User")).id);
            return new ParamList();
        }
        if ("NxNServer_EnumContainerReservations".equals(opcode)) {
            ParamList out = new ParamList();
            long now = System.currentTimeMillis();
            for (AssetDatabase.Record p = r; p != null; p = Boolean.TRUE.equals(in.get("Inherited")) ? store.get(p.parent) : null) {
                for (Map.Entry<Integer, Long> e : reservations(p).entrySet()) {
                    if (e.getValue() > now && store.get(e.getKey()) != null) {
                        out.add("Folder", new Handle(p.id)).add("User", new Handle(e.getKey()))
                                .add("Expiration", e.getValue() == Long.MAX_VALUE ? null : e.getValue());
                    }
                }
            }
            return out;
        }
        ParamList mobs = MobCommands.run(c, node, opcode, in);
        if (mobs != null) {
            return mobs;
        }
        ParamList created = CreateCommands.run(c, node, opcode, in);
        if (created != null) {
            return created;
        }
        ParamList anonymous = AnonymousProperties.run(c, node, opcode, in);
        if (anonymous != null) {
            return anonymous;
        }
        throw new ServerCommandFailedException("unknown server command " + opcode, ERROR_UNKNOWN_COMMAND);
    }

    /** Reservations held on a folder: user record id -> expiration millis (Long.MAX_VALUE: none). */
    @SuppressWarnings("unchecked")
    static Map<Integer, Long> reservations(AssetDatabase.Record r) {
        Object m = r.props.get(RESERVATIONS);
        if (!(m instanceof Map)) {
            m = new LinkedHashMap<Integer, Long>();
            r.props.put(RESERVATIONS, m);
        }
        return (Map<Integer, Long>) m;
    }

    /** A record is reserved when it or a folder above it holds another user's reservation that has not expired. */
    public static boolean isReserved(AssetDatabase.Store store, AssetDatabase.Record r, int userId) {
        long now = System.currentTimeMillis();
        for (AssetDatabase.Record p = r; p != null; p = store.get(p.parent)) {
            for (Map.Entry<Integer, Long> e : reservations(p).entrySet()) {
                if (e.getKey() != userId && e.getValue() > now) {
                    return true;
                }
            }
        }
        return false;
    }
}
