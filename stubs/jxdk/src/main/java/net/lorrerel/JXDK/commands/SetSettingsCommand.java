/* Stand-in for the client SDK's settings write: sets (or, for a null value, deletes) registered settings of a node. */
package net.lorrerel.JXDK.commands;

import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.connection.AssetDatabase;

public class SetSettingsCommand implements Command<Void>, net.lorrerel.JXDK.params.Param {
    private PropertyMap settings = new PropertyMap();

    public static SetSettingsCommand create(Map<PropertyKey, ?> settings) {
        SetSettingsCommand c = CommandFactory.getInstance().createParam(SetSettingsCommand.class);
        c.setSettings(settings);
        return c;
    }

    public void setSettings(Map<PropertyKey, ?> settings) {
        this.settings = new PropertyMap(settings);
    }

    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        DbNode db = (DbNode) node;
        AssetDatabase.Store s = db.getConnection().store();
        for (Map.Entry<PropertyKey, Object> e : settings.entrySet()) {
            String name = e.getKey().getPropertyName();
            Class<?> type = s.registeredSettings().get(name);
            if (type == null) {
                throw new SettingsNotRegisteredException(name);
            }
            if (e.getValue() == null) {
                s.settings(db.record()).remove(name);
            } else if (!type.isInstance(e.getValue())) {
                throw new CommandFailedException("Setting " + name + " takes " + type.getSimpleName() + " values");
            } else {
                s.settings(db.record()).put(name, e.getValue());
            }
        }
        if (handler != null) {
            handler.fireOperationEvent(db, getOperationId(), true);
        }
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
