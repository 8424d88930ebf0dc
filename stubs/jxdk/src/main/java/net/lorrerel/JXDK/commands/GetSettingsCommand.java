/* Stand-in for the client SDK's settings read: the values of setting keys on a user, or on a folder for everyone. */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.UserNode;

public class GetSettingsCommand extends AbstractCommand<PropertyMap> {
    private List<PropertyKey> keys = new ArrayList<PropertyKey>();
    private boolean direct;
    private boolean acceptUnregisteredSettings;

    public static GetSettingsCommand create(Collection<PropertyKey> keys) {
        GetSettingsCommand c = CommandFactory.getInstance().createParam(GetSettingsCommand.class);
        c.keys = new ArrayList<PropertyKey>(keys);
        return c;
    }

    public List<PropertyKey> getKeys() {
        return keys;
    }

    public void setKeys(Collection<PropertyKey> keys) {
        this.keys = new ArrayList<PropertyKey>(keys);
    }

    public boolean isDirect() {
        return direct;
    }

    public boolean isAcceptUnregisteredSettings() {
        return acceptUnregisteredSettings;
    }

    @Override
    protected AbstractVisitorCommand<PropertyMap> internalCommand() {
        return new AbstractVisitorCommand<PropertyMap>() {
            public void visitUser(UserNode node) throws CommandFailedException, OperationVetoException {
                setResult(read(node, false));
            }

            public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
                setResult(read(node, true));
            }

            public void visitNode(Node node) {
                setResult(PropertyMap.EMPTY_MAP);
            }

            private PropertyMap read(DbNode node, boolean everyone) throws CommandFailedException {
                return getNodeAccessor().requests(node).getSetting().everyone(everyone).settings(keys).setDirect(direct)
                        .acceptUnregisteredSettings(acceptUnregisteredSettings).execute().results();
            }
        };
    }
}
