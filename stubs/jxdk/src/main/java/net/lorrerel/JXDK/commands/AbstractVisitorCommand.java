/* Stand-in for the client SDK's visitor command: visits the node it runs on and returns the result it set. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;

public abstract class AbstractVisitorCommand<T> implements Command<T>, NodeVisitor, Param {
    private ResponseHandler handler = ResponseHandler.NULL_RESPONSE_HANDLER;
    private T result;

    public T execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        this.handler = handler == null ? ResponseHandler.NULL_RESPONSE_HANDLER : handler;
        this.result = null;
        node.accept(this);
        return result;
    }

    protected ResponseHandler getHandler() {
        return handler;
    }

    protected void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    protected NodeAccessor getNodeAccessor() {
        return NodeAccessor.INSTANCE;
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
