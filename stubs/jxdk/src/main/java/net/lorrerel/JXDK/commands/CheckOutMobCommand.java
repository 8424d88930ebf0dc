/* Stand-in for the client SDK's clip-record check-out: asks the database's checkOutMob request to write the editor file. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

public class CheckOutMobCommand implements Command<Boolean>, net.lorrerel.JXDK.params.Param {
    private String binaryFile;
    private String headframeFile;
    private boolean mergeDRM;

    public static CheckOutMobCommand create() {
        return CommandFactory.getInstance().createParam(CheckOutMobCommand.class);
    }

    public void setBinaryFile(String f) { binaryFile = f; }
    public void setHeadframeFile(String f) { headframeFile = f; }
    public void setMergeDRM(boolean b) { mergeDRM = b; }

    public Boolean execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return NodeAccessor.INSTANCE.requests((DbNode) node).checkOutMob().param("binaryFile", binaryFile)
                .param("headframeFile", headframeFile).param("mergeDRM", mergeDRM).execute();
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
