package com.dratetro.workgroup.abplugins.commands.delete;

import com.dratetro.workgroup.abplugins.commands.DeleteUnprotectedEssenceCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.common.Configuration;

/**
 * Helper class to delete the media of assets in chunks.
 */
class DeleteMediaAssetCmd
{
    /**
     * The chunksize to control how many mobs we send in for each delete call.
     */
    private static final int CHUNKSIZE = //
            Configuration.getInstance().getInt(
                    "com.dratetro.workgroup.abplugins.commands.delete.DeleteMediaAssetCmd.chunkSize", 40);

    /**
     * The maximum chunksize (Used only if the server has the GET_DBOBJECT_STATS command capability).
     */
    private static final int MAX_CHUNKSIZE = //
            Configuration.getInstance().getInt(
            "com.dratetro.workgroup.abplugins.commands.delete.DeleteMediaAssetCmd.maxChunkSize", 2000);

    /** Common logger. */
    private static final Logger LOG = Logger.getLogger(DeleteMediaAssetCmd.class.getName());
    /** The type of asset to delete. */
    private final AssetType type;
    /** The resolutions to consider. */
    private Collection<String> resolutions;
    /** Whether it is a preflight operation, the default is true, we need to explicitly set it for real operation. */
    private boolean preflight = true;
    /** Whether it is a administrator/override operation, the default is false. */
    private boolean overrideReservation = false;
    /** Should items with affinity be deleted? */
    private boolean useAffinty = false;
    /** If locked files are deleted or not. */
    private boolean forceDeleteLocked;

    /**
     * Passed unchanged to every chunk's command; null until it is set.
     */
    private String mobFilterExpression;

    /**
     * Constructor.
     *
     * @param type
     *            the type of asset, reported with each delete result.
     * @param resolutions
     *            the resolutions to consider, cannot be null. But it can be emtpy.
     *
     * @throws NullPointerException
     *             when resolutions is null.
     */

    public DeleteMediaAssetCmd(AssetType type, Collection<String> resolutions)
    {
        // setResolution does the null check and the copy, so later changes to the caller's
        // collection have no effect.
        setResolution(resolutions);
        this.type = type;
    }

    public boolean isOverrideReservation()
    {
        return overrideReservation;
    }

    public void setOverrideReservation(boolean overrideReservation)
    {
        this.overrideReservation = overrideReservation;
    }

    /**
     * Executes the delete list of clips supplied.
     *
     * @param responseHandler
     *            the Response Handler to use.
     * @param nodes
     *            A list of DbNodes representing the primary media. Cannot be null.
     * @param result
     *            To notify on deleted of each item.
     * @return the number of delete operations that succeeded.
     *
     * @throws NullPointerException
     *             when the nodes list is null.
     *
     */
    public Integer execute(ResponseHandler responseHandler,
            Collection<? extends DbNode> nodes,
            DeleteResultListenerSupport result)
            throws CommandFailedException, OperationVetoException
    {
        // An empty input returns 0 before any project lookup or progress event.
        if (nodes.isEmpty())
            return Integer.valueOf(0);

        String operationId = "DeleteMedia";

        // The first node's project is used for every chunk.
        ProjectNode projectNode = JXDKUtilities.getProjectNode(nodes.iterator().next());

        // Start the operation.
        responseHandler.fireOperationEvent(projectNode, operationId, nodes.size());

        int count = 0;
        int sucessfullyDeleted = 0;

        // Fixed once per execute: the larger configured size is used when the project reports the
        // object-stats capability. For example, 100 nodes with a chunk size of 40 run two chunks
        // in the loop and 20 in the final call; with 2000, all 100 go in the final call.
        final int chunkSize = getChunkSize(projectNode);
        List<DbNode> nodeList = new ArrayList<DbNode>(chunkSize);
        for (DbNode mob : nodes)
        {
            nodeList.add(mob);
            if (nodeList.size() >= chunkSize)
            {
                sucessfullyDeleted += deleteMediaRunCommand(responseHandler, projectNode, //
                                                            nodeList, result);
                // Tracks the nodes sent, for progress only; successes are summed separately.
                count += nodeList.size();
                responseHandler.fireOperationProgressEvent(projectNode, operationId, count);
                // The list is reused for the next chunk, so it is cleared only after the command
                // for this chunk has returned.
                nodeList.clear();
            }
        }

        // End the progress operation and restart it for the remaining nodes.
        responseHandler.fireOperationEvent(projectNode, operationId, false);
        responseHandler.fireOperationEvent(projectNode, operationId, true, //
                                           nodeList.size());
        // Sends the remainder. If the node count was an exact multiple of the chunk size, the list
        // is empty and no command is sent.
        sucessfullyDeleted += deleteMediaRunCommand(responseHandler, projectNode, //
                                                    nodeList, result);

        return sucessfullyDeleted;
    }

