/* Stand-in for the client SDK (BlockIteratorUtilities). */
package net.lorrerel.JXDK.util;

public class BlockIteratorUtilities {
}
