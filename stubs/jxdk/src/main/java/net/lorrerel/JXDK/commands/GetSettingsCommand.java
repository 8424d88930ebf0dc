/* Stand-in for the client SDK (GetSettingsCommand). */
package net.lorrerel.JXDK.commands;

public class GetSettingsCommand {
}
