/* Part of the client SDK stand-in: builds the node object for a record of the in-memory asset database. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public final class Nodes {
    private Nodes() {
    }

    public static DbNode create(ProjectConnection c, AssetDatabase.Record r) {
        Handle h = new Handle(r.id, r.kind == AssetDatabase.Kind.REFASSET ? Handle.Type.REFASSET : Handle.Type.OBJECT);
        switch (r.kind) {
        case FOLDER:
            return new VersionControlFolderNode(c, h);
        case ASSET_FOLDER:
            return new AbstractAssetFolderNode(c, h);
        case FILE:
            return new VersionControlFileNode(c, h);
        case ASSET:
            return new AbstractAssetFileNode(c, h);
        case LINK:
            return new LinkNode(c, h);
        case REFASSET:
            return new ReferencedAssetNode(c, h);
        case MEDIA:
            return new MediaNode(c, h);
        case USER:
            return new UserNode(c, h);
        case GROUP:
            return new UserBaseNode(c, h);
        case ROLE:
            return new RoleNode(c, h);
        case PROPERTY:
            return new PropertyNode(c, h);
        default:
            return new DbNode(c, h);
        }
    }
}
