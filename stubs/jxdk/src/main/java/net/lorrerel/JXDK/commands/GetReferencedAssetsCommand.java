/* Stand-in for the client SDK (GetReferencedAssetsCommand). */
package net.lorrerel.JXDK.commands;

public class GetReferencedAssetsCommand {
}
