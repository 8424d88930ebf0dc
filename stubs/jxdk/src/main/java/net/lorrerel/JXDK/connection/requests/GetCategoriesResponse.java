/* Stand-in for the client SDK's GetCategoriesResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class GetCategoriesResponse {
    private final Set<String> get;

    public GetCategoriesResponse(Set<String> get) {
        this.get = get;
    }

    public Set<String> get() {
        return get;
    }
}
