/*
 * Stand-in for the client SDK's node visitor. Each visit falls back to the visit of the node's super type,
 * ending in visitNode.
 */
package net.lorrerel.JXDK;

public interface NodeVisitor {
    default void visitNode(Node node) throws CommandFailedException, OperationVetoException {
    }

    default void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
        visitNode(node);
    }

    default void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }

    default void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
        visitFolder(node);
    }

    default void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException, OperationVetoException {
        visitVersionControlFolder(node);
    }

    default void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
        visitVersionControlFolder(node);
    }

    default void visitFile(FileNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }

    default void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
        visitFile(node);
    }

    default void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
        visitVersionControlFile(node);
    }

    default void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }

    default void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }

    default void visitMedia(MediaNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }

    default void visitUser(UserNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }

    default void visitGroup(UserBaseNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }

    default void visitRole(RoleNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }

    default void visitProperty(PropertyNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }
}
