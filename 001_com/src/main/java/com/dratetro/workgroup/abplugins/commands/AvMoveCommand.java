package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.interfaces.AvCopyCmd;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.MoveCommand;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.security.MovePermission;
import net.lorrerel.JXDK.visitors.MoveVisitor;

/**
 * This class implements the move operation. Depending on the underlying
 * interplay version this will either directly run the specialized MoveMobLinkCommand
 * on the server or it will fall back to the default MoveCommand behavior.
 */
public class AvMoveCommand extends MoveCommand implements MoveParam {

	/**
	 * True if referenced assets have to move with this move operation.
	 */
	private boolean doMoveReferencedAssets = true;

	/**
	 * {@link MoveResult} that will be set by the visitor.
	 */
	private MoveResult result;

	/**
	 * Factory method for the AvMoveCommand.
	 * @param newParent the target container.
	 * @return the command.
	 */
	public static AvMoveCommand create(FolderNode newParent) {
		final CommandFactory factory = CommandFactory.getInstance();

		// Created through the factory so the command is managed like the other workgroup commands.
		final AvMoveCommand cmd = factory.createParam(AvMoveCommand.class);

		cmd.setNewParent(newParent);

		return cmd;
	}
	
	/**
	 * Overloaded Factory method for the AvMoveCommand. This command will execute the move in legacy mode always.		
	 * @param newParent the target container.
	 * @param doMoveReferencedAssets true if referenced assets should move with this operation
	 * @return the command.
	 */
	static AvMoveCommand createLegacy(FolderNode newParent, boolean doMoveReferencedAssets) {
		final AvMoveCommand cmd = AvMoveCommand.create(newParent);

		cmd.setDoMoveReferencedAssets(doMoveReferencedAssets);
		// Legacy mode skips MoveMobLinkCommand even when the server supports it.
		cmd.setExecuteInLegacyMode(true);

		return cmd;
	}
	
	/**
	 * Flag indicating whether to execute this command in legacy mode. This means
	 * the MoveMobLinkCommand will not be run, even if the server supports it.
	 */
	private boolean executeInLegacyMode = false;

	/**
	 * Workgroup ACM permissions are currently set to ASK for OverrideReservationEnabled.
	 */
	public AvMoveCommand() {
		// The override decision is deferred to ASK rather than fixed here.
		setOverrideReservedPolicy(OverrideReservedPolicy.ASK);
	}
	
	/**
	 * Executes the AvMoveCommand in the correct mode.
	 * @param responseHandler the {@link ResponseHandler} to use.
	 * @param node the {@link Node} to operate on.
	 * @throws CommandFailedException if anything goes wrong on the server.
	 * @throws OperationVetoException if the operation was vetoed.
	 */
	@Override
	public void executeMove(ResponseHandler responseHandler, Node node) throws CommandFailedException,
	OperationVetoException {

		// The visitor reads the new parent and the flags through the enclosing instance.
		final AvMoveVisitor visitor = new AvMoveVisitor(responseHandler, this);

		node.accept(visitor);

		result = visitor.getResult();

		// After executeMove the result is never null; visitors that set nothing (referenced
		// assets, rendered effects) leave empty lists.
		if(result == null) {
			result = new MoveResult(Collections.emptyList(), Collections.emptyList());
		}
	}

	/**
	 * Returns the {@link MoveResult}. Valid after the move was executed. 
	 * @return the {@link MoveResult}.
	 */
	public MoveResult getResult() {
		return result;
	}
		
	@Override
	@SneakyThrows
	public AvMoveCommand createCommand() {    	
		// SneakyThrows lets a checked exception from clone pass without being declared.
		return (AvMoveCommand)clone();
	}

	/**
	 * @return true if this command is executed in legacy mode.
	 */
	private boolean isExecuteInLegacyMode() {
		return executeInLegacyMode;
	}

	/**
	 * Sets the flag for executing this command in legacy mode.
	 * @param executeInLegacyMode the flag for legacy mode.
	 */
	private void setExecuteInLegacyMode(boolean executeInLegacyMode) {
		this.executeInLegacyMode = executeInLegacyMode;
	}

