/* Stand-in for the client SDK's proxy-image command: runs the proxy-image visitor on the node. */
package net.lorrerel.JXDK.commands;

import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.visitors.GetProxyImageInfoVisitor;

public class GetProxyImageInfoCommand implements Command<Map<String, Object>>, net.lorrerel.JXDK.params.Param {

    public Map<String, Object> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return new GetProxyImageInfoVisitor().execute(handler, node);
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
