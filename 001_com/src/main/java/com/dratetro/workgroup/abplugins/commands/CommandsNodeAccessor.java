/*
 * Gives this package one shared NodeAccessor subclass instance for issuing node requests.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.NodeAccessor;

class CommandsNodeAccessor extends NodeAccessor {
	
	static final CommandsNodeAccessor instance = new CommandsNodeAccessor();

}
