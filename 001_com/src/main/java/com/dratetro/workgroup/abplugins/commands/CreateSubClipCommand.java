/*
 * Builds a subclip by round-tripping AAF files. The master clip is checked out to a temporary AAF
 * file, and the metadata extractor writes a second AAF holding the requested frame range and
 * annotation locators. That file is checked into the target folder as a new link node. The
 * optional head frame and annotation thumbnails are then applied, and the master clip's media
 * status is copied over. Nested finally blocks delete both temporary files whether or not later
 * steps succeed, and the setters validate their inputs, so create returns a command that is ready
 * to execute.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * A command that creates a subclip of a master clip.
 * The subclip will also receive the same media status as its master clip.
 */
public class CreateSubClipCommand extends AbstractCommand<LinkNode> {
	
	/**
	 * The subclip's start in frames from the beginning of the master clip. Zero is allowed, and
	 * setOffset rejects negative values.
	 */
	private long offset;
	private long duration;
	private DbNode masterClip;
	private String clipName;
	private URI headFrame;
	/**
	 * Held as an unmodifiable copy. create starts it as an empty list, so internalCommand does not
	 * see null after create.
	 */
	private List<AnnotationInfo> annotations; 
	
	protected CreateSubClipCommand()
	/* SUPPRESS CHECKSTYLE */
	{
	}
	
	/**
	 * Creates a create subclip command.
	 * 
	 * @param masterClip the master clip (must be a masterclip)
	 * @param clipName the name of the new subclip
	 * @param offset the offset in frames (edit units)
	 * @param duration the length of the new subclip in frames (edit units)
	 */
	public static CreateSubClipCommand create(DbNode masterClip, String clipName, long offset, long duration)
	{
		CreateSubClipCommand result = new CreateSubClipCommand();
		result.setMasterClip(masterClip);
		result.setClipName(clipName);
		result.setOffset(offset);
		result.setDuration(duration);
		result.setAnnotations(Collections.<AnnotationInfo>emptyList());
		return result;
	}
	
	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		if (offset < 0)
		{
			throw new IllegalArgumentException("offset < 0");
		}
		this.offset = offset;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		if (duration < 0)
		{
			throw new IllegalArgumentException("duration < 0");
		}
		this.duration = duration;
	}

	public DbNode getMasterClip() {
		return masterClip;
	}

	public void setMasterClip(DbNode masterClip) {
		if (masterClip == null)
		{
			throw new NullPointerException("masterClip");
		}
		this.masterClip = masterClip;
	}

	public String getClipName() {
		return clipName;
	}

	public void setClipName(String clipName) {
		if (clipName == null)
		{
			throw new NullPointerException("clipName");
		}
		this.clipName = clipName;
	}

	/**
	 * Returns the URI to head frame. The URI points to a frame of the new subclip.
	 * @return the URI to the thumnail frame for this subclip, or <code>null</code> if not set
	 */
	public URI getHeadFrame() {
		return headFrame;
	}

	public void setHeadFrame(URI headFrame) {
		this.headFrame = headFrame;
	}

	/**
	 * @return An unmodifiable list of {@link AnnotationInfo} objects. Never <code>null</code>
	 */
	public List<AnnotationInfo> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(Collection<? extends AnnotationInfo> annotations) {
		// Copying before wrapping means later changes to the caller's collection do not reach this
		// command. A null argument fails in the ArrayList constructor with NullPointerException.
		this.annotations = Collections.unmodifiableList(new ArrayList<AnnotationInfo>(annotations));
	}
	
	protected AbstractVisitorCommand<LinkNode> internalCommand() {
		return new AbstractVisitorCommand<LinkNode>() {
			
			@Override
			public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException
			{
				try
				{
					// Runs first, so a declined duplicate-name prompt vetoes the operation before
					// any temporary file is created or any checkout runs.
					checkNameIsUnique(node);
					
					PlatformFile masterClipAAF = PlatformManager.createTempFile(getMasterClip().getName(), ".aaf");
					AvCheckoutCmd co = AvCheckoutCmd.create();
					co.setId(getMasterClip().getName());
					co.setOutputFile(masterClipAAF.getPath());
					// The checkout runs against the folder's project node and finds the clip by
					// the master clip's name.
					co.execute(getHandler(), JXDKUtilities.getProjectNode(node));
					try
					{
						PlatformFile subClipAAF = PlatformManager.createTempFile("subclip", ".aaf");
						MetaDataExtractor extractor = new MetaDataExtractor();
						// Annotations are converted to the extractor's native locator strings,
						// which are passed along with the frame range.
						String[] locators = AnnotationUtilities.toNativeRepresentation(annotations);
						// Calls into the extractor are serialized on its shared lock.
						synchronized (MetaDataExtractor.LOCK) {
							extractor.createSubClip(masterClipAAF.getPath(), subClipAAF.getPath(), getClipName(), getOffset(), getDuration(), locators);
						}
						
						try
						{
							AvCheckinFolderCmd ci = AvCheckinFolderCmd.create();
							ci.setBinaryFile(subClipAAF.getPath());
							ci.setUpdatePrincipalMobOnly(true);
							LinkNode subClip = ci.execute(getHandler(), node);
							
							if (headFrame != null) {
								AvUtil.setHeadFrame(subClip, headFrame);
							}
							// Thumbnails are stored through a request on the resolved subclip node
							// only when hasThumbnails reports that the annotations have at least
							// one.
							if (AnnotationUtilities.hasThumbnails(annotations)) {
								CommandsNodeAccessor.instance.requests(AvUtil.resolveNode(subClip))
									.storeAnnotationThumbnails()
									.setAnnotations(annotations)
									.execute();
							}

							// Copies the master's media status as a direct property of the
							// subclip. This happens after the head frame and thumbnails are
							// applied and just before the result is set.
							subClip.properties().direct().set(AvPropertyKeys.MEDIA_STATUS, masterClip.properties().get(AvPropertyKeys.MEDIA_STATUS));
							setResult(subClip);
						}
						finally
						{
							subClipAAF.deleteFile();
						}
					}
					finally
					{
						masterClipAAF.deleteFile();
					}
				}
				catch (IOException e)
				{
					throw new CommandFailedException(e);
				}
			}

			private void checkNameIsUnique(FolderNode node) throws CommandFailedException, OperationVetoException {
				// Matches only items directly below the folder whose forward display name equals
				// the new clip name, so items deeper down with the same name do not count.
				Condition alreadyExists = Conditions.and(
						Conditions.directlyBelow(node),
						Conditions.eq(PropertyKey.DISPLAY_NAME_FORWARD, getClipName()));
				Node child = Algorithms.firstNode(IndexedFindCommand.create(alreadyExists).execute(getHandler(), node));
				if (child != null) {
					int res = getHandler().fireYesNoUserEvent(node, 
							"An item with the same name already exists in this folder.\nDo you really want to save the subclip with this name?",
				  	   		"CreateSubClip.NameAlreadyExists", true);
					// Only a result of 0 lets creation proceed. Any other answer throws
					// SingleOperationVetoException, which ends the visit before any file work
					// begins.
					if (res!=0) {
						throw new SingleOperationVetoException();
					}
				}
			}
		};
	}
}
