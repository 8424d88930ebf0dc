package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;
import com.dratetro.workgroup.abplugins.metadata.UID;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.media.util.UMID;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.annotations.GetAnnotationsCommand;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;

/**
 * Duplicates an AAF in the archive by creating a copy of it with
 * a new MobID.
 * 
 */
public class AvDuplicateCommand implements Command<DbNode>, Param
{
	/**
	 * Null means the duplicate is checked in next to the original, in the original's parent
	 * folder.
	 */
	private FolderNode targetFolder = null; 
	
	/**
	 * Instances come only from create(), so the command factory owns construction.
	 */
	private AvDuplicateCommand() { }

	public static AvDuplicateCommand create()
	{
		return CommandFactory.getInstance().createParam(AvDuplicateCommand.class);
	}

	/**
	 * Clone this object
	 */
	@Override
	public Object clone()
	{
		// Returns null instead of throwing when cloning is not supported, so callers must handle a
		// null copy.
		try
		{
			return super.clone();
		} catch (CloneNotSupportedException ex)
		{
			return null;
		}
	}
	/**
	 * Methods allows to get target folder Node
	 * @return the target folder, or null if none was set
	 */
	
	public FolderNode getTargetFolder()
	{
	    return targetFolder;
	}
	
	/**
	 * Specify target folder Node for duplicated file
	 * @param targetFolder the folder to put the duplicate into;
	 * if it is null the file will be duplicated in the same folder
	 */	
	public void setTargetFolder(FolderNode targetFolder)
	{
	    this.targetFolder = targetFolder;
	}
	

	/**
	 * Execute the duplication command.
	 * @param handler the handler to receive status events.
	 * @param node the node to duplicate.
	 * @return the newly created duplicated item
	 */
	@Override
	public DbNode execute(ResponseHandler handler, Node node)
		throws CommandFailedException, OperationVetoException
	{
		if (Log.getInstance().isLoggable(Log.DEBUG))
		{
			Log.writeDebug("AvDuplicateCommand::execute(" + handler + ',' + node + ')');
		}
		// A null node is rejected with the localized invalid-parameters message before any temp
		// file or server call is made.
		if(node == null)
		{
			String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
			Log.writeError(errorStr + "because of node is null");
			throw new CommandFailedException(errorStr);
		}
		DbNode createdNode = executeDup(handler, node);
		// Cache flushing and the nodes-added event happen only when a duplicate was actually
		// created.
		if (createdNode != null)
		{
			// flush cached properties on the part we have modified.
			createdNode.properties().flushAll();
			
			// if the created item is a link, flush the props of the target
			if (createdNode instanceof LinkNode)
			{
				Node target = ((LinkNode)createdNode).getTarget();
				if (target != null)
				{
					target.properties().flushAll();
				}
			}
			
			NodeEventModel.getInstance().fireNodesAddedEvent(createdNode.getParent(), Collections.singletonList(createdNode));
		}
		return createdNode;	
	}

	/**
	 * Generates new mob name by appending timeString
	 * @param origName - name of original mob
	 * @param timeString - will be appended to name
	 * @return new mob name
	 */
	private static String generateDupName(String origName, String timeString)
	{
	       // Everything from the first "_Dup_" onward is replaced, so repeated duplication never
	       // stacks suffixes. With timeString "2000", "Clip" becomes "Clip_Dup_2000" and
	       // "Clip_Dup_1000_x" also becomes "Clip_Dup_2000". A null origName throws
	       // NullPointerException.
	       int index = origName.indexOf("_Dup_"); //$NON-NLS-1$
	       if (index == -1) {
	           return origName + "_Dup_" + timeString; //$NON-NLS-1$
	        } else {
	            return origName.substring(0, index) + "_Dup_" + timeString; //$NON-NLS-1$
	        }
	  } 
	
