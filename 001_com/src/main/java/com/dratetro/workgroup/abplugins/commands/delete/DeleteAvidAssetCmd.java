/*
 * Deletes asset nodes, each paired with its AssetType, by passing them in chunks to one
 * DeleteMasterMobCommand and reporting each node's outcome to a DeleteResultListenerSupport.
 * execute splits the input into chunks whose size depends on a capability of the project owning
 * the first node, and deleteMobRunCommand runs one chunk between a start and an end operation
 * event. The reservation and referenced-asset flags are applied to every chunk, so they must be
 * set before execute is called.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import com.dratetro.workgroup.abplugins.commands.DeleteMasterMobCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import net.lorrerel.common.Pair;

/**
 * Execute the DeleteMasterMobCommand in chunks and report the results to the given DeleteResultListenerSupport.
 */
class DeleteAvidAssetCmd {

    private static final Logger LOG = Logger.getLogger( DeleteAvidAssetCmd.class.getName() );
    /**
     * Chunk size used when the project lacks the stats capability; read once from configuration at
     * class load, default 40.
     */
    private static final int CHUNKSIZE = Configuration.getInstance().getInt( "com.dratetro.workgroup.abplugins.commands.delete.DeleteAvidAssetCmd.chunkSize", 40 );
    /**
     * Chunk size used when the project has the stats capability, default 2000.
     */
    private static final int MAX_CHUNKSIZE = Configuration.getInstance().getInt( "com.dratetro.workgroup.abplugins.commands.delete.DeleteAvidAssetCmd.maxChunkSize", 2000 );
    private boolean overrideReservation = false;
    private boolean includeReferencedAssets = false;

    public DeleteAvidAssetCmd() {}

    public void setOverrideReservation( boolean overrideReservation ) {
        this.overrideReservation = overrideReservation;
    }

    public boolean isOverrideReservation() {
        return overrideReservation;
    }

    public void setIncludeReferencedAssets( boolean includeReferencedAssets ) {
        this.includeReferencedAssets = includeReferencedAssets;
    }

    public boolean getIncludeReferencedAssets() {
        return includeReferencedAssets;
    }

    public Void execute( ResponseHandler responseHandler, List<Pair<DbNode, AssetType>> nodes, DeleteResultListenerSupport result )
            throws CommandFailedException, OperationVetoException {
        // An empty list returns at once, which also keeps the first-element lookup below from
        // failing.
        if ( nodes.isEmpty() ) {
            return null;
        }
        // The project is taken from the first node only and used for every chunk, so all nodes are
        // expected to be in the same project.
        ProjectNode projectNode = JXDKUtilities.getProjectNode( nodes.iterator().next().getFirst() );
        int chunkSize = getChunkSize( projectNode );
        // One command object is reused across chunks; its mob list and flags are set again before
        // each run.
        DeleteMasterMobCommand cmd = DeleteMasterMobCommand.create();
        List<Pair<DbNode, AssetType>> nodeList = new ArrayList<Pair<DbNode, AssetType>>( chunkSize );

        for ( Pair<DbNode, AssetType> mob : nodes ) {
            nodeList.add( mob );
            // For example, 100 nodes with a chunk size of 40 run as chunks of 40 and 40 here, and
            // the last 20 run after the loop.
            if ( nodeList.size() >= chunkSize ) {
                deleteMobRunCommand( cmd, responseHandler, projectNode, nodeList, result );
                // Clearing is fine because deleteMobRunCommand copies the nodes into its own lists
                // before it returns.
                nodeList.clear();
            }
        }
        if ( !nodeList.isEmpty() ) {
            deleteMobRunCommand( cmd, responseHandler, projectNode, nodeList, result );
        }
        return null;
    }

    private static int getChunkSize( ProjectNode projectNode ) throws CommandFailedException {
        return projectNode.hasCapability( CapabilityType.GET_DBOBJECT_STATS_COMMAND_CAPABLE ) ? MAX_CHUNKSIZE : CHUNKSIZE;
    }

    private void deleteMobRunCommand( DeleteMasterMobCommand cmd, ResponseHandler responseHandler, Node projectNode, List<Pair<DbNode, AssetType>> nodes,
            DeleteResultListenerSupport result ) throws CommandFailedException, OperationVetoException {
        // fire event
        responseHandler.fireOperationEvent( projectNode, "Delete", nodes.size() );
        // The finally block makes sure the closing event is fired even when the command throws.
        try {

        // Debug message
        LOG.log( Level.FINE, "Start delete metadata size=" + nodes.size() );

        // Collect the nodes and their asset types for the DeleteMasterMobCommand.
        List<DbNode> nodelist = new ArrayList<DbNode>( nodes.size() );
        // Maps each node back to its type so the command's results, which carry only nodes, can be
        // reported with their type; a node listed twice keeps the last type.
        Map<DbNode, AssetType> typemap = new HashMap<DbNode, AssetType>( nodes.size() );

        for ( Pair<DbNode, AssetType> mob : nodes ) {
            DbNode dbNode = mob.getFirst();
            nodelist.add( dbNode );
            typemap.put( dbNode, mob.getSecond() );
        }

        // Execute the command.
        cmd.setMasterMobs( nodelist );
        cmd.setAdminOveride( overrideReservation );
        cmd.setIncludeReferencedAssets( includeReferencedAssets );
        Map<Integer, List<DbNode>> notDeletedNodes = cmd.executeDeleteMasterMobWithErrors( responseHandler, projectNode );

        // Calculate the list of deleted nodes.
        List<DbNode> deleted = new ArrayList<DbNode>( nodelist );
        for ( List<DbNode> list : notDeletedNodes.values() ) {
            deleted.removeAll( list );
        }

        // Report the deleted nodes.
        for ( DbNode dbNode : deleted ) {
            // Error code 0 marks a node as deleted.
            result.fireDeleteResult( typemap.get( dbNode ), dbNode, 0 );
        }

        // Report the non-deleted nodes with their error codes.
        for ( Integer errorCode : notDeletedNodes.keySet() ) {
            for ( DbNode dbNode : notDeletedNodes.get( errorCode ) ) {
                result.fireDeleteResult( typemap.get( dbNode ), dbNode, errorCode );
            }
        }

        } finally {
        // fire event
        responseHandler.fireOperationEvent( projectNode, "Delete", false );
        }
    }

}
