/*
 * Stand-in for the client SDK's block iteration: runs a server command on a node and hands each block of its answer
 * to the handler; the in-memory database answers in one block.
 */
package net.lorrerel.JXDK.util;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;

public final class BlockIteratorUtilities {
    private BlockIteratorUtilities() {
    }

    public static void foreachIterationBlock(ResponseHandler handler, DbNode node, String opcode, ParamList inParams,
            BlockHandler blockHandler) throws CommandFailedException, OperationVetoException {
        blockHandler.handleBlock(node.runCommand(handler, opcode, inParams));
    }
}
