/*
 * Holds a project node and gives static helpers for folders in that project. They find or create
 * child folders, walk slash-separated paths, resolve the fixed root folders by name or by MIME
 * type, and build display-name paths. Subclasses bind path lookup and create to one root folder;
 * the base create does nothing.
 */
package com.dratetro.workgroup.abplugins.hm;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.AvConnection;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Log;

public class AvFolder {
	private String m_container_path = null;
	/**
	 * Project whose root folders the subclasses search and create under; set once by either
	 * constructor.
	 */
	protected ProjectNode pNode;

	public AvFolder(AvConnection c) throws CommandFailedException,
			OperationVetoException {
		pNode = c.getProjectNode();
	}

	public AvFolder(ProjectNode p) throws CommandFailedException,
			OperationVetoException {
		pNode = p;
	}

	ProjectNode getProjectNode() {
		return pNode;
	}

	/**
	 * Escapes the display name to form the folder's internal name and keeps the unescaped text as
	 * its display name.
	 */
	public static FolderNode createFolderNode(FolderNode parent, String displayName, String type)
		throws CommandFailedException, OperationVetoException {
		String realName=JXDKUtilities.escapeName(displayName);
		return createFolderNode(parent,realName,displayName,type);
	}
	public static FolderNode createFolderNode(FolderNode parent, String name,String displayName,
			String type) throws CommandFailedException,
			OperationVetoException {
		FolderNode n = null;
		Log.writeDebug("createFolderNode(" + parent + "," + name + "," + displayName + ")");

		// All four inputs are required; a null one fails with a localized message before anything
		// is looked up or created.
		if ((parent == null) || (name == null) || (displayName == null) || (type == null)) {
			String errorStr = InterplayLegacyLocalization
					.getInstance()
					.getString(
							"com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
			Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
		}
		// Find-or-create: an existing child with this name is returned as it is, so calling this
		// twice creates only one folder.
		Node node = AvUtil.findFirstChildFolder(parent, name);
		if (node == null) {
			PropertyList pList = new PropertyList();
	
			pList.put(PropertyKey.DISPLAY_NAME_FORWARD, displayName);
	
			pList.put(PropertyKey.MIMETYPE_DIRECT, type);
	
			CreateFolderCommand cmd = CreateFolderCommand.create(name);
	
			// Creates an abstract folder with no local copy, with the display name and MIME type
			// as properties, and executes it with a fresh ResponseHandler.
			cmd.setCreateLocalCopy(false);
			cmd.setAbstractFolder(true);
			cmd.setProperties(pList);
			n = cmd.execute(new ResponseHandler(), parent);
		} else {
			n=(FolderNode)node;
		}
		return n;
	}

	
	/**
	 * Follows the path one name per level from searchRoot. It returns the last folder found, or
	 * null if the path or root is null or any segment is missing; "Catalogs/News" checks Catalogs
	 * first, then News inside it.
	 */
	public static Node getNodeFromPath(FolderNode searchRoot, String path)
			throws CommandFailedException {
		Node n = null;

		if ((path == null) || (searchRoot == null)) {
			return null;
		}

		String nodeNameList[] = path.split("/");

		for (int i = 0; i < nodeNameList.length; i++) {
			n = AvUtil.findFirstChildFolder(searchRoot, nodeNameList[i]);
			if (n == null)
				break;
			searchRoot = (FolderNode) n;
		}
		return n;
	}

	/**
	 * Resolves a moniker within the project of the given folder. A null moniker throws, while a
	 * node that is not a folder, or no node at all, yields null.
	 */
	public static FolderNode getFolderNodeHelper(FolderNode folderNode, String moniker) throws CommandFailedException
	{
		Node n;
		FolderNode container = null;
		if(moniker!=null){
			n = AvUtil.getNodeFromMoniker(JXDKUtilities.getProjectNode(folderNode),moniker);
			if (n instanceof FolderNode)
				container = (FolderNode)n;
		}
		else{
			String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
			Log.writeError(errorStr);
			throw new CommandFailedException(errorStr);
		}
		return container;
	}
	/**
	 * Matches the type against the known root MIME types, ignoring case; an unknown type returns
	 * null, and a null type throws NullPointerException.
	 */
	public static FolderNode getRootNodeByType(ProjectNode node,String type) throws CommandFailedException
	{
		FolderNode folder=null;
		if(type.compareToIgnoreCase(AvConstants.AB_PROPERTY_MIME_TYPE_PROJECT)==0){
			folder=getProjectsNode(node);
		}
		else if(type.compareToIgnoreCase(AvConstants.AB_PROPERTY_MIME_TYPE_CATALOG)==0){
			folder=getCatalogsNode(node);
		}
		else if(type.compareToIgnoreCase(AvConstants.AB_PROPERTY_MIME_TYPE_WORKSPACE)==0){
			folder=getWorkspacesNode(node);
		}
		else if(type.compareToIgnoreCase(AvConstants.AB_PROPERTY_MIME_TYPE_PBDEVICE)==0) {
			folder=getPlayBackDevicesNode(node);
		}
		else if(type.compareToIgnoreCase(AvConstants.AB_PROPERTY_MIME_TYPE_AVID_DISASSOCIATEDMEDIA)==0){
			folder=getAvidDisassociatedMediaNode(node);
		}
		else if(type.compareToIgnoreCase(AvConstants.AB_PROPERTY_MIME_TYPE_LOCAL_BIN)==0){
			folder=AvUtil.getAvidLocalBinNode(node);
		}
		return folder;
	}
	/**
	 * Each root lookup is a one-segment path from the project node, so it returns null if that
	 * folder is absent.
	 */
	public static FolderNode getProjectsNode(ProjectNode pNode) throws CommandFailedException {
		return (FolderNode)getNodeFromPath(pNode,"Projects");
	}

	private static final String PATH_DELIMITER = "/";

	public static FolderNode getCatalogsNode(ProjectNode pNode) throws CommandFailedException {
		return (FolderNode)getNodeFromPath(pNode,"Catalogs");
	}

	public static FolderNode getWorkspacesNode(ProjectNode pNode) throws CommandFailedException {
		return (FolderNode)getNodeFromPath(pNode,"Incoming Media");
	}

	public static FolderNode getPlayBackDevicesNode(ProjectNode pNode) throws CommandFailedException {
		return (FolderNode)getNodeFromPath(pNode,"Sent to Playback");
	}

	public static FolderNode getAvidDisassociatedMediaNode(ProjectNode pNode) throws CommandFailedException {
		return (FolderNode)getNodeFromPath(pNode,"Orphan Clips");
	}

	/**
	 * Builds the path from display names of the node and its ancestors, stopping below the
	 * project. For a chain Project > Catalogs > News, it returns "Catalogs/News".
	 */
	public static String getPathAsDisplayNames(DbNode node) throws CommandFailedException
	{
		ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
		if ( projectNode == null)
		{
			// A node outside any project has no path.
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		Node parent = node;
		while ( parent != null && parent != projectNode)
		{
			String name = (String)DisplayNameAttribute.getInstance().get(parent);
			// Prepends each name, with a slash only between names, so the order runs from the
			// project downward.
			if ( buffer.length() > 0)
			{
				buffer.insert( 0, "/");
			}
			buffer.insert( 0, name);
			parent = parent.getParent();
		}
		// A trailing slash marks a version-control folder.
		if ( node instanceof VersionControlFolderNode)
		{
			buffer.append("/");
		}
		return buffer.toString();
	}


	/**
	 * The base version creates nothing and returns null; AvCatalog, AvProject and AvWorkspace
	 * override it to build under their own root.
	 */
	public FolderNode create(String path) throws CommandFailedException,
			OperationVetoException {
		return null;
	}
}