    /**
     * Return the chunksize to use in traversing the nodes during delete media.
     */
    private static int getChunkSize(ProjectNode projectNode) throws CommandFailedException
    {
        return projectNode.hasCapability(CapabilityType.GET_DBOBJECT_STATS_COMMAND_CAPABLE) ? MAX_CHUNKSIZE : CHUNKSIZE;
    }

    /**
     * Turn preflight on or off. By default, preflight is on.
     *
     * @param preflight new value for preflight. True for on, false for off.
     */
    public void setPreflight(boolean preflight)
    {
        this.preflight = preflight;
    }

    /**
     * Sets a new set of resolutions to be considered for the delete operation.
     *
     * @param resolutions
     *            the new collection of resolutions to consider.
     *
     * @throws NullPointerException
     *             when resolutions is null.
     */
    public void setResolution(Collection<String> resolutions)
    {
        if (resolutions == null)
        {
            throw new NullPointerException("resolutions");
        }
        // Stored as a read-only copy, so the caller's collection can change afterwards without
        // affecting later deletes.
        this.resolutions = Collections.unmodifiableCollection(new ArrayList<String>(resolutions));
    }

    /**
     * Execute the delete media asset command.
     *
     * @param responseHandler
     *            the Response Handler to use.
     * @param projectNode
     *            the selected project.
     * @param nodeList A list of DbNodes representing the primary media.
     * @param result
     *            The listener to notify about deleted mobs and execution status information.
     * @return the number of delete operations that succeeded (not counting the ones that failed).
     */
    private int deleteMediaRunCommand(ResponseHandler responseHandler, ProjectNode projectNode,
            List<? extends DbNode> nodeList,  DeleteResultListenerSupport result)
            throws CommandFailedException, OperationVetoException
    {
        // Empty chunks make no server call.
        if (nodeList.isEmpty())
        {
            return 0;
        }

        LOG.log(Level.FINEST, "DeleteUnprotectedEssence master clip=" + nodeList.size() + " preflight=" + preflight
                + " override=" + overrideReservation
                + " affinity=" + useAffinty);

        // A new command is built for each chunk, with the current preflight, override, format,
        // affinity, lock and filter settings.
        DeleteUnprotectedEssenceCommand cmd = DeleteUnprotectedEssenceCommand.create(nodeList);
        cmd.setAdministratorOverride(overrideReservation);
        cmd.setPreflight(preflight);
        cmd.setFormats(resolutions);
        cmd.setUseAffinity(useAffinty);
        cmd.setForceDeleteLocked(forceDeleteLocked);
        cmd.setMobFilterExpression(getMobFilterExpression());
        List<DeleteUnprotectedEssenceCommand.DeleteResult> results = //
            cmd.executeDeleteUnprotectedEssence(responseHandler, projectNode);
        int itemsDeleted = 0;

        for (DeleteUnprotectedEssenceCommand.DeleteResult element : results)
        {
            int ecode = element.getErrorCode();
            DbNode filemob = element.getFileMob();
            // The listener hears about every file mob, failed ones included. Only error code 0
            // counts toward the returned total.
            result.fireDeleteMediaResult(type, filemob, ecode);
            if (0 == ecode) itemsDeleted++;
        }

        return itemsDeleted;
    }

    public boolean isUseAffinty()
    {
        return useAffinty;
    }

    public void setUseAffinty(boolean useAffinty)
    {
        this.useAffinty = useAffinty;
    }

    public boolean isForceDeleteLocked()
    {
        return forceDeleteLocked;
    }

    public void setForceDeleteLocked(boolean forceDeleteLocked)
    {
        this.forceDeleteLocked = forceDeleteLocked;
    }

    public String getMobFilterExpression()
    {
        return mobFilterExpression;
    }

    public void setMobFilterExpression(String mobFilterExpression)
    {
        this.mobFilterExpression = mobFilterExpression;
    }
}
