/* Stand-in for the client SDK (CheckOutMobCommand). */
package net.lorrerel.JXDK.commands;

public class CheckOutMobCommand {
}
