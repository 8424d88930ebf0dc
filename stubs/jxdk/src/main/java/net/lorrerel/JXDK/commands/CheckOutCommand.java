/* Stand-in for the client SDK (CheckOutCommand). */
package net.lorrerel.JXDK.commands;

public class CheckOutCommand {
}
