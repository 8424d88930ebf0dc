/* Stand-in for the client SDK's value converters for property values sent to the database. */
package net.lorrerel.JXDK.connection;

public final class TypeConverters {
    /** Converts a property value to the form the database keeps. */
    public interface Converter {
        Object convert(Object value);
    }

    private static final Converter AB = new Converter() {
        public Object convert(Object value) {
            return value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value;
        }
    };

    private TypeConverters() {
    }

    /** The asset-database converter: booleans become "1"/"0", other values stay as they are. */
    public static Converter abConverter() {
        return AB;
    }
}
