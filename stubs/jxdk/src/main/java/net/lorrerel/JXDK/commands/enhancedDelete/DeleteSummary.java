/* Stand-in for the client SDK (DeleteSummary). */
package net.lorrerel.JXDK.commands.enhancedDelete;

public class DeleteSummary {
}
