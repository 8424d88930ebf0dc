package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.commands.MultiFindCommand;
import net.lorrerel.common.Log;

/**
 * A MultiFindCommand that searches project-root folders through a lazily authenticating
 * collection.
 */
public class AvMultiFindCommand extends MultiFindCommand {

    /**
     * Declared as the base type, but the instance returned is always an AvMultiFindCommand.
     */
    public static MultiFindCommand create() {
        return createAvMultiFindCommand();
    }

    public static AvMultiFindCommand createAvMultiFindCommand() {
        return CommandFactory.getInstance().createParam(AvMultiFindCommand.class);
    }

    protected AvMultiFindCommand() {
        super();
    }

    /**
     * Called to execute the command. It will search all set folders for the given search criteria and return a combination of all the
     * found nodes.
     * 
     * @param handler The handler where all the progress events are fired to
     * @param node An arbitrary node inside the database. It is used to determine the user authentification if none has been set
     *            
     * @return A collection of all found nodes combined according to the designated combination policy
     */
    public NodeCollection execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // Folders are required. The command fails before any search or authentication when they
        // are missing.
        if (getFolders() == null)
            throw new IllegalArgumentException("folder nodes have not been set");

        // We do not need to check if a user is set here, because the check is
        // done when authentificating
        // a ProjectNode

        // If no user has been explizitly set, the implicit user is used
        UserAuthentification userAuth = userAuthentification;

        // When the project lookup fails, the error is only logged, and userAuth stays null.
        if ((userAuth == null) && (node != null)) {
            try {
                userAuth = JXDKUtilities.getProjectNode(node).getAuthentification();
            } catch (final CommandFailedException err) {
                Log.write(err);
            }
        }

        final List<NodeCollection> collections = new ArrayList<NodeCollection>();

        for (final FolderNode folderNode : folderNodes) {
            NodeCollection collection;

            // Project roots get a collection whose find runs on first access. Other folders are
            // searched immediately with the caller's handler.
            if (folderNode instanceof ProjectNode) {
                final ProjectNode projectNode = (ProjectNode) folderNode;
                collection = new AvMultiFindCommand.AvAuthentificatingNodeCollection(projectNode, userAuth, findCommand,
                        Collections.<PropertyKey> emptyList(), -1);
            } else {
                collection = findCommand.execute(handler, folderNode);
            }

            collections.add(collection);
        }

        // There is one collection per folder, in folder order, and the policy decides how they are
        // combined.
        return getPolicy().createCompositeNodeCollection(collections);
    }

    protected static class AvAuthentificatingNodeCollection extends MultiFindCommand.AuthentificatingNodeCollection {

        /**
         * @param projectNode The projectNode we need to authentificate before actually accessing anything
         * @param userAuthentification The user authentification, which is a bit redundant to the projectNode, but needed anyway to be able to
         *            properly implement hasAuthentificatedUserChanged. May not be null.
         * @param findCommand The find command to execute to actually search for nodes. The NodeCollection is an iterator template. The find
         *            will only execute when the collection is actually accessed and will only be done once
         */
        protected AvAuthentificatingNodeCollection(final ProjectNode projectNode,
                final UserAuthentification userAuthentification, final FindCommand findCommand, Collection<PropertyKey> keys, int blockSize) {
            super(projectNode, userAuthentification, findCommand, keys, blockSize);
        }

        protected NodeCollection executeFind() throws CommandFailedException {
            // The find is deferred, so a missing project only shows up here, as an AssertionError.
            if (null == projectNode) {
                throw new AssertionError(projectNode + " does not exist.");
            }
            try {
                // The deferred find has no caller handler, so the null handler is used.
                return (findCommand.execute(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode));
            } catch (final OperationVetoException e) {
                // This cannot happen because the NULL_RESPONSE_HANDLER never vetoes
                throw new AssertionError(e);
            }
        }
    }

}
