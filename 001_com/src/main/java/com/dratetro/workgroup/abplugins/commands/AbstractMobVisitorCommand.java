package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.ref.DependencyType;

/**
 * Base for commands that walk mob relations. File mobs go to visitFileMob and archived file assets
 * to visitArchivedFileAsset. Any other node has its related mobs run through this same command,
 * between pushDown and popUp.
 */
public abstract class AbstractMobVisitorCommand implements Command<Node>
{
    /**
     * Checks if the node is valid.
     * 
     * @param node A {@link Node} object
     * @return A valid {@link DbNode} object, or null if the node has an invalid handle
     * @throws CommandFailedException
     */
    protected DbNode checkNode(Node node) throws CommandFailedException
    {
        // Null throws. A DbNode with an invalid handle yields null so the caller leaves it alone.
        // Otherwise the node is resolved, and failure to resolve throws.
        if (node == null)
        {
            throw new CommandFailedException("Node is invalid");
        }
        else if (node instanceof DbNode)
        {
            if (((DbNode) node).getHandle().equals(Handle.INVALID_HANDLE))
            {
                return null;
            }
        }

        DbNode result = AvUtil.resolveNode(node);

        if (result == null)
        {
            throw new CommandFailedException("Node is invalid");
        }

        return result;
    }

    /**
     * Executes the command on a database node.
     * 
     * @param handler A handle to the {@link ResponseHandler} object
     * @param node The node to execute the command on.
     * @return The result node
     * @throws CommandFailedException
     * @throws OperationVetoException
     */
    public Node execute(ResponseHandler handler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        DbNode dbNode = checkNode(node);
        if (dbNode == null)
        {
            // node has an invalid handle
            return node;
        }

        String mimetype = dbNode.getMimeType();
        if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB))
        {
            visitFileMob(handler, dbNode);
        }
        else if (mimetype.equals(AvConstants.AB_PROPERTY_MIME_TYPE_ARCHIVED_FILE_ASSET))
        {
            // Receives the original node, not the resolved dbNode.
            visitArchivedFileAsset(handler, node);
        }
        else
        {
            executeRecursion(handler, dbNode);
        }
        // Returns the resolved node, which may be a different object from the one passed in.
        return dbNode;
    }

    /**
     * Called by the execute method. Visit files recursively.
     * 
     * @param handler A handle to the {@link ResponseHandler} object.
     * @param dbNode The DbNode to execute the command on.
     * @throws CommandFailedException
     * @throws OperationVetoException
     */
    protected void executeRecursion(ResponseHandler handler, DbNode dbNode)
            throws CommandFailedException,
            OperationVetoException
    {
        pushDown(handler, dbNode);

        NodeCollection mobs;
        // Master mobs use getMasterMobChildren, which subclasses may override. All other nodes ask
        // the server for their mob relations.
        if (AvUtil.isMasterMob(dbNode))
        {
            mobs = getMasterMobChildren(dbNode);
        }
        else
        {
            mobs = CommandsNodeAccessor.instance
                    .requests(dbNode)
                    .mobRelations()
                    .execute()
                    .getRelations();
        }

        // Each related mob is run through this command's execute, so recursion continues to any
        // depth. popUp is reached only if the whole subtree finishes without an exception.
        mobs.foreach(handler, this);

        popUp(handler, dbNode);
    }

    protected void visitArchivedFileAsset(ResponseHandler handler, Node node)
            throws CommandFailedException
    {
        // Nothing to do
    }

    /**
     * Resolves the master mob children.
     * 
     * @param dbNode A node
     * @return The node for master mob children
     * @throws CommandFailedException
     */
    protected NodeCollection getMasterMobChildren(DbNode dbNode) throws CommandFailedException,
            OperationVetoException
    {
        // Forward links of the "Physical_Mob_Dependency" usage.
        return dbNode.dependencies().usage("Physical_Mob_Dependency")
                .type(DependencyType.TYPE_FORWARD_LINK);
    }

    /**
     * Is executed on the database node first before the execution recursively continues on all child nodes, if there are any.
     * 
     * @param handler A handle to the {@link ResponseHandler} object
     * @param node
     * @throws CommandFailedException
     * @throws OperationVetoException
     */
    protected abstract void pushDown(ResponseHandler handler, Node node)
            throws CommandFailedException,
            OperationVetoException;

    /**
     * Is executed on the database node last after the execution recursively continues on all child nodes, if there are any.
     * 
     * @param handler A handle to the {@link ResponseHandler} object
     * @param node
     * @throws CommandFailedException
     * @throws OperationVetoException
     */
    protected abstract void popUp(ResponseHandler handler, Node node) throws CommandFailedException,
            OperationVetoException;

    /**
     * Visit a filemob.
     * 
     * @param handler A handle to the {@link ResponseHandler} object
     * @param node
     * @throws CommandFailedException
     */
    protected abstract void visitFileMob(ResponseHandler handler, Node node)
            throws CommandFailedException;
}
