/* Stand-in for the client SDK (RegisterSettingCommand). */
package net.lorrerel.JXDK.commands;

public class RegisterSettingCommand {
}
