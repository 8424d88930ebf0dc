/* Stand-in for the client SDK's node generator: runs a command on each node it yields. */
package net.lorrerel.JXDK.collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;

public interface NodeGenerator {
    <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command)
            throws CommandFailedException, OperationVetoException;
}
