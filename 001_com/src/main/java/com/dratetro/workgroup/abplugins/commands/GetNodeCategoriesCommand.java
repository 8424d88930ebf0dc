/*
 * Returns the category names stored on a database node, reading them from a link's target when the
 * node is a LinkNode. A node that is not a DbNode yields an empty set without any request being
 * sent.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.Collections;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetCategoriesResponse;
import net.lorrerel.JXDK.params.Param;

/**
 * a command to get categories at a specific node
 * 
 */
public class GetNodeCategoriesCommand implements Command<Set<String>>, Param {

    protected GetNodeCategoriesCommand() {
    }

    public static GetNodeCategoriesCommand create() {
        return CommandFactory.getInstance().createParam(GetNodeCategoriesCommand.class);
    }

    @Override
    public Set<String> execute(ResponseHandler responseHandler, Node node) throws CommandFailedException,
        OperationVetoException {
        return executeGetNodeCategories(responseHandler, node);
    }

    public Set<String> executeGetNodeCategories(ResponseHandler responseHandler, Node node) throws CommandFailedException {
        // A null node also fails this instanceof test, so it too yields an empty set.
        if (!(node instanceof DbNode)) {
            return Collections.emptySet();
        }

        // Categories of a LinkNode come from its target; the cast throws ClassCastException if
        // that target is not a DbNode.
        DbNode dbNode =
            node instanceof LinkNode ? DbNode.class.cast(((LinkNode) node).getTarget()) : DbNode.class
                .cast(node);
        return CommandsNodeAccessor.instance.requests(dbNode).getCategories().execute().get();

    }

    @Override
    public Object clone() {
        // A CloneNotSupportedException is treated as impossible here and is turned into an
        // AssertionError.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
