/* Stand-in for the client SDK (MediaSummary). */
package net.lorrerel.JXDK.commands.enhancedDelete;

public class MediaSummary {
}
