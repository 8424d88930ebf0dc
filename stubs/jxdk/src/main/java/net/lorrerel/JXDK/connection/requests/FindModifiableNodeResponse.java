/* Stand-in for the client SDK's FindModifiableNodeResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class FindModifiableNodeResponse {
    private final DbNode modifiableNode;

    public FindModifiableNodeResponse(DbNode modifiableNode) {
        this.modifiableNode = modifiableNode;
    }

    public DbNode modifiableNode() {
        return modifiableNode;
    }
}
