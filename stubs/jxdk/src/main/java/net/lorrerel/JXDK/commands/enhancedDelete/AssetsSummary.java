/* Stand-in for the client SDK (AssetsSummary). */
package net.lorrerel.JXDK.commands.enhancedDelete;

public class AssetsSummary {
}
