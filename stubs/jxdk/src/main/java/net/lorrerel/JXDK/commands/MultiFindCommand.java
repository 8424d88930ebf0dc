/* Stand-in for the client SDK's find over several folders, combined by a policy. */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.CompositeNodeCollection;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.params.Param;

public class MultiFindCommand implements Command<NodeCollection>, Param {

    /** How the collections of the folders are combined. */
    public enum Policy {
        CONCATENATE;

        public NodeCollection createCompositeNodeCollection(List<NodeCollection> collections) throws CommandFailedException {
            return new CompositeNodeCollection(collections);
        }
    }

    protected FindCommand findCommand;
    protected List<FolderNode> folderNodes;
    protected UserAuthentification userAuthentification;
    private final Policy policy = Policy.CONCATENATE;

    protected MultiFindCommand() {
    }

    public void setFindCommand(FindCommand findCommand) {
        this.findCommand = findCommand;
    }

    public void setFolders(List<FolderNode> folders) {
        this.folderNodes = folders == null ? null : new ArrayList<FolderNode>(folders);
    }

    public List<FolderNode> getFolders() {
        return folderNodes;
    }

    public Policy getPolicy() {
        return policy;
    }

    public NodeCollection execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        List<NodeCollection> l = new ArrayList<NodeCollection>();
        for (FolderNode f : folderNodes) {
            l.add(findCommand.execute(handler, f));
        }
        return policy.createCompositeNodeCollection(l);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** A collection whose find runs on the project when it is first used, as the given user. */
    protected abstract static class AuthentificatingNodeCollection implements NodeCollection {
        protected final ProjectNode projectNode;
        protected final UserAuthentification userAuthentification;
        protected final FindCommand findCommand;
        private NodeCollection result;

        protected AuthentificatingNodeCollection(ProjectNode projectNode, UserAuthentification userAuthentification,
                FindCommand findCommand, Collection<PropertyKey> keys, int blockSize) {
            this.projectNode = projectNode;
            this.userAuthentification = userAuthentification;
            this.findCommand = findCommand;
        }

        protected abstract NodeCollection executeFind() throws CommandFailedException;

        private NodeCollection result() throws CommandFailedException {
            if (result == null) {
                if (userAuthentification != null && projectNode != null
                        && !userAuthentification.getUserName().equals(projectNode.getAuthentification().getUserName())) {
                    throw new CommandFailedException("not authenticated as " + userAuthentification.getUserName());
                }
                result = executeFind();
            }
            return result;
        }

        @Override
        public List<Node> toList() throws CommandFailedException {
            return result().toList();
        }

        public <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command)
                throws CommandFailedException, OperationVetoException {
            return Algorithms.foreach(toList().iterator(), responseHandler, command);
        }

        public int size() throws CommandFailedException {
            return toList().size();
        }

        public NodeCollection resolve(Collection<PropertyKey> keys) {
            return this;
        }

        public NodeCollection direct() {
            return this;
        }
    }
}
