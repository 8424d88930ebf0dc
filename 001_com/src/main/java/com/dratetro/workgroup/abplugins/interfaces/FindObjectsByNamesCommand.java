package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.CompositeNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.FindObjectsByNameResponse;
import net.lorrerel.common.ToStringHelper;

/**
 * FindObjectsByNamesCommand command is used to find the objects satisfying the logical OR of
 * the given names on the target db.
 *
 */
public class FindObjectsByNamesCommand extends AbstractCommand<FindObjectsByNamesCommand.FindObjectsByNamesNodeCollection> {
    public static final String LINK = "link";
    public static final String FILE = "file";
    public static final String SYSTEM = "system";
    public static final String LINKTARGET = "linkTarget";
    public static final String ABSTRACTASSET = "absAsset";

    /**
     * Factory method for creating an instance of this class.
     *
     * @return an instance of FindObjectsByNamesCommand
     */
    @SuppressWarnings("unchecked")
    public static FindObjectsByNamesCommand create() {
        return CommandFactory.getInstance().createParam(FindObjectsByNamesCommand.class);
    }

    /**
     * This constructor is protected, and can only be accessed by the command factory.
     */
    protected FindObjectsByNamesCommand() {}

    /**
     * Null until setName or setNames is called; the visitor requires it. The exclusion set may
     * stay null and is then passed on to the request as null.
     */
    private Collection<String> names;
    private Set<String> exclusionSet;

    /**
     * Set the name of the database object to search for.
     *
     * @param name The database object name.
     * @exception NullPointerException name is null
     */
    public void setName(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        // Replaces any names set earlier with a one-element immutable list.
        this.names = Collections.singletonList(name);
    }

    /**
     * Get the name of the database object.
     * @return the database object name
     */
    public String getName() {
        // After setNames this returns only the first name. An empty collection makes next() throw
        // NoSuchElementException.
        return (names != null) ? names.iterator().next() : null;
    }

    /**
     * Set the names of the database object to search for.
     *
     * @param names The database object names.
     * @exception NullPointerException names is null
     */
    public void setNames(Collection<String> names) {
        if (names == null) {
            throw new NullPointerException("names");
        }
        // The collection is kept by reference, so changes the caller makes before execution are
        // seen. Its iteration order sets the order of the results.
        this.names = names;
    }

    /**
     * Get the names of the database object.
     * @return the database object names
     */
    public Collection<String> getNames() {
        return this.names;
    }

    /**
     * Set a collection of strings to exclude while searching
     * names for the given search string.
     *
     * @param exclusionList The collection of names to exclude.
     * @exception NullPointerException exclusionList is null
     */
    public void setExclusionSet(Collection<String> exclusionList) {
        if (exclusionList == null) {
            throw new NullPointerException("exclusionList");
        }
        // Copied into a HashSet, so duplicates collapse and later changes to the argument have no
        // effect here.
        this.exclusionSet = new HashSet<String>(exclusionList);
    }

    /**
     * Get the excluded names collection
     *
     * @return collection of excluded names
     */
    public Collection<String> getExclusionSet() {
        // Only valid after setExclusionSet. With no set, wrapping null throws
        // NullPointerException.
        return Collections.unmodifiableSet(exclusionSet);
    }

    /**
     * This method executes this command.
     *
     * @exception CommandFailedException
     * @exception OperationVetoException
     * @param node Node
     * @param responseHandler ResponseHandler
     * @return collection of the found nodes, one entry per name
     */
    public FindObjectsByNamesCommand.FindObjectsByNamesNodeCollection executeFindObjectsByName(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
        return execute(responseHandler, node);
    }

    protected AbstractVisitorCommand<FindObjectsByNamesNodeCollection> internalCommand() {
        return new AbstractVisitorCommand<FindObjectsByNamesCommand.FindObjectsByNamesNodeCollection>() {
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                // The assertion only runs with assertions enabled; otherwise null names fail with
                // NullPointerException on the next line.
                assert names != null : "No names specified";
                // An empty name list gives an empty result with no invisible nodes, and no request
                // is sent.
                if (names.isEmpty()) {
                    setResult(new FindObjectsByNamesNodeCollection(false, Collections.<NodeCollection>emptyList()));
                } else {
                    final FindObjectsByNameResponse resp = getNodeAccessor().requests(node).
                            findObjectsByName().names(names).exclusionSet(exclusionSet).execute();
                    // One entry per name in iteration order. A name listed twice yields the same
                    // lookup twice.
                    List<NodeCollection> result = new ArrayList<NodeCollection>(names.size());
                    for (String name: names) {
                        result.add(resp.nodes(name));
                    }
                    setResult(new FindObjectsByNamesNodeCollection(resp.invisible(), result));
                }
            }
        };
    }

    public FindObjectsByNamesCommand clone() {
        FindObjectsByNamesCommand param = (FindObjectsByNamesCommand)super.clone();
        if (names != null) {
            // The clone gets its own copy of the names, so a caller changing the original
            // collection does not affect it.
            param.names = new ArrayList<String>(this.names);
        }
        return param;
    }

    public String toString() {
        return new ToStringHelper(this)
                .append("names", names)
                .toString();
    }


    /**
     * This is an inner class, so each result holds a reference to the command that built it. The
     * private constructor means only the visitor creates one.
     */
    public class FindObjectsByNamesNodeCollection extends CompositeNodeCollection {

        private final boolean containsInvisibleNodes;

        private FindObjectsByNamesNodeCollection(boolean containsInvisibleNodes, List<? extends NodeCollection> collections) {
            super(collections);
            this.containsInvisibleNodes = containsInvisibleNodes;
        }

        public boolean containsInvisibleNodes() {
            return containsInvisibleNodes;
        }

    }
}
