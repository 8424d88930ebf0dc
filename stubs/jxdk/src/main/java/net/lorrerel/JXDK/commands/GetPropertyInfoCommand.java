/* Stand-in for the client SDK (GetPropertyInfoCommand). */
package net.lorrerel.JXDK.commands;

public class GetPropertyInfoCommand {
}
