/* Stand-in for the client SDK (GetProxyImageInfoCommand). */
package net.lorrerel.JXDK.commands;

public class GetProxyImageInfoCommand {
}
