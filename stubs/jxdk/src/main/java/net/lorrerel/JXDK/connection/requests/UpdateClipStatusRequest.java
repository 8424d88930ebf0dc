/* Stand-in for the client SDK's request that updates the media status of the clips below a node. */
package net.lorrerel.JXDK.connection.requests;

import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.UpdateMetrics;

public class UpdateClipStatusRequest {
    private final DbNode node;

    public UpdateClipStatusRequest(DbNode node) {
        this.node = node;
    }

    public UpdateClipStatusRequest useMediaIndexer(boolean b) {
        return this;
    }

    public UpdateClipStatusRequest ignoreMobIds(Set<String> ids) {
        return this;
    }

    public UpdateClipStatusRequest updateMetrics(UpdateMetrics m) {
        return this;
    }

    public UpdateClipStatusResponse execute() throws CommandFailedException {
        throw RequestFactory.notSupported("updateClipStatus");
    }
}
