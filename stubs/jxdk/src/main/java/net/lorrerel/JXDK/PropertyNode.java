/* Stand-in for the client SDK's property-definition node (user property with custom values). */
package net.lorrerel.JXDK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.common.StreamUtilities;

public class PropertyNode extends DbNode {
    public static final PropertyKey NAME_KEY = PropertyKey.get("PropertyName", PropertyKey.DIRECT);
    public static final PropertyKey ENABLED_KEY = PropertyKey.get("PropertyEnabled", PropertyKey.DIRECT);
    public static final PropertyKey CUSTOM_VALUES_FILE_KEY = PropertyKey.get("CustomValuesFile", PropertyKey.DIRECT);
    private static final PropertyKey CUSTOM_VALUES_KEY = PropertyKey.get("CustomValues", PropertyKey.DIRECT);

    protected PropertyNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    /** The custom values document, or null when none is set. */
    public InputStream readCustomValues() throws CommandFailedException {
        Object v = record().props.get(CUSTOM_VALUES_KEY.getPropertyName());
        return v == null ? null : new ByteArrayInputStream((byte[]) v);
    }

    /** Stores the custom values document; null removes it. */
    public void writeCustomValues(InputStream in) throws CommandFailedException {
        if (in == null) {
            record().props.remove(CUSTOM_VALUES_KEY.getPropertyName());
            return;
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            StreamUtilities.transfer(in, out);
            record().props.put(CUSTOM_VALUES_KEY.getPropertyName(), out.toByteArray());
        } catch (IOException e) {
            throw new CommandFailedException(e);
        }
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitProperty(this);
    }
}
