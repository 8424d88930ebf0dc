/* Stand-in for the client SDK's command that deletes the local copy of a node (there are none with this stand-in). */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;

public class DeleteLocalCopyCommand implements Command<Void>, Param {

    public static DeleteLocalCopyCommand create() {
        return CommandFactory.getInstance().createParam(DeleteLocalCopyCommand.class);
    }

    public Void execute(ResponseHandler handler, Node node) {
        return null;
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
