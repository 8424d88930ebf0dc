/* Stand-in for the client SDK (UndoCheckOutCommand). */
package net.lorrerel.JXDK.commands;

public class UndoCheckOutCommand {
}
