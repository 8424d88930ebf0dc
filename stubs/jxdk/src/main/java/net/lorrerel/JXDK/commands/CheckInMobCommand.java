/* Stand-in for the client SDK (CheckInMobCommand). */
package net.lorrerel.JXDK.commands;

public class CheckInMobCommand {
}
