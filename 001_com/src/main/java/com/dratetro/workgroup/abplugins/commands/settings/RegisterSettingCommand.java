package com.dratetro.workgroup.abplugins.commands.settings;

/**
 * Command to register a setting.
 */
public class RegisterSettingCommand extends net.lorrerel.JXDK.commands.RegisterSettingCommand {


}
