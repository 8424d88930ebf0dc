/*
 * Gives callers outside this package a single shared instance through which they build a mob
 * status update command and wrap any command in an update-mob visitor.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.StatusLookup;

import java.util.Set;

import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.UpdateMetrics;

public final class CommandAccessor {
	
	private static CommandAccessor INSTANCE = new CommandAccessor();
	
	public static CommandAccessor getInstance() {
		return INSTANCE;
	}
	
	public Command<?> updateMobStatusCommand(StatusLookup lookup, UpdateMetrics metrics, Set<String> modifiedMasterMobIds, Set<String> alreadyUpdatedMobIds) {
		return new UpdateMobStatusCommand(lookup, metrics, modifiedMasterMobIds, alreadyUpdatedMobIds);
	}

	public NodeVisitor updateMobVisitor(ResponseHandler handler, Command<?> command) {
		// The command is wrapped in the visitor's own Param holder before the visitor receives it.
		return new UpdateMobVisitor(handler, new UpdateMobVisitor.Param(command));
	}

}
