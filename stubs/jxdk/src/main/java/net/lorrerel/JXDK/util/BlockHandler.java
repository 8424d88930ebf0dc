/* Stand-in for the client SDK's handler of one block of results of a block-wise server command. */
package net.lorrerel.JXDK.util;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.connection.ParamList;

public abstract class BlockHandler {
    public abstract void handleBlock(ParamList outParams) throws CommandFailedException, OperationVetoException;
}