	/**
	 * @return the flag for the referenced assets.
	 */
	private boolean doMoveReferencedAssets() {
		return doMoveReferencedAssets;
	}

	/**
	 * Sets the flag for the referenced assets.
	 * @param doMoveReferencedAssets the flag.
	 */
	private void setDoMoveReferencedAssets(boolean doMoveReferencedAssets) {
		this.doMoveReferencedAssets = doMoveReferencedAssets;
	}

	/**
	 * Visitor that does the actual moving.
	 */
	class AvMoveVisitor extends MoveVisitor {

		/**
		 * The {@link MoveResult} of this move operation. Since visitor cannot have results, this will be
		 * assigned inside visitLink and returned in getResult.
		 */
		private MoveResult result;

		/**
		 * @return the {@link MoveResult}.
		 */
		public MoveResult getResult() {
			return result;
		}

		/**
		 * Constructor for creating a move visitor with a {@link ResponseHandler}
		 *  and a {@link MoveCommand}.
		 * @param responseHandler the {@link ResponseHandler}
		 * @param cmd the {@link MoveCommand}.
		 */
		AvMoveVisitor(ResponseHandler responseHandler, MoveCommand cmd) {
			super(responseHandler, cmd);
		}

		/**
		 * @param node the node to check.
		 * @return true if the MoveMobLinkCommand should be executed.
		 * @throws CommandFailedException if anything goes wrong with the server.
		 */
		private boolean isServerMoveEnabled(DbNode node) throws CommandFailedException {
			// The legacy flag overrides capability; either MOVE_MOB_LINK capability version
			// enables the server move.
			return ! isExecuteInLegacyMode() && ( isCapable(node, CapabilityType.MOVE_MOB_LINK_CAPABLE) || isCapable(node, CapabilityType.MOVE_MOB_LINK_CAPABLE_V2) );
		}

		/**
		 * @param node the {@link DbNode} to check capabilities on.
		 * @param capability the {@link CapabilityType} to check.
		 * @return true if the node has the capabilities.
		 * @throws CommandFailedException if anything goes wrong on the server.
		 */
		private boolean isCapable(DbNode node, CapabilityType capability) throws CommandFailedException {
			// Capabilities are read from the node's connection on every call.
			return node.getConnection().getServerInfo().getCapabilities().contains(capability);
		}

		/**
		 * We explicitly do not want to do anything on referenced assets.
		 * @param node the {@link ReferencedAssetNode} to move.
		 */
		@Override
		public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException,
		OperationVetoException { /* nothing */ }

		/**
		 * Moves a {@link LinkNode} with the {@link MoveMobLinkCommand} or the legacy move.
		 * @param node the {@link LinkNode} to move.
		 */
		@Override
		public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
			
			// Permission is checked before choosing a path, so both paths are vetoed alike.
			checkMove(node);
			
			if(isServerMoveEnabled(node)) {				
				// Receives the enclosing command so it uses the same new parent and settings.
				final MoveMobLinkCommand moveCommand = new MoveMobLinkCommand(AvMoveCommand.this);
				result = moveCommand.execute(getResponseHandler(), node);
			} else {
				legacyMove(node);
				// A legacy move reports empty lists even though the node was moved.
				result = new MoveResult(Collections.emptyList(), Collections.emptyList());
			}
		}

