/* Stand-in for the client SDK (GetUsersCommand). */
package net.lorrerel.JXDK.commands;

public class GetUsersCommand {
}
