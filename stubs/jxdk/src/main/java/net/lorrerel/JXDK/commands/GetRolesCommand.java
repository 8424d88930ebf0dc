/*
 * Stand-in for the client SDK's command that lists the roles granted or denied on the item it runs on (and, when
 * inherited, on the folders above it), optionally for one user only.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.params.Param;

public class GetRolesCommand implements Command<List<GetRolesCommand.RoleInfo>>, Param {

    /** A role of a user on an item, granted or denied. */
    public static class RoleInfo extends RoleModificationCommand.RoleInfo {
        public RoleInfo(DbNode node, RoleNode role, UserBaseNode user, boolean granted) {
            super(node, role, user, granted);
        }
    }

    private boolean inherited;
    private UserBaseNode user;

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    public boolean isInherited() {
        return inherited;
    }

    public void setUser(UserBaseNode user) {
        this.user = user;
    }

    public List<RoleInfo> executeGetRoles(ResponseHandler handler, Node node) throws CommandFailedException {
        List<RoleInfo> l = new ArrayList<RoleInfo>();
        if (!(node instanceof DbNode)) {
            return l;
        }
        DbNode item = (DbNode) node;
        AssetDatabase.Store store = item.getConnection().store();
        for (AssetDatabase.Record r = item.record(); r != null; r = inherited ? store.get(r.parent) : null) {
            DbNode at = item.getConnection().node(new Handle(r.id));
            for (Map.Entry<Integer, Map<Integer, Boolean>> u : store.grants(r).entrySet()) {
                if (user != null && user.getHandle().getId() != u.getKey().intValue()) {
                    continue;
                }
                UserBaseNode un = (UserBaseNode) item.getConnection().node(new Handle(u.getKey().intValue()));
                for (Map.Entry<Integer, Boolean> g : u.getValue().entrySet()) {
                    RoleNode rn = (RoleNode) item.getConnection().node(new Handle(g.getKey().intValue()));
                    l.add(new RoleInfo(at, rn, un, g.getValue().booleanValue()));
                }
            }
        }
        return l;
    }

    public List<RoleInfo> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return executeGetRoles(handler, node);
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
