/* Stand-in for the client SDK's node filters. */
package net.lorrerel.JXDK.filters;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.InterplayMimeType;

public final class Filters {
    private Filters() {
    }

    public static MimeTypeNodeFilter acceptMimeTypes(InterplayMimeType... types) {
        List<String> l = new ArrayList<String>();
        for (InterplayMimeType t : types) {
            l.add(t.toString());
        }
        return new MimeTypeNodeFilter(l);
    }
}
