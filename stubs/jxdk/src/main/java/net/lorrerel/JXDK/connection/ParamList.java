/* Stand-in for the client SDK's parameter list of a server command: named values, a name may repeat. */
package net.lorrerel.JXDK.connection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ServerCommandFailedException;

public class ParamList {
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public ParamList add(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public ParamList set(String name, Object value) {
        int i = names.indexOf(name);
        if (i < 0) {
            return add(name, value);
        }
        values.set(i, value);
        return this;
    }

    public ParamList addAll(String name, Collection<?> vs) {
        for (Object v : vs) {
            add(name, v);
        }
        return this;
    }

    public ParamList addAllNodes(String name, List<? extends DbNode> nodes) {
        for (DbNode n : nodes) {
            add(name, n.getHandle());
        }
        return this;
    }

    public int length() {
        return names.size();
    }

    public Object get(String name) {
        return get(name, 0);
    }

    public Object get(String name, int index) {
        int n = 0;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name) && n++ == index) {
                return values.get(i);
            }
        }
        return null;
    }

    public List<Object> getAll(String name) {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                l.add(values.get(i));
            }
        }
        return l;
    }

    public List<Handle> getAllHandles(String name) {
        List<Handle> l = new ArrayList<Handle>();
        for (Object o : getAll(name)) {
            l.add(toHandle(o));
        }
        return l;
    }

    /** The nodes of the handles under the name. */
    public List<DbNode> getAllNodes(ProjectConnection connection, String name) throws net.lorrerel.JXDK.CommandFailedException {
        List<DbNode> l = new ArrayList<DbNode>();
        for (Handle h : getAllHandles(name)) {
            l.add(connection.node(h));
        }
        return l;
    }

    public int getCount(String name) {
        return getAll(name).size();
    }

    public Object getRequired(String name) throws ServerCommandFailedException {
        return getRequired(name, 0);
    }

    public Object getRequired(String name, int index) throws ServerCommandFailedException {
        Object o = get(name, index);
        if (o == null) {
            throw new ServerCommandFailedException("missing parameter " + name, -1);
        }
        return o;
    }

    public String getString(String name) throws ServerCommandFailedException {
        return String.valueOf(getRequired(name));
    }

    public int getInt(String name) throws ServerCommandFailedException {
        return getInt(name, 0);
    }

    public int getInt(String name, int index) throws ServerCommandFailedException {
        Object o = getRequired(name, index);
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
    }

    public long getLong(String name) throws ServerCommandFailedException {
        Object o = getRequired(name);
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
    }

    public boolean getBoolean(String name) throws ServerCommandFailedException {
        return getBoolean(name, 0);
    }

    public boolean getBoolean(String name, int index) throws ServerCommandFailedException {
        Object o = getRequired(name, index);
        return o instanceof Boolean ? ((Boolean) o).booleanValue() : Boolean.parseBoolean(String.valueOf(o).trim());
    }

    public Handle getHandle(String name) throws ServerCommandFailedException {
        return getHandle(name, 0);
    }

    public Handle getHandle(String name, int index) throws ServerCommandFailedException {
        return toHandle(getRequired(name, index));
    }

    private static Handle toHandle(Object o) {
        if (o instanceof Handle) {
            return (Handle) o;
        }
        if (o instanceof DbNode) {
            return ((DbNode) o).getHandle();
        }
        return new Handle(Integer.parseInt(String.valueOf(o).trim()));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < names.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(names.get(i)).append('=').append(values.get(i));
        }
        return sb.append('}').toString();
    }
}
