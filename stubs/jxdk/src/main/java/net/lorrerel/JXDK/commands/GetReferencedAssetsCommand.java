/*
 * Stand-in for the client SDK's referenced-assets command: the assets the given clips use (their dependencies); with
 * existing links returned, an asset already linked in the folder is given as that link.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;

public class GetReferencedAssetsCommand implements Command<NodeCollection>, net.lorrerel.JXDK.params.Param {
    private FolderNode parent;
    private List<DbNode> nodes = new ArrayList<DbNode>();
    private boolean returnExistingLinks;

    public static GetReferencedAssetsCommand create(FolderNode parent, List<DbNode> nodes) {
        GetReferencedAssetsCommand c = CommandFactory.getInstance().createParam(GetReferencedAssetsCommand.class);
        c.parent = parent;
        c.nodes = new ArrayList<DbNode>(nodes);
        return c;
    }

    public void setReturnExistingLinks(boolean returnExistingLinks) {
        this.returnExistingLinks = returnExistingLinks;
    }

    public NodeCollection execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        FolderNode folder = node instanceof FolderNode ? (FolderNode) node : parent;
        Set<Node> result = new LinkedHashSet<Node>();
        for (DbNode n : nodes) {
            DbNode clip = n instanceof LinkNode ? ((LinkNode) n).getTarget() : n;
            for (Node used : clip.dependencies().toList()) {
                Node link = returnExistingLinks ? linkTo(folder, (DbNode) used) : null;
                result.add(link != null ? link : used);
            }
        }
        return new NodeListNodeCollection(result);
    }

    private static Node linkTo(FolderNode folder, DbNode target) throws CommandFailedException {
        for (Node c : folder.children().toList()) {
            if (c instanceof LinkNode && target.equals(((LinkNode) c).getTarget())) {
                return c;
            }
        }
        return null;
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
