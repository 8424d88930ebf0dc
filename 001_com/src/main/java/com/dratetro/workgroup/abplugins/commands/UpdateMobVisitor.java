/*
 * Walks a version-control node tree and runs one caller-supplied command on every asset file it
 * reaches. Param carries that command, and initRecursionInfo and updateParam both hand back the
 * same instance, so every file in the walk sees the same command. Folders, including asset
 * folders, descend through executeRecursion, and links are followed to their target, so only files
 * trigger the command. Each file is bracketed by two operation events under the ID from
 * getOperationID.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.params.RecursionParam;
import net.lorrerel.JXDK.visitors.RecursiveVersionControlVisitor;

class UpdateMobVisitor extends RecursiveVersionControlVisitor {
	
	public static class Param implements RecursionParam {

		private Command<?> updateMobCmd = null;

		public Param(Command<?> updateMobCmd) {
			if (updateMobCmd == null) {
				throw new NullPointerException("updateMobCmd"); //$NON-NLS-1$
			}
			this.updateMobCmd = updateMobCmd;
		}

		public Command<?> getUpdateMobCommand() {
			return updateMobCmd;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * net.lorrerel.JXDK.params.RecursionParam#initRecursionInfo(net.lorrerel.JXDK.
		 * Node)
		 */
		@Override
		public RecursionParam initRecursionInfo(Node node) throws CommandFailedException {
			// The same instance serves every subtree, so no per-node state is kept.
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see net.lorrerel.JXDK.params.RecursionParam#isRecursionEnabled()
		 */
		@Override
		public boolean isRecursionEnabled() {
			return true;
		}
		
		@Override
		public Object clone() {
			try {
				// Param's superclass is Object, so the copy is shallow and shares the same command
				// with the original.
				return super.clone();
			} catch (CloneNotSupportedException ex) {
				// should never happen...
				throw new java.lang.AssertionError(ex);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * net.lorrerel.JXDK.params.RecursionParam#updateParam(net.lorrerel.JXDK.Node)
		 */
		@Override
		public RecursionParam updateParam(Node node) throws CommandFailedException {
			return this;
		}

	}

	public UpdateMobVisitor(ResponseHandler handler, Param param) {
		super(handler, param);
	}

	/*
	 * (non-Javadoc)
	 * @see net.lorrerel.JXDK.NodeVisitor#visitAbstractAssetFile(net.lorrerel.JXDK.AbstractAssetFileNode)
	 */
	@Override
	public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
		ResponseHandler responseHandler = this.getResponseHandler();
		responseHandler.fireOperationEvent(node, this.getOperationID(), 2);
		// The constructor accepts only a Param, so this cast matches the parameter handed to the
		// base class.
		Param updateMobParam = (Param) this.getCurrentParam();

		// The wildcard type is widened to Command<Object> so execute can be called, and its
		// returned value is discarded.
		@SuppressWarnings("unchecked")
		Command<Object> cmd = (Command<Object>) updateMobParam.getUpdateMobCommand();
		
		cmd.execute(this.getResponseHandler(), node);

		// If execute throws, this closing event is not sent and the exception leaves the visitor.
		responseHandler.fireOperationEvent(node, this.getOperationID(), false);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.NodeVisitor#visitAbstractAssetFolder(net.lorrerel.JXDK.AbstractAssetFolderNode)
	 */
	@Override
	public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException, OperationVetoException {
		// Asset folders get the same treatment as plain version-control folders, so their contents
		// are recursed instead of the command running on the folder itself.
		this.visitVersionControlFolder(node);
	}
	
	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.NodeVisitor#visitVersionControlFolder(net.lorrerel.JXDK.VersionControlFolderNode)
	 */
	@Override
	public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
		executeRecursion(node);
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.NodeVisitor#visitLink(net.lorrerel.JXDK.LinkNode)
	 */
	@Override
	public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
		// The link itself is not passed to the command; the visitor is applied to the node it
		// points at, which dispatches by its own type.
		node.acceptOnTarget(this);
	}

	@Override
	protected String getOperationID() {
		return "Update Status"; //$NON-NLS-1$
	}

}
