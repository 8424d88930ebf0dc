/* Stand-in for the client SDK's abstract asset file node (a clip, sequence or other typed asset). */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class AbstractAssetFileNode extends VersionControlFileNode {

    protected AbstractAssetFileNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitAbstractAssetFile(this);
    }
}
