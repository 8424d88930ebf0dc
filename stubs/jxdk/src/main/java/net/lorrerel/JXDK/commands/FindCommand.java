/*
 * Stand-in for the client SDK's find command: the nodes below a folder (or directly in it) that meet the condition
 * and whose name matches the regular expression.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.collections.GeneratorResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.collections.SortOrder;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.search.Condition;

public class FindCommand implements Command<NodeCollection>, Param {
    private Condition condition;
    private String regularExpression;
    private boolean searchVersions;
    private boolean searchBelow;
    private boolean searchHidden;
    private boolean matchInherited;
    private SortOrder sortOrder;

    protected FindCommand() {
        this(false, true, false, SortOrder.NO_ORDER);
    }

    protected FindCommand(boolean searchVersions, boolean searchBelow, boolean searchHidden, SortOrder sortOrder) {
        this.searchVersions = searchVersions;
        this.searchBelow = searchBelow;
        this.searchHidden = searchHidden;
        this.sortOrder = sortOrder;
    }

    public static FindCommand create(Condition condition) {
        FindCommand c = CommandFactory.getInstance().createParam(FindCommand.class);
        c.setCondition(condition);
        return c;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public void setSearchVersions(boolean searchVersions) {
        this.searchVersions = searchVersions;
    }

    public void setSearchBelow(boolean searchBelow) {
        this.searchBelow = searchBelow;
    }

    public void setSearchHidden(boolean searchHidden) {
        this.searchHidden = searchHidden;
    }

    public void setMatchInherited(boolean matchInherited) {
        this.matchInherited = matchInherited;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** The matches below the node; the search runs when the collection is first read. */
    public NodeCollection executeFind(final Node node) {
        return new NodeCollection() {
            private NodeListNodeCollection result;

            private NodeListNodeCollection result() throws CommandFailedException {
                if (result == null) {
                    result = search(node);
                }
                return result;
            }

            public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command)
                    throws CommandFailedException, OperationVetoException {
                return result().foreach(handler, command);
            }

            public int size() throws CommandFailedException {
                return result().size();
            }

            public NodeCollection resolve(java.util.Collection<net.lorrerel.JXDK.PropertyKey> keys) throws CommandFailedException {
                return result();
            }

            public NodeCollection direct() {
                return this;
            }

            public List<Node> toList() throws CommandFailedException {
                return result().toList();
            }
        };
    }

    private NodeListNodeCollection search(Node node) throws CommandFailedException {
        if (!(node instanceof DbNode)) {
            throw new CommandFailedException("cannot search below " + node);
        }
        DbNode root = (DbNode) node;
        AssetDatabase.Store store = root.getConnection().store();
        Pattern p = regularExpression == null ? null : Pattern.compile(regularExpression);
        List<Node> found = new ArrayList<Node>();
        collect(root, store, root.record(), p, found, true);
        if (sortOrder == SortOrder.BY_NAME) {
            Collections.sort(found, new Comparator<Node>() {
                public int compare(Node a, Node b) {
                    try {
                        return a.getName().compareTo(b.getName());
                    } catch (CommandFailedException e) {
                        return 0;
                    }
                }
            });
        }
        return new NodeListNodeCollection(found);
    }

    private void collect(DbNode root, AssetDatabase.Store store, AssetDatabase.Record r, Pattern p, List<Node> found,
            boolean top) throws CommandFailedException {
        for (AssetDatabase.Record c : store.children(r)) {
            if (!searchHidden && c.name.startsWith("_") && c.name.endsWith("_")) {
                continue;
            }
            DbNode n = root.getConnection().node(new Handle(c.id));
            if ((p == null || p.matcher(c.name).matches()) && (condition == null || condition.matches(n))) {
                found.add(n);
            }
            if (searchBelow) {
                collect(root, store, c, p, found, false);
            }
        }
    }

    public NodeCollection execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return executeFind(node);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
