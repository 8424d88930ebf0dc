/*
 * Walks the relation tree of a media asset found by mob ID and hands every visited asset to a
 * collector, tagged with its depth. Query first resolves the ID to an asset in the project, then
 * walkTree recurses through the asset's mob relations. Each parent is added after its children.
 * The instance keeps the current depth and the depth limit as shared state: setDepth must be
 * called before walking, and walkTree raises and restores currentLevel around each recursion. A
 * second Query overload only performs an ID lookup in a folder and does not walk.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.metadata.nodeCollector;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.requests.MobRelationsResponse;
import net.lorrerel.common.Log;

public class AvQueryMobs {

    /**
     * Ctor
     * 
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public AvQueryMobs() throws CommandFailedException, OperationVetoException {
    }

    /**
     * sets the recursion depth setting for the tree walking code
     * 
     * @param depth the new requestDepth
     */
    public void setDepth(int depth) {
        // No range check. With a negative depth, walkTree returns false at once, because
        // currentLevel starts at 0.
        this.requestDepth = depth;
    }

    /**
     * gets the recusion depth setting
     * 
     * @return the requestDepth setting
     */
    int getDepth() {
        return this.requestDepth;
    }

    /**
     * Returns false when no asset matches mobid, and true once a walk has started from the first
     * match. A null project is rejected before any lookup.
     */
    public boolean Query(ProjectNode projectNode, String mobid, nodeCollector collector) throws CommandFailedException,
            OperationVetoException {
        Log.writeDebug("AvQueryMobs::Query(" + mobid + ')');

        AbstractAssetFileNode asset;
        boolean result;

        if (null == projectNode) {
            throw new NullPointerException();
        }
        // Only the first matching asset is walked, even if the ID matches several.
        asset = AvUtil.findFirstAbstractAssetFileNode(projectNode, mobid);

        if (asset != null) {
            walkTree(asset, collector);
            result = true;
        } else
            result = false;

        return result;
    }

    private static NodeCollection getChildren(AbstractAssetFileNode asset) throws CommandFailedException {
        // Fetches the asset's mob relations with the source flag set. The returned collection
        // holds the children that walkTree recurses into.
        return AvInterfaceNodeAccessor.instance.requests(asset).mobRelations().source(true).execute().getRelations();
    }

    public boolean walkTree(AbstractAssetFileNode asset, nodeCollector collector) throws CommandFailedException, OperationVetoException {
        NodeCollection childList;

        // With the default limit of 5, assets at levels 0 through 5 are processed and a child at
        // level 6 is dropped. That allows six levels in total.
        if (currentLevel > requestDepth) {
            return false; // Stop walking tree if requestDepth is exceeded
        }

        // A file mob is a leaf. It is recorded at the current level without a relation query, and
        // false tells the caller no children were walked.
        if (AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB.equalsIgnoreCase(asset.getMimeType())) // Is it a FILEMOB?
        {
            collector.setLevel(currentLevel);
            collector.addNode(asset);
            return false;
        }

        childList = getChildren(asset);

        if (childList != null) {
            // The depth is raised only when there are children to visit. The finally block
            // restores it even if a child walk throws, so sibling subtrees start from the correct
            // level.
            currentLevel++; // depth level increased if we need to walk children
            try {

            // Only children dispatched as abstract asset files recurse. Other relation nodes are
            // not passed to the collector.
            childList.foreach(new ResponseHandler(), new AbstractVisitorCommand<Void>() {

                public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
                    walkTree(node, collector);
                }
            });

            } finally {
                currentLevel--;
            }
        }

        // Add parent node
        collector.setLevel(currentLevel);
        // The parent is added after its whole subtree, so the collector sees descendants before
        // their ancestor. The level is set again here because recursion changed the collector's
        // level.
        collector.addNode(asset);

        return true;
    }

    /**
     * Unlike the three-argument Query, this returns every match in the folder and ignores the
     * depth settings.
     */
    public List<AbstractAssetFileNode> Query(FolderNode n, String string) throws CommandFailedException, OperationVetoException {
        return AvUtil.fastMobIDLookup(n, string);
    }

    /**
     * Starts at 0 and returns to 0 after each complete walk, so one instance can run successive
     * walks.
     */
    private int currentLevel = 0;

    private int requestDepth = 5;

}
