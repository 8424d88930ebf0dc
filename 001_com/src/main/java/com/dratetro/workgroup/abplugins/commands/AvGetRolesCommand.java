package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetRolesCommand;

/**
 * workgroup variant of get roles Command filtering all coming roleinfos.
 */
public class AvGetRolesCommand extends GetRolesCommand
{

	/**
	 * This is the internal representation of the NoAccess role.
	 */
	public static final RoleNode NOACCESSROLE = AvModifyRoleOnDbItemCommand.NOACCESSROLE;

	/**
	 * Creates a new Instance of this command.
	 * 
	 * @return Instance of GetRolesCommand
	 */
	public static GetRolesCommand create()
	{
		return CommandFactory.getInstance().createParam(AvGetRolesCommand.class);
	}

	/**
	 * Create a command which returns all roles a user has inherited.
	 * A user may inherit roles from groups she is a member of and from parents folder.
	 *
	 * @param user the user to receive the roles for
	 * @return the command
	 */
	public static GetRolesCommand createGetInheritedRolesFor(UserBaseNode user)
	{
		GetRolesCommand getRolesCommand = create();
		getRolesCommand.setInherited(true);
		getRolesCommand.setUser(user);
		return getRolesCommand;
	}

	/**
	 * Get the effective role of a user. Iterates over the given
	 * list of roles and returns the effective role.
	 *
	 * @param roleInfos the roles info list to be iterated
	 * @return the first granted role in the order of the workgroup role names,
	 *         otherwise a granted no access role, otherwise null.
	 */
	public static RoleInfo getEffectiveRoleInfo(List<RoleInfo> roleInfos)
			throws CommandFailedException
	{
		// Priority follows the order of ROLE_NAMES, not the order of roleInfos. The NoAccess role
		// is matched by identity and only after no named role is granted. Returns null when
		// nothing is granted.
		for (String roleName : AvModifyRoleOnDbItemCommand.ROLE_NAMES)
		{
			for (RoleInfo roleInfo : roleInfos)
			{
				if (roleInfo.isGranted() && roleInfo.getRole().getName().equals(roleName))
				{
					return roleInfo;
				}
			}
		}

		for (RoleInfo roleInfo : roleInfos)
		{
			if (roleInfo.isGranted() && roleInfo.getRole() == NOACCESSROLE)
			{
				return roleInfo;
			}
		}

		return null;
	}

	/**
	 * Role filtering is not supported in workgroup.
	 * @throws UnsupportedOperationException always
	 */
	public void setRole(RoleNode roleNode)
	{
		throw new UnsupportedOperationException("no role filtering allowed in workgroup."); //$NON-NLS-1$
	}

	/**
	 * Executes this command. This method sends requests / retrieves response to / from the server. 
	 * 
	 * @param handler The ResponseHandler to receive status events.
	 * @param node The node for which the role info is to be retrieved.
	 * @return a collection of {@link RoleInfo} objects.
	 * @see net.lorrerel.JXDK.commands.GetRolesCommand#execute(net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.Node)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<RoleInfo> execute(final ResponseHandler handler, final Node node)
			throws CommandFailedException, OperationVetoException
	{
		// Only workgroup roles are kept, grouped per (node, user) pair, and each matching entry
		// fires one progress event.
		List<RoleInfo> roleInfos = super.execute(handler, node);
		if (roleInfos == null)
		{
			return null;
		}

		List<String> wgRolenames = AvModifyRoleOnDbItemCommand.ROLE_NAMES;

		Map<AvRoleInfoKey, AvRoleInfoData> avRoleInfos = new HashMap<AvRoleInfoKey, AvRoleInfoData>();
		for (RoleInfo roleInfo : roleInfos)
		{
			if (wgRolenames.contains(roleInfo.getRole().getName()))
			{
				AvRoleInfoKey key = new AvRoleInfoKey(roleInfo.getNode(), roleInfo.getUser());
				AvRoleInfoData data = avRoleInfos.get(key);
				if (data == null)
				{
					data = new AvRoleInfoData();
					avRoleInfos.put(key, data);
				}
				if (roleInfo.isGranted())
				{
					data.grantedRoles.add(roleInfo.getRole());
				}
				else
				{
					data.deniedRoles.add(roleInfo.getRole());
				}
				handler.fireOperationProgressEvent(node, getClass().getName(), 1);
			}
		}

		List<RoleInfo> list = new ArrayList<RoleInfo>();
		for (Map.Entry<AvRoleInfoKey, AvRoleInfoData> entry : avRoleInfos.entrySet())
		{
			AvRoleInfoKey key = entry.getKey();
			AvRoleInfoData data = entry.getValue();
			// Every granted role of a pair is reported. If all workgroup roles are denied, a
			// synthetic granted NoAccess role is reported instead.
			if (data.grantedRoles.size() > 0)
			{
				for (RoleNode grantedRole : data.grantedRoles)
				{
					RoleInfo roleInfo = new RoleInfo(key.node, grantedRole, key.user, true);
					list.add(roleInfo);
				}
			}
			else if (data.deniedRoles.size() == AvModifyRoleOnDbItemCommand.ROLE_NAMES.size())
			{
				RoleInfo
						roleInfo =
						new RoleInfo(key.node, AvModifyRoleOnDbItemCommand.NOACCESSROLE, key.user, true);
				list.add(roleInfo);
			}
			else if (isInherited() && data.deniedRoles.size() == 0)
			{
				RoleInfo
						roleInfo =
						new RoleInfo(key.node, AvModifyRoleOnDbItemCommand.NOACCESSROLE, key.user, true);
				list.add(roleInfo);
			}
		}

		// The order follows HashMap iteration, so it is unspecified.
		return Collections.unmodifiableList(list);
	}

	private static final class AvRoleInfoKey
	{
		protected final DbNode node;
		protected final UserBaseNode user;

		protected AvRoleInfoKey(DbNode node, UserBaseNode user)
		{
			this.node = node;
			this.user = user;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			AvRoleInfoKey that = (AvRoleInfoKey) o;

			if (node != null ? !node.equals(that.node) : that.node != null)
			{
				return false;
			}
			if (user != null ? !user.equals(that.user) : that.user != null)
			{
				return false;
			}

			return true;
		}

		@Override
		public int hashCode()
		{
			// Null-safe and consistent with equals, since both use node and user only.
			int result = node != null ? node.hashCode() : 0;
			result = 29 * result + (user != null ? user.hashCode() : 0);
			return result;
		}
	}

	private static class AvRoleInfoData
	{
		protected final List<RoleNode> grantedRoles = new ArrayList<RoleNode>();
		protected final List<RoleNode> deniedRoles = new ArrayList<RoleNode>();
	}
}
