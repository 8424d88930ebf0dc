package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvConstants;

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
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnUserCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.common.Log;

/**
 * The ModifyRoleOnUser command restricted to the workgroup roles.
 *
 */
public class AvModifyRoleOnUserCommand extends ModifyRoleOnUserCommand
{
    /**
     * The shared instance is accepted by identity in setRole and execute, not by name.
     */
    public static final RoleNode NOACCESSROLE = AvModifyRoleOnDbItemCommand.NOACCESSROLE;

	/**
	 * factory method for managed command objects
	 * @param role the role to modify on the user
	 * @param m the type of modification
	 * @return a new managed ModifyRoleOnUserCommand.
	 */
	public static ModifyRoleOnUserCommand create(RoleNode role, RoleModificationCommand.Modification m) {
		final CommandFactory f = CommandFactory.getInstance();
		// Built through the factory so the command is managed; setRole below already validates, so
		// an invalid role throws before the command is returned.
		final ModifyRoleOnUserCommand command = f.createParam(AvModifyRoleOnUserCommand.class);
		command.setRole(role);
		command.setModification(m);
		return command;
	}
    /**
     * set the role that is to be changed, for the set of users that is to be changed.
     * Sets the role to be worked on.
     * @param role the role.
     * @throws NullPointerException if the role is null.
     * @throws IllegalArgumentException if the role is not valid in the
     * context of the connected workgroup.
     */
    @Override
    public void setRole(RoleNode role)
    {
        if ( role == null )
            throw new java.lang.NullPointerException( "role" );

        boolean valid = false;
        try {
            // Identity check: NOACCESSROLE is accepted without any name match.
            valid |= ( role == NOACCESSROLE );

            String roleName = role.getName();
            // The loop stops at the first match; valid may already be true from the NOACCESSROLE
            // check.
            for ( int i = 0; i < AvModifyRoleOnDbItemCommand.ROLE_NAMES.size()
                && ! valid; ++i) {
                if ( AvModifyRoleOnDbItemCommand.ROLE_NAMES.get(i).equals(roleName)
                    || AvConstants.EditorSettingsRole.CanModifyPropertyValues.officialName().equals(roleName)) {
                    valid = true;
                }
            }
        } catch ( CommandFailedException ex ) {
            // A failure reading the name counts as an invalid role and surfaces as
            // IllegalArgumentException, not CommandFailedException.
            Log.write( ex );
            valid = false;
        }

        if ( ! valid )
            throw new IllegalArgumentException( "only workgroup roles are allowed to be set" );

        // Reached only after validation, so a rejected role never replaces the current one.
        super.setRole(role);
    }

        /**
          * Executes this command on the node.
		  * <p>
		  * The result of this command is null.
		  *
		  * @param responseHandler a response handler that can optionally be
		  * passed in to respond to user events while processing the command.
		  * @param node the node on which to execute the command.
		  *
		  * @return null.
	      * @throws CommandFailedException if anything goes wrong in the
		  * request to the server. e.g. the node does not exist, or
		  * the user connected to the workgroup that manages the node does
		  * not have the correct permission to execute the command on
		  * the node.
		  * @throws OperationVetoException if the handler is not null and an
		  * event is fired that vetoes the execution of the operation.
		  * Handlers can only veto operations on Nodes they
		  * are not the creator of.
		  */
		@Override
		public Object execute(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
			
	        // Roles are applied to the items the user works on, never to a user node itself.
	        if(node instanceof UserNode) {
	            throw new IllegalArgumentException("cannot modify roles on user nodes");
	        } 
	        
	        final ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
	        
	        // firstly we deal with modifying the role.
	        final Modification roleModification = super.getModification();
	        // GRANT is exclusive: first the chosen role is granted, then every other workgroup
	        // role is denied on the node.
	        if(roleModification == GRANT) {
		        try{
		            for ( String roleName : AvModifyRoleOnDbItemCommand.ROLE_NAMES) {

		            	RoleNode roleNode = RoleNode.getRoleNode(projectNode, roleName);
		            	// Reference comparison: the role set must be the same instance getRoleNode
		            	// returns. If no listed role matches, nothing is granted but all listed
		            	// roles are still denied.
		            	if(roleNode==super.getRole()){
		            		// significant role so grant this...
		            		super.setModification(GRANT);
		                    super.modifyRoleOnServer(responseHandler, (DbNode)node, roleNode, null);
		            	}
		            }
		            
		            for ( String roleName : AvModifyRoleOnDbItemCommand.ROLE_NAMES) {
		            	RoleNode roleNode = RoleNode.getRoleNode(projectNode, roleName);
		            	if(roleNode!=super.getRole()){
		            		// not the significant role so deny.
		            		super.setModification(DENY);
		                    super.modifyRoleOnServer(responseHandler, (DbNode)node, roleNode, null);
		            	}
		            }
		        } catch(CommandFailedException e) {
		        	// On any failure every workgroup role is removed from the node. Each removal
		        	// is tried on its own, so one failure doesn't stop the rest, and the first
		        	// error is rethrown.
		        	super.setModification(REMOVE);
		            for ( String roleName : AvModifyRoleOnDbItemCommand.ROLE_NAMES) {
		            	try{
		                	RoleNode roleNode = RoleNode.getRoleNode(projectNode, roleName);
		                	super.modifyRoleOnServer(responseHandler, (DbNode)node, roleNode, null);
		            	} catch(CommandFailedException e2)	{
		            		Log.write(e2);
		            	}
		            }
		        	throw e;
		        } finally {
		        	// The loops overwrite the modification, so the caller's value is restored for
		        	// reuse of this command.
		        	super.setModification(roleModification);
		        }
	        } else if(roleModification == REMOVE) {

	            // check whether the role in question is granted on the node; only a warning
	            // is logged if not. afterwards all workgroup roles are removed from the node.
	            final GetRolesCommand cmd = AvGetRolesCommand.create();
	            // This lookup only decides whether a warning is logged; it never stops the
	            // removal.
	            final List rolesInfo = cmd.executeGetRoles(responseHandler, node);
	            
	            boolean isValid = false;
	            for(final Iterator i = rolesInfo.iterator(); i.hasNext() && !isValid;) {
	                final GetRolesCommand.RoleInfo roleInfo = (GetRolesCommand.RoleInfo)i.next();
	                if(getRole().getName().equals(roleInfo.getRole().getName())
                        || (getRole()==NOACCESSROLE)) {
	                    isValid = true;
	                }
	            }
	            if(!isValid) {
	                Log.writeWarning("the role to be removed does not seem to be granted on this node");
	            }
	            // Removes all workgroup roles, not just the one set. The modification is still
	            // REMOVE here.
	            for ( String roleName : AvModifyRoleOnDbItemCommand.ROLE_NAMES) {
	            	RoleNode roleNode = RoleNode.getRoleNode(projectNode, roleName);
                    super.modifyRoleOnServer(responseHandler, (DbNode)node, roleNode, null);
	            }
	        } else {
	            // DENY and any other modification are rejected.
	            throw new IllegalArgumentException("denying of roles not supported in workgroup");
	        }
			return null;
		}

}
