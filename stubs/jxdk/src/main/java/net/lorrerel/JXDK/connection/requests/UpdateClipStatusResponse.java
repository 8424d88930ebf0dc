/* Stand-in for the client SDK's UpdateClipStatusResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class UpdateClipStatusResponse {
    private final Set<String> updatedMobIds;

    public UpdateClipStatusResponse(Set<String> updatedMobIds) {
        this.updatedMobIds = updatedMobIds;
    }

    public Set<String> updatedMobIds() {
        return updatedMobIds;
    }
}
