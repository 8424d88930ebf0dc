package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * Instances of this class represent a tool command to delete unprotected
 * physical files and their file mobs for the given collection of master mobs.
 * 
 */
public class DeleteUnprotectedEssenceCommand extends
		AbstractCommand<List<DeleteUnprotectedEssenceCommand.DeleteResult>> {

	/**
	 * This is null until setMasterMobs is called, and visitDbItem uses it without a check.
	 */
	private Collection<DbNode> masterMobs;
	/**
	 * With no formats set, FormatCount is 0 and an empty Formats list is sent.
	 */
	private Collection<String> formats = Collections.emptyList();
	private boolean preflight = false;
	private boolean override = false;
	private boolean useAffinity = false;
	private boolean forceDeleteLocked;
	private String mobFilterExpression;

	/**
	 * Creates a new instance of {@link DeleteUnprotectedEssenceCommand}. Use
	 * this command to delete unprotected physical files of the given master
	 * clips and the file mobs themselves. Note that the master clips are not
	 * deleted. Use {@link DeleteMasterMobCommand} to delete master clips.
	 * 
	 * @param masterMobs
	 *            list of master clips to apply the operation to.
	 * 
	 * @return the new command instance
	 * @throws NullPointerException
	 *             <code>masterMobs</code> is <code>null</code> or contains
	 *             <code>null</code>
	 */
	public static DeleteUnprotectedEssenceCommand create(List<? extends DbNode> masterMobs) {
		CommandFactory factory = CommandFactory.getInstance();
		DeleteUnprotectedEssenceCommand cmd = factory.createParam(DeleteUnprotectedEssenceCommand.class);
		cmd.setMasterMobs(masterMobs);
		return cmd;
	}

	protected DeleteUnprotectedEssenceCommand() {}

	/**
	 * Sets the list of master clips to apply the operation to.
	 *
	 * @throws NullPointerException
	 *             <code>masterMobs</code> is <code>null</code> or contains
	 *             <code>null</code>
	 */
	public void setMasterMobs(Collection<? extends DbNode> masterMobs) {
		if ((masterMobs == null) || masterMobs.contains(null)) {
			throw new NullPointerException("masterMobs");
		}
		// The copy is stored read-only, so the getter can hand it out directly.
		this.masterMobs = Collections.unmodifiableList(new ArrayList<>(masterMobs));
	}

	/**
	 * Gets the list of master clips to apply the operation to.
	 */
	public Collection<DbNode> getMasterMobs() {
		return masterMobs;
	}

	/**
	 * Sets the list of file formats to consider unprotected and thus be
	 * deleted. The default is an empty list.
	 * 
	 * @throws NullPointerException
	 *             <code>formats</code> is <code>null</code> or contains
	 *             <code>null</code>
	 */
	public void setFormats(Collection<String> formats) {
		if ((formats == null) || formats.contains(null)) {
			throw new NullPointerException("formats");
		}
		// The copy is stored read-only, so the getter can hand it out directly.
		this.formats = Collections.unmodifiableList(new ArrayList<>(formats));
	}

	/**
	 * Gets the list of file formats to consider unprotected and thus be
	 * deleted.
	 */
	public Collection<String> getFormats() {
		return formats;
	}

	/**
	 * Sets if the command is to be executed in pre-flight (without
	 * modification) mode.
	 */
	public void setPreflight(boolean preflight) {
		this.preflight = preflight;
	}

	/**
	 * Gets if pre-flight mode is enabled.
	 */
	public boolean getPreflight() {
		return preflight;
	}

	/**
	 * Checks, if the filemobs should still be deletable from locked master
	 * clips
	 *
	 * @return Returns the forceDeleteLocked.
	 */
	public boolean isForceDeleteLocked() {
		return forceDeleteLocked;
	}

	/**
	 * Gets the expression sent to the server as <code>RegExpression</code>
	 * to filter the file mobs.
	 *
	 * @return Returns the mobFilterExpression.
	 */
	public String getMobFilterExpression() {
		return mobFilterExpression;
	}

	/**
	 * Sets the filter expression for the file mobs.
	 * 
	 * <p>
	 * See also: {@link #getMobFilterExpression()}
	 * 
	 * @param mobFilterExpression
	 *            The mobFilterExpression to set.
	 */
	public void setMobFilterExpression(String mobFilterExpression) {
		this.mobFilterExpression = mobFilterExpression;
	}

	/**
	 * Allow FileMob deletion for locked master clips.
	 *
	 * @param forceDeleteLocked
	 *            The forceDeleteLocked to set.
	 */
	public void setForceDeleteLocked(boolean forceDeleteLocked) {
		this.forceDeleteLocked = forceDeleteLocked;
	}

	/**
	 * Sets the administrator override accept.
	 *
	 * @param override
	 *            If true, the server will not check different protections.
	 */
	public void setAdministratorOverride(boolean override) {
		this.override = override;
	}

	/**
	 * Gets the administrator override accept.
	 *
	 * @return True if the administrator override was set.
	 */
	public boolean getAdministratorOverride() {
		return this.override;
	}

	/**
	 * Delete the physical files and the file mobs of unprotected files for
	 * the given formats (see {@link #getFormats()}).
	 * 
	 * @param handler
	 *            The {@link ResponseHandler} for call backs.
	 * @param node
	 *            The {@link Node} to run the command on.
	 * @return The list of {@link DbNode file mobs}, deleted and not deleted,
	 *         with the {@link DeleteResult#getErrorCode() error codes}
	 */
	public List<DeleteResult> executeDeleteUnprotectedEssence(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		return execute(handler, node);
	}

	/** A file mob and its error code for delete unprotected files command. */
	public static class DeleteResult {

		private final DbNode fmob;
		private final int errorCode;

		private DeleteResult(DbNode fmob, int errorCode) {
			this.fmob = fmob;
			this.errorCode = errorCode;
		}

		/** Get the file mob. */
		public DbNode getFileMob() {
			return fmob;
		}

		/** Get the error code. */
		public int getErrorCode() {
			return errorCode;
		}

		@Override
		public String toString() {
			return new ToStringHelper(this).appendProperties(this).toString();
		}

	}

	@Override
	protected AbstractVisitorCommand<List<DeleteResult>> internalCommand() {
		return new AbstractVisitorCommand<List<DeleteResult>>() {

			@Override
			public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException {
				// run the command on the target of the referenced asset
				node.acceptOnTarget(this);
			}

			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				final ParamList inParams = new ParamList();
				inParams.set("Preflight", preflight);
				inParams.set("AdministratorOverride", override);
				inParams.set("FormatCount", formats.size());
				

				// Sent as the string "1", and only to servers that report the capability.
				// Otherwise the setting is left out silently.
				if (isForceDeleteLocked() && node.hasCapability(CapabilityType.FORCE_DELETE_LOCKED_CAPABLE)) {
				   inParams.set("ForceDeleteLocked", "1");
				}
				// The filter expression depends on the same FORCE_DELETE_LOCKED capability as
				// ForceDeleteLocked.
				if (getMobFilterExpression() != null && node.hasCapability(CapabilityType.FORCE_DELETE_LOCKED_CAPABLE)) { 
				   inParams.set("RegExpression", getMobFilterExpression());
				}
				if(useAffinity) {
					// The value sent is the literal string "useAffinity", not the flag.
					inParams.set("UseAffinity", "useAffinity");
				}
				
				// A single master is padded with the root handle, so that two entries are sent.
				final boolean padding = masterMobs.size() == 1;
				// One master gives MasterCount 2 with entries [master, root], three masters give
				// 3, and an empty list gives 0 with no padding.
				inParams.set("MasterCount", padding ? 2 : masterMobs.size());
				final ParamList inMasters = new ParamList();

				for (DbNode masterMob : masterMobs) {
					// Referenced assets are sent by the handle of their target.
					inMasters.add("Mmob", masterMob instanceof ReferencedAssetNode ? 
							((DbNode) ((ReferencedAssetNode) masterMob).getTarget()).getHandle() :
					masterMob.getHandle());
				}

				if (padding) { // pad with the root handle
					inMasters.add("Mmob", node.getConnection().getRootHandle());
				}

				inParams.set("Masters", inMasters); 

				inParams.set("Formats", new ParamList().addAll("Format", formats));
				final List<DeleteResult> result = new ArrayList<>();
				// The reply may come in several blocks. Results are appended in the order the
				// blocks arrive.
				BlockIteratorUtilities.foreachIterationBlock(getHandler(), node, "NxNServer_WgsDeleteUnprotectedEssence", inParams,
						new BlockHandler() {
							@Override
							public void handleBlock(ParamList outParams) throws CommandFailedException, OperationVetoException {
								final int count = outParams.getInt("Count");
								final ParamList fmobs = (ParamList) outParams.getRequired("Fmobs");
								final List<DbNode> fmobNodes = fmobs.getAllNodes(node.getConnection(), "Fmob");
								if (count != fmobNodes.size()) { // ... and just a paranoia check
									throw new MalformedDataException("Invalid number of file mobs");
								}
								// Errorcode entries are read by the same index as the Fmob nodes.
								for (int i = 0; i < count; i++) {
									final int errorCode = fmobs.getInt("Errorcode", i);
									result.add(new DeleteResult(fmobNodes.get(i), errorCode));
								}
							}
						});
				setResult(Collections.unmodifiableList(result));
			}
		};
	}

	@Override
	public DeleteUnprotectedEssenceCommand clone() {
		// The clone shares the masterMobs and formats lists. The setters replace these lists
		// rather than changing them, so clones do not affect each other's settings.
		return (DeleteUnprotectedEssenceCommand) super.clone();
	}

	public boolean isUseAffinity() {
		return useAffinity;
	}

	public void setUseAffinity(boolean useAffinity) {
		this.useAffinity = useAffinity;
	}
	
}
