/* Stand-in for the client SDK (CheckInCommand). */
package net.lorrerel.JXDK.commands;

public class CheckInCommand {
}
