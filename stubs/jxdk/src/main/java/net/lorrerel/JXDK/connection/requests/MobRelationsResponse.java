/* Stand-in for the client SDK's MobRelationsResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class MobRelationsResponse {
    private final NodeCollection getRelations;

    public MobRelationsResponse(NodeCollection getRelations) {
        this.getRelations = getRelations;
    }

    public NodeCollection getRelations() {
        return getRelations;
    }
}
