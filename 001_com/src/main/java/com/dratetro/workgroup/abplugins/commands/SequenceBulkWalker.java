package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Implements iterative walking of the mob tree from a sequence node to access all the sequence children at once.
 *
 */
public class SequenceBulkWalker {

    // The logger object
    private static final Logger LOG = Logger.getLogger(SequenceBulkWalker.class.getName());

    /**
     * Set by getMasters from the first top-level node and read by walk and getMasterMobsInfoBulk.
     * It must be set before walk runs, and it is replaced on every getMasters call.
     */
    ProjectNode projectNode = null;

    /**
     * Properties that is returned for each node in walk method. Default property is mime type.
     */
    protected PropertyList propertyList = new PropertyList();

    /** Constructor that inits the instance fields with default values */
    public SequenceBulkWalker() {
        propertyList.put(PropertyKey.MIMETYPE_FORWARD, "");
        propertyList.put(PropertyKey.DISPLAY_NAME_FORWARD, "");
    }

    /**
     * Returns the list of properties of the targetMob nodes that is returned for each node in the walk method.
     * @return The list of properties to be returned for each node.
     */
    public synchronized PropertyList getPropertyList() {
        return propertyList;
    }

    /** Sets the properties that will be returned in walk method for each target node */
    public synchronized void setPropertyList( PropertyList list ) {
        // Keeps the caller's list itself and adds the mime type key to it, because acceptResult
        // reads each target node's mime type.
        this.propertyList = list;
        this.propertyList.put(PropertyKey.MIMETYPE_FORWARD, "");
    }

    /**
     * Main method to walk down a composition mob hierarchy.
     * @param responseHandler The response handler to be passed down to the executed commands.
     * @param topLevelNodeList A list of top level abstract mob dbNode. Must be non null
     * @param resultMap A result object that collects the master mob nodes.
     */
    public void getMasters(ResponseHandler responseHandler, List<Node> topLevelNodeList, SequenceBulkWalkerResultGet resultMap) throws CommandFailedException, OperationVetoException {
        // Null throws. An empty list returns without running any command and leaves projectNode as
        // it was. Every element must be a DbNode, or the cast below throws ClassCastException.
        if (topLevelNodeList == null) {
            throw new CommandFailedException("The top level node or result must not be null or empty");
        } else if (!topLevelNodeList.isEmpty()) {
            //Select project node from the first node in the list
            projectNode = JXDKUtilities.getProjectNode(topLevelNodeList.get(0));
            //Create MasterMobInfoGet object from the composition mob nodes
            ArrayList<MasterMobInfoGet> mmobInfoGetList = new ArrayList<MasterMobInfoGet>();
            Iterator iter = topLevelNodeList.iterator();
            while (iter.hasNext()) {
                DbNode element = (DbNode) iter.next();
                mmobInfoGetList.add(new MasterMobInfoGet(projectNode, element.getName()));
            }
            walk(responseHandler, mmobInfoGetList, resultMap);
        }
    }

    /**
     * Recursive method that walks down the mob hierarchy tree and collect the result in the result object.
     * @param responseHandler The response handler to be passed down to the executed commands.
     * @param mmobInfoGetList A list of MasterMobInfoGet for the command. Must be non null and not empty
     * @param resultMap A result object that collects the master mob nodes.
     */
    protected void walk(ResponseHandler responseHandler, ArrayList<MasterMobInfoGet> mmobInfoGetList, SequenceBulkWalkerResultGet resultMap) throws CommandFailedException, OperationVetoException {
        // Goes down one level per recursion, with one bulk command per level, so recursion depth
        // equals nesting depth. Accepted nodes end their branch, and all others are expanded into
        // their forward dependencies.
        Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> masterMobInfos = getMasterMobsInfoBulk(responseHandler, mmobInfoGetList);

        ArrayList<MasterMobInfoGet> childrenGetList = new ArrayList<MasterMobInfoGet>();
        //Loop through masterMobInfos to collect all the children
        Iterator<Map.Entry<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet>> iter = masterMobInfos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> et = iter.next();
            MasterMobInfoBulkResultGet.MasterMobInfoResultGet mmobInfo = et.getValue();
            DbNode targetNode = mmobInfo.getTargetNode();
            // skips entries without target node; adds node to resultMap if node is accepted. Returns true if accepted
            if (targetNode == null || resultMap.acceptResult(et.getKey(), targetNode, et.getValue())) {
                continue;
            } else {
                // Collect children MasterMobInfoGet from the current MasterMobInfoBulkResultGet node and
                // prepare for the next recursive method call.
                List<String> children = mmobInfo.getAbstractForwardDependencyMobs();
                Iterator<String> iterator = children.iterator();
                while (iterator.hasNext()) {
                    String element = iterator.next();
                    childrenGetList.add(new MasterMobInfoGet(projectNode, element));
                }
            }
        }