	/**
	 * Execute the duplication command.
	 * @param handler the handler to receive status events.
	 * @param node the node to duplicate.
	 * @return the newly created duplicated item
	 */
	public DbNode executeDup(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		File inAAFFile = null;
		File outAAFFile = null;		
		File headframeFile = null;	
		
		try
		{
            UID uid =  UID.GenerateUID(); 			
            String newID = uid.toAAFIDString();          
            // One millisecond stamp is shared by the new name and all temp file names, so files
            // from one run are easy to match in the logs.
            String timeString = Long.toString(Instant.valueOf(new Date()).getMillis());
            
     
         	String displayName = node.properties().getString(PropertyKey.DISPLAY_NAME_FORWARD);
         	String newName = generateDupName(displayName, timeString);
         	String id = node.getName();			
            
			Log.writeDebug("AvDuplicateCommand::executeDup, oldID=" + id + ", New AAF ID is " + newID + ", newName=" + newName); ///$NON-NLS-1$ //$NON-NLS-2$
			
			ProjectNode pNode = JXDKUtilities.getProjectNode(node);

            Log.writeDebug("TimeString=" + timeString); 
            
			// createTempFile needs a prefix of at least three characters and throws otherwise. Its
			// IOException is wrapped as CommandFailedException below.
			inAAFFile = File.createTempFile(id,  "." + timeString + ".aaf");
			outAAFFile = File.createTempFile(newID, "." + timeString + ".aaf");
		    
			Log.writeDebug("AvDuplicateCommand::executeDup inAAFFile is " + inAAFFile.getAbsolutePath()  //$NON-NLS-1$
					+", outAAFFile is " + outAAFFile.getAbsolutePath());  //$NON-NLS-1$
		
			// checkout the item  from the archive
            AvCheckoutCmd coCmd = AvCheckoutCmd.create();
			coCmd.setId(id);
			coCmd.setOutputFile(inAAFFile.getAbsolutePath());
			coCmd.execute(handler, pNode);
			// The same checkout command is reused for the headframe with only the type and output
			// file changed. A failure here is logged and the duplicate goes ahead without a
			// headframe.
			try {			
				// retrieve the headframe as well
				if (node instanceof DbNode) {
					headframeFile = File.createTempFile(id, "." + timeString + ".jpg");
					Log.writeDebug("AvDuplicateCommand::executeDup headframeFile is " + headframeFile.getAbsolutePath());  //$NON-NLS-1$                                
					coCmd.setType("jpg");  //$NON-NLS-1$
					coCmd.setOutputFile(headframeFile.getAbsolutePath());
					coCmd.execute(handler, pNode);
				}
			} catch(CommandFailedException e) {
				Log.writeDebug("Failed to retrieve headframe for id=" + id);  //$NON-NLS-1$
			}  		        		   
			
		    //duplicate mob in AAF file
		
			MetaDataExtractor extractor = new MetaDataExtractor();
			int result = 0;
			// dupMob calls are serialized on the shared MetaDataExtractor.LOCK. Any non-zero
			// result counts as failure.
			synchronized (MetaDataExtractor.LOCK)
			{
				result = extractor.dupMob(id, newID, newName, inAAFFile.getAbsolutePath(), outAAFFile.getAbsolutePath());
			}

            if (result != MetaDataExtractor.NoError)
                throw new CommandFailedException("Failed to duplicate mob, result=" + result);
            
            // call abcheckin
            AvCheckinFolderCmd abcheckin = AvCheckinFolderCmd.create();
            abcheckin.setBinaryFile(outAAFFile.getAbsolutePath());
                        
            // createTempFile leaves an empty file, so a zero length means the headframe checkout
            // wrote nothing and the file is not attached.
            if (headframeFile != null && headframeFile.length() > 0)
                 abcheckin.setHeadframeFile(headframeFile.getAbsolutePath());
                       
			DbNode dupNode = (DbNode) abcheckin.execute(ResponseHandler.NULL_RESPONSE_HANDLER, 
			                                            targetFolder == null ? node.getParent() : targetFolder);
			
			// Only on ALIENBRAIN servers is the creation date set from the initial check-in date.
			if (pNode.getProject().getServerType().equals(Project.ServerType.ALIENBRAIN))
			{
				dupNode.properties().set(AvPropertyKeys.CREATION_DATE, dupNode.properties().get(AvPropertyKeys.INITIAL_CHECKIN_DATE));
			}
			// Annotations are read from the original node and their thumbnails stored on the
			// duplicate, but only when at least one thumbnail exists.
			Map<UMID, AnnotationInfo> annotations = (Map<UMID, AnnotationInfo>)
					GetAnnotationsCommand.create().setRetrieveThumbnails(true).execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
			if (AnnotationUtilities.hasThumbnails(annotations.values()))
			{
				CommandsNodeAccessor.instance.requests(dupNode).storeAnnotationThumbnails().setAnnotations(annotations.values()).execute();
			}

            return dupNode;
		} catch (IOException ex)
		{
			throw new CommandFailedException(ex);
		} finally
		{
			// remove temp files from file system
			if (inAAFFile != null)
			{
				AvCommand.deleteFileIgnoreException(inAAFFile.getAbsolutePath());
			}
			if (outAAFFile != null)
			{
				AvCommand.deleteFileIgnoreException(outAAFFile.getAbsolutePath());
			}
			if (headframeFile != null)
			{
				AvCommand.deleteFileIgnoreException(headframeFile.getAbsolutePath());
			}

		}
	}

}
