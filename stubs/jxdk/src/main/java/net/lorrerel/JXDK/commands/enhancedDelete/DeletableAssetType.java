/* Stand-in for the client SDK (DeletableAssetType). */
package net.lorrerel.JXDK.commands.enhancedDelete;

public class DeletableAssetType {
}
