package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;
import net.lorrerel.JXDK.commands.RemovePolicy;

//GENERAL DESC: This class is responsible for the deletion of non Avid assets
/**
 * For the deletion of non Avid assets
 */
class DeleteNonAvidAsset {
	private boolean overrideReservation = false;
	private boolean deleteLocalCopy = true;

	public DeleteNonAvidAsset() {
	}

	public boolean isDeleteLocalCopy() {
		return this.deleteLocalCopy;
	}

	public void setDeleteLocalCopy(boolean deleteLocalCopy) {
		this.deleteLocalCopy = deleteLocalCopy;
	}

	public boolean isOverrideReservation() {
		return this.overrideReservation;
	}

	public void setOverrideReservation(boolean overrideReservation) {
		this.overrideReservation = overrideReservation;
	}

	/**
	 * Deletes each node with one shared DeleteCommand and reports a result per node. A veto on one
	 * node is reported and the loop goes on to the next node. Any other exception stops the loop
	 * and propagates.
	 */
	public Void execute(ResponseHandler responseHandler, Collection<? extends DbNode> nodes,
			DeleteResultListenerSupport result) throws CommandFailedException,
			OperationVetoException {
		// The project is taken from the first node, so an empty collection returns here before
		// that lookup.
		if (nodes.isEmpty()) {
			return null;
		}
		DeleteCommand param = DeleteCommand.create();

		//DESC: calls API to operate the setting of copy locally
		param.setDeleteLocal(this.deleteLocalCopy);

		//DESC: calls API to operate the setting of removal policy
		param.setRemovePolicy(RemovePolicy.ALWAYS);

		//DESC: calls API to operate the setting of override reserved policy
		param.setOverrideReservedPolicy(overrideReservation ? OverrideReservedPolicy.OVERRIDE
				: OverrideReservedPolicy.SKIP);

		//DESC: calls API to operate for get project node
		ProjectNode project = JXDKUtilities.getProjectNode(nodes.iterator().next());
		// The start event carries the node count. The matching end event below carries false.
		responseHandler.fireOperationEvent(project, "DeleteNonAvidAsset", nodes.size());
		try {
		for (DbNode node : nodes) {
			try {
				param.execute(responseHandler, node);
				// A result of 0 reports a successful delete.
				result.fireDeleteResult(AssetType.REGULAR_ASSET, node, 0);
			} catch (SingleOperationVetoException ex) {
				// result code reported when the delete of this node is vetoed
				result.fireDeleteResult(AssetType.REGULAR_ASSET, node,
						-1986461279);
			}
		}

		} finally {
		//DESC: calls API to fire the end of the operation
		responseHandler.fireOperationEvent(project, "DeleteNonAvidAsset", false);
		}
		return null;
	}
}
