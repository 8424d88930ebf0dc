/* Stand-in for the client SDK (MediaIdentifier). */
package net.lorrerel.JXDK.commands.enhancedDelete;

public class MediaIdentifier {
}
