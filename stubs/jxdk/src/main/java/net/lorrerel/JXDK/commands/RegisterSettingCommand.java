/* Stand-in for the client SDK's setting registration: declares a setting key with its value type in the project. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;

public class RegisterSettingCommand implements Command<Void>, net.lorrerel.JXDK.params.Param {
    private PropertyKey key;
    private Class<?> type;

    public static RegisterSettingCommand create(PropertyKey key, Class<?> type) {
        RegisterSettingCommand c = CommandFactory.getInstance().createParam(RegisterSettingCommand.class);
        c.key = key;
        c.type = type;
        return c;
    }

    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        ((DbNode) node).getConnection().store().registeredSettings().put(key.getPropertyName(), type);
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
