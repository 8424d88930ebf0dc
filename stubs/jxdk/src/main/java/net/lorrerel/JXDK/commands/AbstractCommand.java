/* Stand-in for the client SDK's template command: runs the visitor command that internalCommand() makes. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.NodeAccessor;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;

public abstract class AbstractCommand<T> implements Command<T>, Param {

    protected abstract AbstractVisitorCommand<T> internalCommand();

    protected NodeAccessor accessor() {
        return NodeAccessor.INSTANCE;
    }

    public T execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return internalCommand().execute(handler, node);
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
