package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

/**
 * Command that
 * <ul>
 * <li>Find a node relative to the specified relative path.</li>
 * </ul>
 * 
 */
public class AvFindNodeByPathCmd extends AvCommand<Node> {

    private List<String> pathList;

    /**
     * Creates a new command
     */
    private AvFindNodeByPathCmd() {
        super();
    }

    /**
     * Creates a new Command to be dispatched by a Context.
     * 
     * @return a new AvFindNodeByPathCmd command to dispatch
     */
    public static AvFindNodeByPathCmd create() {
        return CommandFactory.getInstance().createParam(AvFindNodeByPathCmd.class);
    }

    /**
     * Sets the path list to the specified
     * 
     * @param p
     *            the path list to set
     */
    public void setPathList(List<String> p) {
        // This is a read-only view of the caller's list, not a copy. Later changes made by the
        // caller show through, and a null list throws.
        this.pathList = Collections.unmodifiableList(p);
    }

    /**
     * getter
     * 
     * @return pathList
     */
    List<String> getPathList() {
        return Collections.unmodifiableList(this.pathList);
    }

    /** {@inheritDoc} */
    @Override
    public Node execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return executeFindNodeByPath(handler, node);
    }

    /**
     * Finds the node specified by the relative path in the file system
     * 
     * @param node
     *            the root from which the relative path will be resolved
     * @return the node
     * @throws OperationVetoException
     *             if the operation failed
     * @throws CommandFailedException
     *             if the operation failed
     */
    private Node executeFindNodeByPath(ResponseHandler handler, Node node) throws CommandFailedException,
            OperationVetoException {

        Log.writeDebug("Inside executeFindNodeByPath");
        Log.writeDebug("names=" + pathList);
        // An empty list is rejected rather than being taken to mean the root itself.
        if (pathList == null || pathList.isEmpty()) {
            String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");

            Log.writeError(errorStr);
            throw new CommandFailedException(errorStr);
        }
        // Only DbNode roots are accepted; null is rejected as well.
        if (node == null || !(node instanceof DbNode)) {
            String errorStr = InterplayLegacyLocalization.getInstance().getString(
                    "com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");

            Log.writeError(errorStr);
            throw new CommandFailedException(errorStr);
        }

        DbNode dbNode = (DbNode) node;

        // Joins the names with '/' and adds no leading or trailing slash. ["a","b","c"] gives
        // "a/b/c"; a single name is used unchanged. A name that contains '/' adds levels.
        String path = pathList.get(0);
        Log.writeDebug("pathList[0]=" + pathList.get(0));
        for (int i = 1; i < pathList.size(); i++) {
            path += '/';
            path += pathList.get(i);
            Log.writeDebug("pathList[" + i + "]=" + pathList.get(i));
        }
        Log.writeDebug("path=" + path);

        // The path is resolved relative to dbNode, not to the project root.
        return JXDKUtilities.findNode(dbNode, path);
    }

    /**
     * clones this command
     * 
     * @return a deep copy of this command
     */
    @Override
    public Object clone() {
        AvFindNodeByPathCmd clone = (AvFindNodeByPathCmd) super.clone();

        if (pathList == null) {
            clone.pathList = null;
        } else {
            // The clone gets its own modifiable copy, so later changes to the caller's original
            // list no longer reach it.
            clone.pathList = new ArrayList<String>(this.pathList);
        }

        return clone;
    }
}