		/**
		 * Executes a legacy move (run command on node and internalMove).
		 * @param assetToMove the {@link LinkNode} to move.
		 * @throws CommandFailedException if the server can't complete the move.
		 * @throws OperationVetoException if the move was vetoed by the user.
		 */
		private void legacyMove(LinkNode assetToMove) throws CommandFailedException, OperationVetoException {
			// avid assets are moved together with their associations
			if( doMoveReferencedAssets() && 
					isAvidNode(assetToMove) ) {

				// Only reached with doMoveReferencedAssets true; the association command moves
				// masters with it false, so recursion stops after one level.
				final AvMoveAssociationLegacyCmd moveCmd = new AvMoveAssociationLegacyCmd();
				// Setting nodes means monikers are never resolved for this single asset.
				moveCmd.setNodes( Collections.singletonList( (Object) assetToMove ) );
				moveCmd.execute(getResponseHandler(), getNewParent());
			} else {
				final ParamList inParams = new ParamList();
				inParams.set("NewParent", getNewParent().getHandle());
				inParams.add("Override", isOverrideReservationEnabled(assetToMove));
				// Captured before the server move, since internalMove needs the former parent.
				final DbNode oldParent = (DbNode)assetToMove.getParent();

				assetToMove.runCommand(getResponseHandler(), "NxNServer_WgMove", inParams);

				// update the local node tree after the server side move
				getNodeAccessor().internalMove(getResponseHandler(),
						assetToMove, oldParent, getNewParent());
			}

		}

		/**
		 * Executes a move on a folder. We need to re-create reservations manually.
		 * @param node the {@link FolderNode} to move.
		 */
		@Override
		public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
			checkMove(node);

			// Reservations are gathered before the folder moves and recreated on it afterwards,
			// with their expiration dates.
			final Collection<ContainerReservation> reservations = AvCopyCmd.evaluateParentReservationsNoExceptionForCortex(getResponseHandler(), node, getNewParent());

			super.visitFolder(node);

			// An empty collection recreates nothing.
			for (ContainerReservation reservation : reservations) {
				final CreateContainerReservationCommand createReservation = CreateContainerReservationCommand.create(reservation.getReserver());
				createReservation.setExpirationDate(reservation.getExpirationDate());
				createReservation.executeCreateContainerReservation(getResponseHandler(), node);
			}
		}

		/**
		 * Files in the media library are not moved; mob links to them are created
		 * in the new parent instead.
		 * @param node the {@link AbstractAssetFileNode} to move.
		 */
		@Override
		public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException,
		OperationVetoException {
			// Media library files stay where they are; mob links to them are created in the new
			// parent.
			if(node.getDbPath().startsWith("/_NXN_SERVER_PRIVATE_ASSETS_/Media Library")) {
				// Filter out Rendered Effects
				if( !node.properties().getString(PropertyKey.MIMETYPE_FORWARD).equals(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT) ) {					
					// Rendered effects get no links and leave the result unset.
					final List<LinkNode> linkNodes = getNodeAccessor().requests(getNewParent()).createMobLinks().nodes(Collections.singletonList(node)).execute().linkNodes();
					result = new MoveResult(Collections.emptyList(), new ArrayList<Node>(linkNodes));
				}
			} else {
				super.visitAbstractAssetFile(node);
			}
		}

		/**
		 * Check move permissions.
		 * @param node the {@link DbNode} to move. Parent will be checked to be the new parent node.
		 */
		@Override
		public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
			// Permission is checked before the base visitor moves the item.
			checkMove(node);
			super.visitDbItem(node);
		}

		/**
		 * @param node node to check
		 * @return true if node is created by avid
		 * @throws CommandFailedException
		 */
		private boolean isAvidNode(DbNode node) throws CommandFailedException {
			final String mt = node.properties().getString(PropertyKey.MIMETYPE_FORWARD);

			return InterplayUtil.getAvidMimeTypes().contains(mt);
		}

		/**
		 * Check the move permission
		 * @param node the node to check.
		 * @throws CommandFailedException if anything goes wrong on the server.
		 * @throws SingleOperationVetoException if the operation was vetoed.
		 */
		private void checkMove(Node node) throws CommandFailedException, SingleOperationVetoException {
			final MovePermission permission = new MovePermission(AvMoveCommand.this.getNewParent());
			// A denied permission vetoes only this move, via SingleOperationVetoException.
			if(node.getSecurityManager().check(node, permission) == false) {
				throw new SingleOperationVetoException();
			}
		}
	}

	/**
	 * constant used to throw exceptions.
	 */
	static String MEDIA_STORE_MOVE_ERROR = "Moving media store objects is not allowed";
}
