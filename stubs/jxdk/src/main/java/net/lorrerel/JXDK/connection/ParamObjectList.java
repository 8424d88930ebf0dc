/* Stand-in for the client SDK's list of objects of a server answer. */
package net.lorrerel.JXDK.connection;

import java.util.ArrayList;
import java.util.List;

public class ParamObjectList {
    private final List<ParamObject> objects = new ArrayList<ParamObject>();

    public ParamObjectList add(ParamObject o) {
        objects.add(o);
        return this;
    }

    public ParamObject get(int index) {
        return objects.get(index);
    }

    public int length() {
        return objects.size();
    }
}
