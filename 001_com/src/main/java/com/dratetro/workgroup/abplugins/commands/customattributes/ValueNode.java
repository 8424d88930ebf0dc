package com.dratetro.workgroup.abplugins.commands.customattributes;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.AbstractChildren;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeIterator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.common.Log;

/**
 * The ValueNode class represents an option value in a tree of values and provides the ability to set a description
 * with additional information about the option.
 */
public class ValueNode extends VirtualNode {

    /**
     * Children list class used by ValueNode
     */
    private static class ValueChildren extends AbstractChildren {

        /**
         * Kept only in memory, so add allows duplicates and remove drops just the first equal
         * entry.
         */
        private Collection<Node> collection = new ArrayList<Node>();
        
        public ValueChildren() {} 
        
        @Deprecated
        public NodeIterator getIterator() {
            // Iteration is available only through foreach; any caller still using this iterator
            // gets an exception.
            throw new UnsupportedOperationException();
        }
        public <T> GeneratorResult<T> foreach( ResponseHandler responseHandler, Command<T> command )
            throws CommandFailedException, OperationVetoException {
            GeneratorResult<T> result;
            // Iteration runs while holding this instance's lock, as returned by getLock.
            synchronized(getLock()) {
                result = Algorithms.foreach( collection.iterator(), responseHandler, command );
            }
            return result;
        }

        @Override
        protected Object getLock() {
            return this;
        }
        /**
         * The children exist only in memory, so there is nothing to reload.
         */
        protected void updateImpl() throws CommandFailedException {
            // Do nothing
        }
        protected boolean updateIfNeededImpl() throws CommandFailedException {
            return false;
        }    
        @Override
        public boolean isCached() {
            return false;
        }
        @Override
        public void add( Node node ) throws CommandFailedException {
            collection.add( node);
        }
        @Override
        public void remove( Node node ) throws CommandFailedException {
            collection.remove( node);
        }
        @Override
        public void flush() {
            collection.clear();
        }
        @Override
        public int size() throws CommandFailedException {
            return collection.size();
        }
        /**
         * Property keys are ignored because the children carry no database properties to fetch.
         */
        @Override 
        public Children resolve( Collection<PropertyKey> keys ) {
            return this;
        }
        /**
         * The block size is ignored too; the same in-memory list is returned.
         */
        @Override 
        public Children resolve( Collection<PropertyKey> keys, int blockSize ) {
            return this;
        }
        @Override 
        public NodeCollection direct() {
            return this;
        }
        @Override
        public void initFromDbNodes( List<? extends DbNode> dbNodes ) throws CommandFailedException {
            // Do nothing
        }

    }
    
    private final String name;
    private ValueChildren children = new ValueChildren();
    private String description;
    private boolean isDefaultValue;
    /**
     * Only meaningful on the root; every node in the tree, the root included, adds one here when
     * it is constructed.
     */
    private int childCount;
    /**
     * Set only on the root, and weakly held, so the default node can be garbage collected and this
     * then yields null.
     */
    private Reference<ValueNode> defaultNodeRef;
    
    /**
     * Default constructor to create an empty node as the root node.
     */
    public ValueNode() {
        // The root has no parent, an empty name and is never the default value.
        this( null, "", true, false );
    }
    
    /**
     * Create a ValueNode with the given parent node and name
     * and an indication of whether this is the default value.
     * @param parent The node to use as the parent
     * @param name The name of this node
     * @param isDefaultValue indicates if this is the default config value
     */
    public ValueNode(ValueNode parent, String name, boolean isDefaultValue) {
        this(parent, name, false, isDefaultValue);
        // The child starts with a copy of its parent's description; later changes to the parent's
        // description do not reach it. The parent must not be null here.
        description = parent.getDescription();
    }
    
    /**
     * This is the common constructor for all the various ways to create a ValueNode
     * It is private in order to hide the isRoot parameter since the intent is that there
     * will always be only one ValueNode with a null parent and that would be created by
     * the public no-arg constructor.
     * @param parent The node to use as the parent node
     * @param aName The name for this node
     * @param isRoot Is the this the root node?
     * @param defaultValue Is this the default values
     */
    private ValueNode(ValueNode parent, String aName, boolean isRoot, boolean defaultValue) {
        super(parent);
        name = aName;
        isDefaultValue = defaultValue;
        // Registers this node on the root; if several default nodes are created, the last one
        // wins.
        if (isDefaultValue) {
            getRootNode().defaultNodeRef = new WeakReference<ValueNode>( this );
        }
        
        // Runs for the root too, because getRootNode returns the node itself when there is no
        // parent.
        incrementChildCount();
    }
    
    
    /**
     * Increment the root node's childCount for every node that is created in the tree.
     */
    private void incrementChildCount() {
        getRootNode().childCount++;
    }
    
    /**
     * Get the ValueNode that is the root or top node of this node tree.
     * @return The root or top node of this ValueNode tree
     */
    private ValueNode getRootNode() {
        // Walks up the parent chain to the topmost node.
        Node node = this;
        Node parent = getParent();
        while ( parent != null ) {
            try {
                node = parent;
                parent = parent.getParent();
            } catch ( CommandFailedException e ) {
                Log.write( e );
            }
        }
        
        // Assumes every ancestor is a ValueNode; otherwise the cast throws ClassCastException.
        return (ValueNode) node;
    }

    /**
     * Get the total number of ValueNode's in this tree. Do not
     * include the root node in the count but count all the 
     * other nodes.
     * @return The number of ValueNode's in the tree
     */
    public int getTotalChildCount() {
        // Subtracts the root itself, e.g. a root with three value nodes has childCount 4 and
        // returns 3. Nodes are counted when created, never decremented.
        return getRootNode().childCount - 1;
    }
    
    @Override
    public Children children() {
        return children;
    }

    
    /**
     * Get the name of this node
     * @return The name of this node
     * @throws CommandFailedException if there is a problem.
     */
    public String getName() throws CommandFailedException {
        return name;
    }

    /**
     * Get the display name of this node
     * @return The display name of this node
     * @throws CommandFailedException
     */
    public String getDisplayName() throws CommandFailedException {
        return getName();
    }
    
    /**
     * Set the description for this value
     * @param description Description for this option
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * Retrieve the description for this value
     * @return Description for this option
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Get a flag indicating whether or not this node value is the default
     * @return True if this node holds the default value
     */
    public boolean isDefaultValue() {
        return isDefaultValue;
    }
    
    /**
     * Get the default node
     * @return The default child, if one exists
     */
    public ValueNode getDefaultNode() {
        // Only the root holds the reference, so on any other node this always returns null. On the
        // root it is null when no default node was created or it has been collected.
        return (defaultNodeRef != null) ? defaultNodeRef.get() : null;
    }
    

    @Override
    public String toString() {
        String path = null;
        try {
            path = getPath();
        } catch ( CommandFailedException e ) {
            // A failure to build the path is not expected, so it is turned into an AssertionError
            // rather than declared.
            throw new AssertionError( e );
        }
        // Strips a single leading slash, e.g. "/a/b" becomes "a/b".
        if ( path.startsWith( "/" ) ) {
            return path.substring( 1 );
        } else {
            return path;
        }
    }

}
