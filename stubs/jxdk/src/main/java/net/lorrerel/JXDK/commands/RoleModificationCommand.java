/* Stand-in for the client SDK's base of the role modification commands: grants, denies or removes a role. */
package net.lorrerel.JXDK.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.params.Param;

public abstract class RoleModificationCommand implements Command<Object>, Param {
    /** A role of a user on an item, granted or denied. */
    public static class RoleInfo {
        private final DbNode node;
        private final RoleNode role;
        private final UserBaseNode user;
        private final boolean granted;

        protected RoleInfo(DbNode node, RoleNode role, UserBaseNode user, boolean granted) {
            this.node = node;
            this.role = role;
            this.user = user;
            this.granted = granted;
        }

        public DbNode getNode() {
            return node;
        }

        public RoleNode getRole() {
            return role;
        }

        public UserBaseNode getUser() {
            return user;
        }

        public boolean isGranted() {
            return granted;
        }

        @Override
        public String toString() {
            try {
                return (granted ? "granted " : "denied ") + role.getName() + " to " + user.getName() + " on " + node.getDbPath();
            } catch (CommandFailedException e) {
                return super.toString();
            }
        }
    }


    public enum Modification { GRANT, DENY, REMOVE }

    public static final Modification GRANT = Modification.GRANT;
    public static final Modification DENY = Modification.DENY;
    public static final Modification REMOVE = Modification.REMOVE;

    /** The workgroup roles, highest first. */
    public static final List<String> ROLE_NAMES = Collections.unmodifiableList(Arrays.asList("Administrator", "ReadWrite", "ReadOnly"));

    /** The role that stands for no access (no workgroup role granted). */
    public static final RoleNode NOACCESSROLE = RoleNode.virtualRole("NoAccess");

    private RoleNode role;
    private Modification modification = Modification.GRANT;

    public void setRole(RoleNode role) {
        this.role = role;
    }

    public RoleNode getRole() {
        return role;
    }

    public void setModification(Modification modification) {
        this.modification = modification;
    }

    public Modification getModification() {
        return modification;
    }

    /** Applies the current modification of the role to the user (the session's user when null) on the item. */
    protected void modifyRoleOnServer(ResponseHandler handler, DbNode item, RoleNode role, UserBaseNode user)
            throws CommandFailedException {
        if (role == NOACCESSROLE) {
            for (String name : ROLE_NAMES) {
                modifyRoleOnServer(handler, item, RoleNode.getRoleNode(JXDKUtilities.getProjectNode(item), name), user);
            }
            return;
        }
        UserBaseNode u = user != null ? user : JXDKUtilities.getProjectNode(item).getCurrentUser();
        Boolean granted = modification == Modification.REMOVE ? null : Boolean.valueOf(modification == Modification.GRANT);
        item.getConnection().store().modifyRole(item.record(), u.record(), role.record(), granted);
        handler.fireOperationEvent(item, getOperationId(), true);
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
