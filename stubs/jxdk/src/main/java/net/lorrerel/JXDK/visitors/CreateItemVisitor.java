/* Stand-in for the client SDK's item-creating visitor: the plumbing a visitor needs to add a new database item. */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.Handle;

public class CreateItemVisitor implements NodeVisitor {
    private final ResponseHandler responseHandler;

    public CreateItemVisitor(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler == null ? ResponseHandler.NULL_RESPONSE_HANDLER : responseHandler;
    }

    protected ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    protected NodeAccessor getNodeAccessor() {
        return NodeAccessor.INSTANCE;
    }

    /** The node of a child the server created in the folder; the folder's children list then holds it. */
    protected DbNode getNewDbChild(VersionControlFolderNode parent, Handle handle) throws CommandFailedException {
        return parent.getConnection().node(handle);
    }
}
