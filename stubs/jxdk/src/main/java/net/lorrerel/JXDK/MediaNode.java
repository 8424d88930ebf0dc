/* Stand-in for the client SDK's media node (a media file record). */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class MediaNode extends DbNode {

    protected MediaNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitMedia(this);
    }
}
