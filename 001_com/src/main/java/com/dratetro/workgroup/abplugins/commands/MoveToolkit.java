/*
 * Moves a set of nodes into a destination folder one node at a time, using move commands built
 * from a MoveParam by the createParam overloads. moveSelection drives the process: prepareMove
 * filters the DbNodes on the referenced-asset flag and sorts all nodes by mime type, moveNode runs
 * one command per node and records what each move deleted and created, and moveEnded clears that
 * record. The record lives in instance fields shared across moveNode calls, so one MoveToolkit
 * serves one selection and moveEnded must follow its last move. After the loop, the children of
 * the source and destination folders are refreshed.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.MoveSkipExistingPolicy;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ListBuilder;

public class MoveToolkit  { 
    
    /**
     * One-key list used both to load the referenced-asset property before filtering and as the
     * keys the filter declares it reads.
     */
    private static final Collection<PropertyKey> REFERENCED_ASSETS_FILTER_KEY = Collections.singletonList(AvPropertyKeys.REFERENCED_ASSET);
    /**
     * Nodes deleted by earlier moves in the current selection; moveNode skips any node found here
     * until moveEnded clears it.
     */
    private final List<Node> removedNodes = new ArrayList<Node>();
    /**
     * Names, not nodes, of mobs created by earlier moves; each later node's name is matched
     * against them.
     */
    private final List<String> mobsCreated = new ArrayList<String>();
    
    public static MoveParam createParam(FolderNode parent) {
        return AvMoveCommand.create(parent);
    }
    
    /**
     * Each overload builds a fresh AvMoveCommand for the destination; the overloads that set a
     * single policy leave the other one unset here.
     */
    public static MoveParam createParam(FolderNode parent, OverrideReservedPolicy reservationPolicy) {
        AvMoveCommand cmd = AvMoveCommand.create(parent);
        cmd.setOverrideReservedPolicy(reservationPolicy);
        return cmd;
    }
    
    public static MoveParam createParam(FolderNode parent, MoveSkipExistingPolicy moveSkipPolicy) {
        AvMoveCommand cmd = AvMoveCommand.create(parent);
        cmd.setMoveSkipExistingPolicy(moveSkipPolicy);
        return cmd;
    }
    
    /**
     * Unlike the other overloads, this one rejects null policies before any command is created.
     */
    public static MoveParam createParam(FolderNode parent, OverrideReservedPolicy reservationPolicy, MoveSkipExistingPolicy moveSkipPolicy) {
        if(reservationPolicy==null)
            throw new NullPointerException("reservationPolicy");
        if(moveSkipPolicy==null)
            throw new NullPointerException("moveSkipPolicy");
        AvMoveCommand cmd = AvMoveCommand.create(parent);
        cmd.setOverrideReservedPolicy(reservationPolicy);
        cmd.setMoveSkipExistingPolicy(moveSkipPolicy);
        return cmd;
    }
    
    public static <T extends Node> MoveResult moveSelection(Set<T> selection, MoveParam param, ResponseHandler handler) throws CommandFailedException, OperationVetoException {
        FolderNode destinationFolder = param.getNewParent();
        // Captured before moving, because a moved node's parent changes; these folders are
        // refreshed afterwards.
        Collection<Node> sourceFolders = MoveToolkit.getSourceFolders(selection);
        //construct MoveToolkit
        MoveToolkit mt = new MoveToolkit();
        //create result objects
        Collection<Node> created;
        Collection<Node> deleted;
        try {
            //Sort and prepare selection
            Collection<T> sortedList = mt.prepareMove(selection);
            //initialize results
            created = new ArrayList<Node>();
            deleted = new ArrayList<Node>();
            //iterate sorted list
            for(Node node : sortedList) {
                // Writes each node's mime type to standard output before the node is moved.
                System.out.println(MimeTypeAttribute.getInstance().get(node));
                try {
                    // A veto of one node is swallowed so the rest of the sorted list is still
                    // moved; that node adds nothing to the result.
                    MoveResult result = mt.moveNode(node, param, handler);
                    // moveNode substitutes an empty result for null, so this holds; it is checked
                    // only when assertions are enabled.
                    assert (result!=null) : "Result must be non null"; //never happen but will see easyer errors;
                    created.addAll(new ArrayList<Node>(result.getCreatedMobs()));
                    deleted.addAll(new ArrayList<Node>(result.getDeletedMobs()));
                } catch (SingleOperationVetoException ex) {
                    //ignore single operation veto since we want to finish moving even if some masterclips failed
                    //if bulk operations is implemented you must handle this.
                }
            }
            //refresh results
            for(Node parent : sourceFolders) {
                // Refreshes each distinct source folder once; see getSourceFolders.
                parent.children().update();
            }
            destinationFolder.children().update();
        } finally {
            // Clears the tracking lists even when a move throws.
            mt.moveEnded(); //this ends move for entire selection (should be in finally block)
        }
        // The constructor takes deleted first and created second, the same order moveNode uses for
        // its empty result.
        return new MoveResult(deleted, created);
    }
    
    public static <T extends Node> Collection<Node> getSourceFolders(Collection<T> nodeList) throws CommandFailedException {
        // A set collapses shared parents: three clips from one bin yield a single folder to
        // refresh.
        Set<Node> parents = new HashSet<Node>();
        for(Node node : nodeList) {
            parents.add(node.getParent());
        }
        return parents;
    }
    
    public <T extends Node> Collection<T> prepareMove(Set<T> nodes) throws CommandFailedException {       
        Collection<DbNode> dbNodes = new ArrayList<DbNode>(nodes.size());
        Collection<Node> nonDbNodes = new ArrayList<Node>();
        // Only DbNodes go through the referenced-asset filter; other nodes are appended unfiltered
        // before sorting.
        for(T node : nodes) {
            if(node instanceof DbNode) {
                dbNodes.add((DbNode)node);
            } else {
                nonDbNodes.add(node);
            }
        }
        NodeListNodeCollection nodeCollection = new NodeListNodeCollection(dbNodes);
        // The filter accepts a node only when its referenced-asset flag is false or absent (the
        // default is false); resolve fetches that key first.
        nodeCollection.resolve(REFERENCED_ASSETS_FILTER_KEY).select(new NodeFilter() {
            public boolean accept(Node node) throws CommandFailedException {
                return !node.properties().getBoolean(AvPropertyKeys.REFERENCED_ASSET, false);
            }
            public Collection<PropertyKey> getKeys() {
                return REFERENCED_ASSETS_FILTER_KEY;
            }
        });
        List<Node> collection = new ArrayList<Node>(Algorithms.toCollection(nodeCollection));
        collection.addAll(nonDbNodes);
        MoveCommandComparator comparator = new MoveCommandComparator();
        Collections.sort(collection, comparator);
        // Returns an unmodifiable view of the sorted list, cast unchecked to the caller's element
        // type.
        return (Collection<T>) Collections.unmodifiableCollection(collection);
    }
    
    public MoveResult moveNode(final Node node, final MoveParam param, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
        MoveResult result = null;
        // Skipped if an earlier move in this selection already deleted this node or created a mob
        // with its name.
        if(removedNodes.contains(node) || mobsCreated.contains(node.getName())) {            
            //already handled in this move; an empty result is returned
        } else {
            AvMoveCommand cmd = param.createCommand();
            cmd.execute(responseHandler, node);            
            if(cmd.getResult()!=null) {
                // Recorded so that later nodes already handled by this move are skipped.
                removedNodes.addAll(cmd.getResult().getDeletedMobs());
                for(Node addedNode : cmd.getResult().getCreatedMobs()) {
                    mobsCreated.add(addedNode.getName());
                }
            }
            result = cmd.getResult();
        }
        // Skipped nodes and commands that give no result both yield an empty result, so callers
        // never receive null.
        if(result==null) {
            result = new MoveResult(Collections.<Node>emptyList(), Collections.<Node>emptyList());
        }
        return result;
    }
    
    public void moveEnded() {
        removedNodes.clear();
        mobsCreated.clear();
    }       
    
    private static final class MoveCommandComparator implements Comparator<Node> {
        
        /**
         * A type's position in this list sets the move order; compare reverses it, so sequences
         * (the last entry) move first and master clips last.
         */
        private static final List<String> SORT_ORDER = new ListBuilder<String>().
                add(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP).
                add(AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT).
        		add(AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT).
        		add(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT).
                add(AvConstants.AB_PROPERTY_MIME_TYPE_GROUP).
                add(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP).
                add(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP).
                add(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP).
                add(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE).
                create();
        
        public int compare(Node o1, Node o2) {
            if(o1==o2) {
                return 0;
            } else {
                try {
                    String mimeType1 = o1.properties().getString(PropertyKey.MIMETYPE_FORWARD);
                    String mimeType2 = o2.properties().getString(PropertyKey.MIMETYPE_FORWARD);
                    int idx1 = SORT_ORDER.indexOf(mimeType1);
                    int idx2 = SORT_ORDER.indexOf(mimeType2);
                    // Descending by index: a sequence (8) against a master clip (0) gives -1, so
                    // the sequence sorts first. A mime type not in the list has index -1 and sorts
                    // after master clips.
                    return idx1<idx2?1:idx1==idx2?0:-1;
                } catch (CommandFailedException cfe) {
                    // A node whose mime type can't be read compares as equal, so the sort
                    // continues instead of failing.
                    Logger.getLogger(MoveCommandComparator.class.getName()).log(Level.SEVERE, "Comparasion failed", cfe);
                    return 0;
                }
            }
        }        
    }

}
