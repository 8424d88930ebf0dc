package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.util.Iterator;
import java.util.List;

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

/**
 * This class is used to set a user's Editor Setting for the working
 * resolution.
 */
public class SetEditorSettingWorkingResolutionForUserCommand implements Command, Param {

     private SetEditorSettingWorkingResolutionForUserCommand() {}

    /**
	 * Creates a new instance of this command
	 * @return Return a new instance of this command
	 */
	public static SetEditorSettingWorkingResolutionForUserCommand create() {
		return CommandFactory.getInstance().createParam(SetEditorSettingWorkingResolutionForUserCommand.class);
	}

	private UserNode user;
    private String workingResolution;

    public UserNode getUser() {
        return user;
    }

    public void setUser( UserNode user ) {
        this.user = user;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object execute( ResponseHandler responseHandler, Node node ) throws CommandFailedException, OperationVetoException {
        return this.executeSetWorkingResolution(responseHandler, node);
    }
    
    /**
	 * <p>Sets the user's working resolution to the specified value.</p>
     * 
     * @throws CommandFailedException
     *     The workgroup server reports an error
     * @param node
     *     Any node in the working project that this command is targeting
     * @return null
     */
	public Object executeSetWorkingResolution(ResponseHandler responseHandler, Node node ) throws CommandFailedException {
        // This is checked before the project or user is resolved, so nothing is written without a
        // value.
        if(workingResolution == null)
            throw new IllegalArgumentException("The working resolution is a mandatory parameter");
        
		ProjectNode projectNode;
		// Any node can be passed: a project node is used as is, otherwise the nearest ProjectNode
		// ancestor is looked up.
		projectNode = (node instanceof ProjectNode) ? (ProjectNode)node : (ProjectNode)JXDKUtilities.getAncestorOfClass(ProjectNode.class, node);
		
		// The default is written into the field, so running this same instance again keeps
		// targeting that user even if the current user changes.
		if(user == null)
			// Default to the current user.
			user = projectNode.getCurrentUser();

		// Set the value
		user.properties().set(AvPropertyKeys.WORKINGRESOLUTION, workingResolution);
		return null;
	}

    /**
	 * Gets the working resolution
	 * @return Working resolution
	 */
	public String getWorkingResolution() {
		return this.workingResolution;
	}

    /**
     * <p>Validates whether or not the userWorkingResolution parameter matches
     * the display name of an enabled resolution of the project.</p>
     * 
	 * @param projectNode Project whose enabled resolutions are checked
	 * @param userWorkingResolution - The new working resolution requested by the user
	 * @throws IllegalArgumentException If userWorkingResolution does not match any of the enabled resolutions
	 * @throws CommandFailedException If a command problem occurs
	 */
	public void setWorkingResolution(ProjectNode projectNode, String userWorkingResolution) throws IllegalArgumentException, CommandFailedException {
		List<Resolution> resolutionList = Resolutions.enabled(projectNode);
		
		for(Iterator<Resolution> it = resolutionList.iterator() ; it.hasNext() ; ) {
			Resolution element = it.next();
			// Exact, case-sensitive match on the display name. A null argument never matches and
			// so throws; with no enabled resolutions every value throws.
			if(element.getDisplayName().equals(userWorkingResolution)) {
				this.workingResolution = userWorkingResolution;
				return;
			}
		}
		// Reached only when nothing matched; the previous working resolution is kept.
		throw new IllegalArgumentException("The argument is not a valid working resolution");
	}
	
    /**
     * {@inheritDoc}
     */
    public Object clone() {
        try {
            // Shallow copy: the clone shares the same UserNode with the original.
            return super.clone();
        } catch( CloneNotSupportedException ex ) {
            throw new AssertionError( ex );
        }
    }
}
