/* Stand-in for the client SDK's SetProToolsDependencyResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class SetProToolsDependencyResponse {
    private final DbNode targetNode;

    public SetProToolsDependencyResponse(DbNode targetNode) {
        this.targetNode = targetNode;
    }

    public DbNode targetNode() {
        return targetNode;
    }
}
