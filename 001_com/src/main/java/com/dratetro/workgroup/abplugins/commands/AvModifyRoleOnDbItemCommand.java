package com.dratetro.workgroup.abplugins.commands;

import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.common.Log;

/**
 * workgroup variant of the interplay core command that allows to set assets access rights.
 */
public class AvModifyRoleOnDbItemCommand extends ModifyRoleOnDbItemCommand
{
	/**
	 * Creates a new instance of this command.
	 *
	 * @param role     role
	 * @param userOrGroup     user or group
	 * @param modification     modification
	 * @return instance of ModifyRoleOnDbItemCommand
	 */
	public static ModifyRoleOnDbItemCommand create(final RoleNode role, final UserBaseNode userOrGroup,
			final RoleModificationCommand.Modification modification)
	{
		// setRole runs here, so a non-workgroup role fails at creation with
		// IllegalArgumentException.
		ModifyRoleOnDbItemCommand cmd = CommandFactory.getInstance().createParam(AvModifyRoleOnDbItemCommand.class);
		cmd.setRole(role);
		cmd.setUserOrGroup(userOrGroup);
		cmd.setModification(modification);
		return cmd;
	}

	/**
	 * Set the Role, that this user or group needs for accessing the item.
	 *
	 * @param role the role.
	 */
	@Override
	public void setRole(RoleNode role)
	{
		if (role == null)
		{
			throw new NullPointerException("role"); //$NON-NLS-1$
		}
		
		boolean valid = false;
		
		try
		{
		    // NoAccess is accepted by identity. Any other role must match a workgroup role name
		    // exactly, and a name that cannot be read counts as invalid.
		    valid |= role == NOACCESSROLE;
            String roleName = role.getName();
            for (int i = 0; i < ROLE_NAMES.size() && ! valid; ++i)
            {
                if (ROLE_NAMES.get(i).equals(roleName))
                {
                        valid = true;
                }
            }
		}
		catch (CommandFailedException ex)
		{
			Log.write(ex); // assume this is a role we dont know about
			valid = false;
		}
        
		if (! valid)
		{
		    throw new IllegalArgumentException("only workgroup roles are allowed to be set");
		}

		super.setRole(role);
	}

	/**
	 * Execute the command has to be called to deliver roles changes to the server.
	 *
	 * @param responseHandler the handler to receive status events
	 * @param node the node where the role shall be modified at
	 * @return only null is returned
	 * @throws CommandFailedException if the command failed
	 * @throws OperationVetoException if the operation conflicts with the OperationVetoListeners
	 */
	public Object execute(final ResponseHandler responseHandler, final Node node)
			throws CommandFailedException, OperationVetoException
	{
		// Nodes that are not DbNodes are ignored without error.
		if (!(node instanceof DbNode))
		{
			return null;
		}

		ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
		RoleModificationCommand.Modification roleModification = super.getModification();
		if (roleModification == GRANT)
		{
		    try 
		    {
		        // Granting one role means granting the matching workgroup role (case-insensitive)
		        // and denying all the others on the server, so exactly one role stays effective.
		        for (String roleName : ROLE_NAMES)
		        {
		            RoleNode roleNode = RoleNode.getRoleNode(projectNode, roleName);
		            if (roleNode.getName().equalsIgnoreCase(getRole().getName())) 
		            {
		                super.setModification(GRANT);
		            }            
		            else 
		            {
		                super.setModification(DENY);
		            }
		            super.modifyRoleOnServer(responseHandler, (DbNode) node, roleNode, super.getUserOrGroup());
		        }
		    } 
		    catch (CommandFailedException e)
		    {
		        // if there is any problem setting highest role, fall back to removing (and therefore refusing) all roles.
		        super.setModification(REMOVE);
		        // On failure all workgroup roles are removed as far as possible, each removal
		        // error is only logged, and the original exception is rethrown.
		        for (String roleName : ROLE_NAMES)
		        {
		            try
		            {
		                RoleNode roleNode = RoleNode.getRoleNode(projectNode, roleName);
		                super.modifyRoleOnServer(responseHandler, (DbNode)node, roleNode, super.getUserOrGroup());		            
		            }
		            catch (CommandFailedException e2)
		            {
		                Log.write(e2);
		            }
		        }
		        throw e;
		    }
		    finally
		    {
		        // Restores the caller's modification, which the loop overwrote, so the command can
		        // be reused.
		        super.setModification(roleModification);
		    }
		}
		else if (roleModification == REMOVE)
		{
			// check if role to remove is really there
			// additionally we need the roles where we have to remove the deny marker
			// this removal of the deny marker is done because we reuse this role command 
			// to set the permission. so if you remove a role you will get default folder
			// permissions (which maybe different due to permission inheritance) 
			final GetRolesCommand cmd = AvGetRolesCommand.create();
			cmd.setUser(super.getUserOrGroup());

			// This check only logs a warning. The removal below runs anyway, and NoAccess always
			// counts as present.
			List roleInfos = cmd.executeGetRoles(responseHandler, node);
			boolean isValid = false;
			for (Iterator i = roleInfos.iterator(); i.hasNext() && !isValid;)
			{
				RoleInfo roleInfo = (RoleInfo) i.next();
				if (getRole().getName().equals(roleInfo.getRole().getName()) || getRole() == NOACCESSROLE)
				{
					isValid = true;
				}
			}

			if (!isValid)
			{
				Log.writeWarning("the role to be removed does not seem to be granted on this node");
			}

			// Removes every workgroup role, including deny markers, so the node falls back to
			// default or inherited permissions.
			for (String roleName : ROLE_NAMES)
			{			    
			    RoleNode roleNode = RoleNode.getRoleNode(projectNode, roleName);
				super.modifyRoleOnServer(responseHandler, (DbNode)node, roleNode, super.getUserOrGroup());
			}

		}
		else
		{
			// DENY, or any modification other than GRANT and REMOVE, is rejected.
			throw new IllegalArgumentException("denying of roles not supported in workgroup");
		}

		return null;
	}

	/**
	 * Executes this command on the server.
	 *
	 * @param responseHandler Receives status events.
	 * @param node Specifies the item on which the role is to be modified.
	 * @throws CommandFailedException if the command failed
	 * @throws OperationVetoException if the operation conflicts with the OperationVetoListeners
	 * @see net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand#executeModifyRoleOnDbItem(net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.Node)
	 */
	public void executeModifyRoleOnDbItem(ResponseHandler responseHandler, Node node)
			throws CommandFailedException, OperationVetoException
	{
		// Routes through the workgroup execute so the same grant and remove rules apply.
		this.execute(responseHandler, node);
	}
}
