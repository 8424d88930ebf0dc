/*
 * Callbacks for delete outcomes: deleteResult gets per-node results and deleteMediaResult gets
 * file-mob media results. Either may throw the command's failure or veto exceptions.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.EventListener;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;

public interface DeleteResultListener extends EventListener {
	void deleteResult(DeleteResultEvent event) throws CommandFailedException, OperationVetoException;
	void deleteMediaResult(DeleteResultEvent event) throws CommandFailedException, OperationVetoException;
}
