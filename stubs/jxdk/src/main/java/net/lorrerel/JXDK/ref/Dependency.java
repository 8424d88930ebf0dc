/* Stand-in for the client SDK's dependency: a typed, named link from a node to the object a moniker names. */
package net.lorrerel.JXDK.ref;

public class Dependency {
    private final ObjectMoniker target;
    private final String usage;
    private final DependencyType type;

    public Dependency(ObjectMoniker target, String usage, DependencyType type) {
        this.target = target;
        this.usage = usage;
        this.type = type;
    }

    /** The comment is not kept: nothing reads it. */
    public Dependency(ObjectMoniker target, String usage, DependencyType type, String comment) {
        this(target, usage, type);
    }

    public ObjectMoniker getTarget() {
        return target;
    }

    public String getUsage() {
        return usage;
    }

    public DependencyType getType() {
        return type;
    }

    /** Dependencies are the same when they name the same object with the same usage and type. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Dependency)) {
            return false;
        }
        Dependency d = (Dependency) o;
        return target.equals(d.target) && String.valueOf(usage).equals(String.valueOf(d.usage)) && type == d.type;
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }
}
