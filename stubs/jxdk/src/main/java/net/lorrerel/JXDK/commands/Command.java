/* Stand-in for the client SDK's command: runs on a node with a response handler. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

public interface Command<T> {
    T execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException;

    default String getOperationId() {
        return getClass().getName();
    }
}
