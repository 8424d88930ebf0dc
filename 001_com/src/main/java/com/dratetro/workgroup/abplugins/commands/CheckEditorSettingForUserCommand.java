package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.Log;
import net.lorrerel.common.Pair;

/**
 * Reports which editor-setting roles the node's effective-role bitstring grants. As a Param it is
 * copied with clone(), so returnAll travels with each copy.
 */
public class CheckEditorSettingForUserCommand implements Command<List>,
		Param {
	
	/**
	 * Our logger.
	 */
	private static final Logger LOG = Logger.getLogger(CheckEditorSettingForUserCommand.class.getName());
	
	/**
	 * Off by default, so execute returns only the granted role names as strings.
	 */
	private boolean returnAll = false;
	
	protected CheckEditorSettingForUserCommand() {
		/* SUPPRESS CHECKSTYLE */
	}
	
	/**
	 * Creates an instance of CheckEditorSettingForUserCommand.
	 */
	public static CheckEditorSettingForUserCommand create() {
		return CommandFactory
				.getInstance().createParam(
						CheckEditorSettingForUserCommand.class);
	}

	/**
	 * Sets whether or not to return all roles or just the set ones.
	 */
	public void setReturnAll(boolean b) {
		returnAll = b;
	}
	
	/**
	 * Returns whether or not to return all roles or just the set ones.
	 */
	public boolean getReturnAll() {
		return returnAll;
	}
	
	public List execute(ResponseHandler responseHandler, Node node)
			throws CommandFailedException, OperationVetoException {
		return executeCheckEditorPermission(responseHandler, node);
	}
	
	/**
	 * Returns the names of the granted editor setting roles, or, if returnAll
	 * is set, pairs of every editor setting role name and whether it is granted.
	 */
	@SuppressWarnings("unchecked")
	public List executeCheckEditorPermission(ResponseHandler responseHandler, Node node)
			throws CommandFailedException, OperationVetoException {
								
		ProjectNode projectNode = node instanceof ProjectNode ? ((ProjectNode)node) :
			(ProjectNode) JXDKUtilities.getAncestorOfClass(ProjectNode.class, node);
        // Both lists follow the HashMap iteration order of the role index, so their order is not
        // stable between runs.
        List<String> grantedRoleNames = new ArrayList<String>();
        List<String> deniedRoleNames = new ArrayList<String>();
        
        Log.write("CheckEditorSettingsForUserCommand evaluating effective role...", Log.DEBUG);
        
        // Get a map of RoleName -> Role Index
        Map<String, Integer> roleIndexMap = getRoleNameIndex(responseHandler, projectNode);

        // Compare the role indexes back to the bitstring
        String rolesString = node.properties().getString(PropertyKey.EFFECTIVE_ROLE, "");
        
        // Roles whose names are not in AvConstants.EditorSettingsRole are skipped, so they appear
        // in neither list.
        for (Map.Entry<String, Integer> indexEntry : roleIndexMap.entrySet()) {
            String name = indexEntry.getKey();
            int roleIndex = indexEntry.getValue();

            // only care about the categories we really want here
            if(AvConstants.EditorSettingsRole.exists(name)==false) { continue; }
             
            // Test the bitstring at that index for sanity,
            // and check the character for 1 (set) or 0 (not set)
            if(isRoleSet(rolesString,roleIndex)) {
                grantedRoleNames.add(name);
            } else {
                deniedRoleNames.add(name);
            }
        }
        
        // The check stops the per-role messages from being built when debug logging is off.
        if(Log.getInstance().isLoggable(Log.DEBUG)) {
        	for(String granted:grantedRoleNames) {
        		Log.write("Granted list contains: "+granted, Log.DEBUG);
        	}
        	for(String denied:deniedRoleNames) {
        		Log.write("Denied list contains: "+denied, Log.DEBUG);
        	}

        }
        
        // The result holds every editor-setting role once. Granted pairs come first and denied
        // pairs after them, each group in map order.
        if(returnAll) {
        	List<Pair<String, Boolean>> all = new ArrayList<Pair<String, Boolean>>(grantedRoleNames.size() + deniedRoleNames.size());
        	for (String grantedRoleName : grantedRoleNames)
			{
        		Pair<String, Boolean> pair = Pair.valueOf(grantedRoleName, Boolean.TRUE); 
        		all.add(pair);
			}
			for (String deniedRoleName : deniedRoleNames)
			{
				Pair<String, Boolean> pair = Pair.valueOf(deniedRoleName, Boolean.FALSE);  
				all.add(pair);	
			}
        	
        	return all;
        }
        
        return grantedRoleNames;
	}
	
	/**
	 * Each character at a role's index is '1' when the role is granted. For "0101", index 1 is
	 * set, index 2 is not, and index 7 is not because the string is too short. An empty string
	 * grants nothing.
	 */
	private static boolean isRoleSet(String rolesString, int roleIndex) {
		// if the string isn't long enough for this index, the role is not set
		if(roleIndex < rolesString.length() && rolesString.charAt(roleIndex)=='1') {
        	return true;
        } else {
        	return false;
        }
	}

	/**
	 * Maps each role name to its ROLE_ID. The map is empty when the project has no roles folder.
	 * If two roles share a name, the last one visited wins.
	 */
	private Map<String, Integer> getRoleNameIndex(ResponseHandler handler, ProjectNode projectNode)
			throws CommandFailedException, OperationVetoException {
		final Map<String, Integer> index = new HashMap<String, Integer>();
		
		final FolderNode rolesFolder = projectNode.getSpecialFolder(ProjectNode.FolderType.FOLDER_ROLES);
		if(rolesFolder!=null) {
			
			// ROLE_ID and the direct name are requested with the children because visitRole reads
			// both.
			NodeGenerator roles = 
				rolesFolder
					.children()
					.resolve(Arrays.asList(new PropertyKey[] {PropertyKey.ROLE_ID, PropertyKey.NAME_DIRECT}));
			roles
				.foreach(handler, new AbstractVisitorCommand<Void>() {
					// Only role children are recorded. Other node types reach the visitor's
					// default methods.
					public void visitRole(RoleNode node) throws CommandFailedException, OperationVetoException {
						// look up the role id
						int id = node.properties().getInt(PropertyKey.ROLE_ID);
						String name = node.getName();
						index.put(name, Integer.valueOf(id));
					}
				});
		}
		
		return index;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}
	
}
