/* Stand-in for the client SDK's object of a server answer: a handle with its property list. */
package net.lorrerel.JXDK.connection;

public class ParamObject {
    private final Handle handle;
    private final PropertyList propertyList;

    public ParamObject(Handle handle, PropertyList propertyList) {
        this.handle = handle;
        this.propertyList = propertyList;
    }

    public Handle getHandle() {
        return handle;
    }

    public PropertyList getPropertyList() {
        return propertyList;
    }
}
