package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetSettingsCommand;
import net.lorrerel.JXDK.params.Param;

/*!
  \class GetEditorSettingPropertiesForUserCommand
  \brief Gets a list of editor setting properties from a user node.
  
  <b>Optional Inputs:</b><br>
  A list of PropertyKey objects.
  An instance of a UserNode.
  
  <b> Outputs:</b><br>
  A list of properties.
  */

public class GetEditorSettingPropertiesForUserCommand implements Command, Param {
	/**
	 * When this is null at execute time, it is filled with the project's current user and kept for
	 * later runs of this instance.
	 */
	private UserNode user;
	private List<PropertyKey> propertyKeys = new ArrayList<PropertyKey>();
	
  protected GetEditorSettingPropertiesForUserCommand() { }

  /**
   * Get an instance of GetEditorSettingPropertiesForUserCommand
   * @return the instance
   */
  public static GetEditorSettingPropertiesForUserCommand create() {
    return CommandFactory.getInstance().createParam(GetEditorSettingPropertiesForUserCommand.class);
  }

  /**
   * Get the current user
   * @return the current user
   */
  public UserNode getUser() {
    return user;
  }
  
  /**
   * Set the current user
   * @param user the current user to be set
   */
  public void setUser(UserNode user) {
    this.user = user;
  }
  
  /**
   * Add a property key to the list
   * @param propertyKey the key to be added
   */
  public void add(PropertyKey propertyKey) {
	  	// Duplicates, as judged by equals, are ignored.
	  	if (!propertyKeys.contains(propertyKey))
	  		propertyKeys.add(propertyKey);
  }

  /**
   * Remove a property key from the list
   * @param propertyKey the key to be removed
   */
  public void remove(PropertyKey propertyKey) {
	  	propertyKeys.remove(propertyKey);
  }
  
  /**
   * Set a a list of property keys
   * @param propertyKeys the list of keys to be set
   */
  public void setPropertyKeys(Collection<PropertyKey> propertyKeys){
	  // The keys are copied, so later changes to the caller's collection have no effect. Unlike
	  // add, duplicates are not filtered. A null collection throws NullPointerException.
	  this.propertyKeys = new ArrayList<PropertyKey>(propertyKeys.size());
	  this.propertyKeys.addAll(propertyKeys);
  }
  
  /**
   * Get a list of current property keys
   * @return the list of property keys
   */
  public Collection<PropertyKey> getPropertyKeys(){
	  // Read-only view that reflects later add and remove calls.
	  return Collections.unmodifiableList(propertyKeys);
  }

  public Object execute(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
    return executeGetEditorSettingProperties(responseHandler, node);
  }

  /**
   *  Gets the setting properties from a user node.
   *  This command expects any node as an input. If there is no valid user node, the current user is used.
   *  
   *  The input node is used to find the current users project.
   *  
   * @param responseHandler the requests response handler
   * @param node a dbNode
   * @return a property map
   * @throws CommandFailedException
   */
  public PropertyMap executeGetEditorSettingProperties(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
	// The project is the node itself or its nearest ProjectNode ancestor. It is looked up even
	// when a user was already set.
	ProjectNode projectNode = (node instanceof ProjectNode ? (ProjectNode)node : 
		(ProjectNode)JXDKUtilities.getAncestorOfClass(ProjectNode.class, node));
	
	if(user == null){
		// Stored in the field, so this user stays in place for any later execution of the same
		// instance.
		user = projectNode.getCurrentUser();
	}
	
	// Every key collected through add or setPropertyKeys is handed to the settings command, which
	// reads them from the user node.
	GetSettingsCommand delegate = GetSettingsCommand.create(propertyKeys);
	
	return  (PropertyMap) delegate.execute(responseHandler, user);
  }

  /**
   * Clone this command
   * @return the cloned command
   */
  public Object clone() {
    // Shallow copy: the clone shares the user but gets its own copy of the key list, so add or
    // remove on one is not seen by the other.
    try {
      GetEditorSettingPropertiesForUserCommand copy = (GetEditorSettingPropertiesForUserCommand) super.clone();
      copy.propertyKeys = new ArrayList<PropertyKey>(propertyKeys);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError();
    }
  }

}
