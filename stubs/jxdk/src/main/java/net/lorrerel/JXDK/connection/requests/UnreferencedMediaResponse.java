/* Stand-in for the client SDK's UnreferencedMediaResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class UnreferencedMediaResponse {
    private final ParamObjectList media;

    public UnreferencedMediaResponse(ParamObjectList media) {
        this.media = media;
    }

    public ParamObjectList media() {
        return media;
    }
}
