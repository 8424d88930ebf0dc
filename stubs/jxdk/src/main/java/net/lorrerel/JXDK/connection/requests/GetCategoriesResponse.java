/* Stand-in for the client SDK's GetCategoriesResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class GetCategoriesResponse {
    private final Set<String> categories;

    public GetCategoriesResponse(Set<String> categories) {
        this.categories = categories;
    }

    public Set<String> get() {
        return categories;
    }
}
