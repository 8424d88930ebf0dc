package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

/*!
  \class GetEditorSettingWorkingResolutionForUserCommand
  \brief Gets the working resolution property from a user node.
  
  <b>Optional Inputs:</b><br>
  An instance of a UserNode.
  
  <b> Outputs:</b><br>
  A string
*/

public class GetEditorSettingWorkingResolutionForUserCommand implements Command, Param {
	private UserNode user;

	
  protected GetEditorSettingWorkingResolutionForUserCommand() { }

  /**
   * Get an instance of GetEditorSettingWorkingResolutionForUserCommand
   * @return the instance
   */
  public static GetEditorSettingWorkingResolutionForUserCommand create() {
    return CommandFactory.getInstance().createParam(GetEditorSettingWorkingResolutionForUserCommand.class);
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

  public Object execute(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
    return executeGetWorkingResolution(responseHandler, node);
  }

  /**
   *  Gets the working resolution settings property from a user node.
   *  
   * @param responseHandler the requests response handler
   * @param node A DbNode
   * @return the working resolution setting
   * @throws CommandFailedException
   */
  public String executeGetWorkingResolution(ResponseHandler responseHandler, Node node) throws CommandFailedException {
	// The project is the node itself or its nearest ProjectNode ancestor. It is needed only to
	// find the current user.
	ProjectNode projectNode = (node instanceof ProjectNode ? (ProjectNode)node : 
		(ProjectNode)JXDKUtilities.getAncestorOfClass(ProjectNode.class, node));
	
	if(user == null){
		// Stored in the field, so later executions of this instance keep using this user.
		user = projectNode.getCurrentUser();
	}

	// When the property is not set, this returns an empty string instead of null.
	return user.properties().getString(AvPropertyKeys.WORKINGRESOLUTION, "");
  }

  /**
   * Clone this command
   * @return the cloned command
   */
  public Object clone() {
    // Shallow copy: the clone starts with the same user.
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError();
    }
  }

}
