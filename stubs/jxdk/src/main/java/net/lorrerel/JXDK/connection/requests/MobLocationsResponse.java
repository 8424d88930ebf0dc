/* Stand-in for the client SDK's MobLocationsResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class MobLocationsResponse {
    private final List<Handle> handles;
    private final NodeCollection objects;

    public MobLocationsResponse(List<Handle> handles, NodeCollection objects) {
        this.handles = handles;
        this.objects = objects;
    }

    public Collection<Handle> handles() {
        return handles;
    }

    public NodeCollection objects() {
        return objects;
    }
}
