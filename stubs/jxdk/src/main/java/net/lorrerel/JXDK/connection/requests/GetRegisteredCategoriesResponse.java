/* Stand-in for the client SDK's GetRegisteredCategoriesResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class GetRegisteredCategoriesResponse extends GetCategoriesResponse {
    public GetRegisteredCategoriesResponse(Set<String> categories) {
        super(categories);
    }
}
