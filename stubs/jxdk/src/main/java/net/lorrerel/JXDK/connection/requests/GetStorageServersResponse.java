/* Stand-in for the client SDK's GetStorageServersResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class GetStorageServersResponse {
    private final Set<String> storageServers;

    public GetStorageServersResponse(Set<String> storageServers) {
        this.storageServers = storageServers;
    }

    public Set<String> storageServers() {
        return storageServers;
    }
}
