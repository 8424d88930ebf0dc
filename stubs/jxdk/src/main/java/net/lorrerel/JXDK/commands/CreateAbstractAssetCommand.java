/* Stand-in for the client SDK's command that creates an abstract asset (file or folder) in the asset database. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.params.Param;

public class CreateAbstractAssetCommand implements Command<DbNode>, Param {
    private String name;
    private boolean folder;
    private boolean createLocalCopy;

    public static CreateAbstractAssetCommand create(String name) {
        CreateAbstractAssetCommand c = CommandFactory.getInstance().createParam(CreateAbstractAssetCommand.class);
        c.name = name;
        return c;
    }

    public void setIsFolder(boolean folder) {
        this.folder = folder;
    }

    public void setCreateLocalCopy(boolean createLocalCopy) {
        this.createLocalCopy = createLocalCopy;
    }

    public DbNode executeCreateAbstractAsset(ResponseHandler handler, FolderNode parent) throws CommandFailedException, OperationVetoException {
        AssetDatabase.Store store = parent.getConnection().store();
        if (store.child(parent.record(), name) != null) {
            throw new ServerCommandFailedException(name + " exists in " + parent.getDbPath(), CreateFolderCommand.ERROR_EXISTS);
        }
        AssetDatabase.Record r = store.add(parent.record(), name, folder ? AssetDatabase.Kind.ASSET_FOLDER : AssetDatabase.Kind.ASSET);
        return parent.getConnection().node(new Handle(r.id));
    }

    public DbNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return executeCreateAbstractAsset(handler, (FolderNode) node);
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
