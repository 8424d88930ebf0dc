/* Stand-in for the client SDK (BlockHandler). */
package net.lorrerel.JXDK.util;

public class BlockHandler {
}
