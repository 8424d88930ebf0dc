/*
 * Stand-in for the client SDK's recursive visitor: visits a folder's children with the recursion parameter the
 * parameter gives for them (initRecursionInfo at the start node, updateParam for each folder below); it does not
 * descend when the parameter disables recursion.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.params.RecursionParam;

public class RecursiveVersionControlVisitor implements NodeVisitor {
    private final ResponseHandler responseHandler;
    private final RecursionParam startParam;
    private RecursionParam currentParam;

    public RecursiveVersionControlVisitor(ResponseHandler responseHandler, RecursionParam param) {
        this.responseHandler = responseHandler == null ? ResponseHandler.NULL_RESPONSE_HANDLER : responseHandler;
        this.startParam = param;
    }

    protected ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    protected RecursionParam getCurrentParam() {
        return currentParam;
    }

    protected String getOperationID() {
        return getClass().getName();
    }

    /** Visits the children of the folder with the parameter for them. */
    protected void executeRecursion(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
        RecursionParam outer = currentParam;
        currentParam = outer == null ? startParam.initRecursionInfo(node) : outer.updateParam(node);
        try {
            if (outer != null && !currentParam.isRecursionEnabled()) {
                return;
            }
            for (Node child : node.children().toList()) {
                child.accept(this);
            }
        } finally {
            currentParam = outer;
        }
    }
}
