/* Stand-in for the client SDK's GetSettingsResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class GetSettingsResponse {
    private final PropertyMap results;

    public GetSettingsResponse(PropertyMap results) {
        this.results = results;
    }

    public PropertyMap results() {
        return results;
    }
}
