package com.dratetro.workgroup.abplugins.commands.settings;

/**
 * Command to set and delete settings to a node.
 */
public class SetSettingsCommand extends net.lorrerel.JXDK.commands.SetSettingsCommand {


}
