/* Stand-in for the client SDK's command that creates a folder in the asset database. */
package net.lorrerel.JXDK.commands;

import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.params.Param;

public class CreateFolderCommand implements Command<FolderNode>, Param {
    public static final int ERROR_EXISTS = -1986461598;
    public static final int ERROR_RESERVED = 2;

    private String name;
    private boolean abstractFolder;
    private boolean createLocalCopy;
    private PropertyList properties = new PropertyList();

    public static CreateFolderCommand create(String name) {
        CreateFolderCommand c = CommandFactory.getInstance().createParam(CreateFolderCommand.class);
        c.name = name;
        return c;
    }

    public void setAbstractFolder(boolean abstractFolder) {
        this.abstractFolder = abstractFolder;
    }

    public void setCreateLocalCopy(boolean createLocalCopy) {
        this.createLocalCopy = createLocalCopy;
    }

    public void setProperties(PropertyList properties) {
        this.properties = properties;
    }

    public FolderNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        if (!(node instanceof FolderNode)) {
            throw new CommandFailedException("not a folder: " + node);
        }
        FolderNode parent = (FolderNode) node;
        AssetDatabase.Store store = parent.getConnection().store();
        if (store.child(parent.record(), name) != null) {
            throw new ServerCommandFailedException(name + " exists in " + parent.getDbPath(), ERROR_EXISTS);
        }
        if (Destroyer.isReserved(store, parent.record(), parent.getConnection().user().id)) {
            throw new ServerCommandFailedException(parent.getDbPath() + " is reserved", ERROR_RESERVED);
        }
        AssetDatabase.Record r = store.add(parent.record(), name,
                abstractFolder ? AssetDatabase.Kind.ASSET_FOLDER : AssetDatabase.Kind.FOLDER);
        for (Map.Entry<PropertyKey, Object> e : properties.entrySet()) {
            if (e.getValue() != null) {
                r.props.put(e.getKey().getPropertyName(), e.getValue());
            }
        }
        r.props.put(PropertyKey.CREATEDBY_DIRECT.getPropertyName(), parent.getConnection().user().name);
        FolderNode n = (FolderNode) parent.getConnection().node(new Handle(r.id));
        handler.fireOperationEvent(n, getOperationId(), true);
        return n;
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
