/* Stand-in for the client SDK (TypeConverters). */
package net.lorrerel.JXDK.connection;

public class TypeConverters {
}