        // Recursion stops at the first level that adds no children, so walk never sends an empty
        // request.
        if (childrenGetList.size() > 0) {
            walk(responseHandler, childrenGetList, resultMap);
        }
    }

    /**
     * Flatten the result from GetMasterMobInfoBulkCommand.
     * @param handler ResponseHandler object
     * @param mmobInfoGetList List of MasterMobInfoGet objects
     * @return A map containing ID:MasterMobInfo entries
     * @throws CommandFailedException Thrown in case of an error when performing command.
     * @throws OperationVetoException Thrown when a set listener veto an operation.
     */
    protected Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> getMasterMobsInfoBulk(ResponseHandler handler, ArrayList<MasterMobInfoGet> mmobInfoGetList) throws CommandFailedException, OperationVetoException {

        LOG.fine("SequenceBulkWalker::getMasterMobsInfoBulk(" + mmobInfoGetList.size() + ")");

        GetMasterMobInfoBulkCommand cmd = GetMasterMobInfoBulkCommand.create( mmobInfoGetList );
        cmd.setTargetNodeProperties( propertyList );
        // Dependencies are needed because walk expands nodes through
        // getAbstractForwardDependencyMobs().
        cmd.setDoGetDependencies(true);

        LOG.fine("Calling GetMasterMobInfoBulkCommand with mmobInfoGetList=" + mmobInfoGetList.size());

        return cmd.executeGetMasterMobInfoBulk(handler, projectNode).getMasterMobInfos();

    }

    /**
     * Get a list of file mobs that the master mobs in masterInfoMap use.
     * @param responseHandler The response handler to be passed down to the executed commands.
     * @param projectNode The project node
     * @param masterInfoMap A Map containing ID:MasterMobInfo entries of masters to be processed
     * @return A list of the file mob entries used by the masters
     * @throws CommandFailedException Thrown in case of an error when performing command.
     * @throws OperationVetoException Thrown when a set listener veto an operation.
     */
    public List<MasterMobUsage.FileMobEntry> getFiles(ResponseHandler responseHandler, ProjectNode projectNode, Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> masterInfoMap) throws CommandFailedException, OperationVetoException {
        // Null throws. An empty map returns an immutable empty list without running a command.
        if (masterInfoMap == null) {
            throw new CommandFailedException("The masterMap must not be null or empty");
        } else if (masterInfoMap.isEmpty()) {
            return Collections.emptyList();
        }

        //Get a list of target nodes from the masterMap
        ArrayList<DbNode> mobList = new ArrayList<DbNode>(masterInfoMap.size());
        Collection<MasterMobInfoBulkResultGet.MasterMobInfoResultGet> masterList = masterInfoMap.values();
        Iterator<MasterMobInfoBulkResultGet.MasterMobInfoResultGet> iter = masterList.iterator();
        while (iter.hasNext()) {
            // Entries stored by acceptResult during a walk always have a target node, since walk
            // skips those without one.
            mobList.add(iter.next().getTargetNode());
        }

        GetMasterMobUsageCommand cmd = GetMasterMobUsageCommand.create(mobList);
        MasterMobUsage result = cmd.executeGetMasterMobUsage( responseHandler, projectNode );
        return result.getFileMobEntryList();
    }

    /**
     * Object that collects the result of the walk; may be extended by the user of the class.
     */
    public static class SequenceBulkWalkerResultGet {

        //The result map that holds the accepted result
        protected Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> resultMap = new HashMap<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet>();
        //Aux map holding rendered effect mobs
        protected Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> renderedEffectResultMap = new HashMap<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet>();

        /**
         * Accept a node and add it to the matching result map if accepted.
         * @param id
         * @param targetNode
         * @param info
         * @return true if accepted
         */
        public boolean acceptResult( String id, DbNode targetNode, MasterMobInfoBulkResultGet.MasterMobInfoResultGet info) throws CommandFailedException {
            // A missing mime type reads as "". No map matches it, so the node is rejected and walk
            // descends into it.
            String mimeType = targetNode.properties().getString(PropertyKey.MIMETYPE_FORWARD, "");
            Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> map = getResultMap(mimeType);
            if (map == null) {
                return false;
            }
            // A repeated id replaces the earlier entry.
            map.put(id, info);
            return true;
        }

        /**
         * Return result map based on mimeType.
         * <b>Note: all mime types are not listed, just those that are used.</b>
         * @param mimeType
         * @return result map or null
         */
        public Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> getResultMap(String mimeType) {
            // mimeType must be non-null. Only rendered effects and masterclips are accepted, each
            // into its own map. Subclasses can override this to accept more types.
            if (mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT)) {
                return renderedEffectResultMap;
            } else if (mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP)) {
                return resultMap;
            }
            return null;
        }
    }

}
