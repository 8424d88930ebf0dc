/*
 * Scopes path lookup, search and folder creation to the Catalogs folder of the project held by
 * AvFolder. Each method first resolves that folder with AvFolder.getCatalogsNode and then
 * delegates to the static helpers in AvFolder or AvUtil.
 */
package com.dratetro.workgroup.abplugins.hm;

import com.dratetro.workgroup.abplugins.util.AvConnection;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.search.Condition;

public class AvCatalog extends AvFolder {
	public AvCatalog(AvConnection c) throws CommandFailedException,
			OperationVetoException {
		super(c);
	}

	public AvCatalog(ProjectNode p) throws CommandFailedException,
			OperationVetoException {
		super(p);
	}

	/**
	 * Walks slash-separated folder names below Catalogs and returns null as soon as one segment is
	 * missing.
	 */
	public Node getNodeFromPath(String path) throws CommandFailedException {
		return getNodeFromPath(AvFolder
				.getCatalogsNode(this.pNode), path);
	}

	public NodeCollection searchNodes(Condition cond) throws CommandFailedException {
		return AvUtil.searchNodes(AvFolder.getCatalogsNode(this.pNode),
				cond);
	}

	public NodeCollection searchNodes(String crit) throws CommandFailedException {
		return AvUtil.searchNodes(AvFolder.getCatalogsNode(this.pNode),
				crit);
	}

	@Override
	public FolderNode create(String path) throws CommandFailedException,
			OperationVetoException {
		FolderNode parent = AvFolder.getCatalogsNode(this.pNode);
		FolderNode n = null;

		// Each segment is found or created under the previous folder, so "A/B" yields Catalogs/A/B
		// and reuses A if it already exists. split drops trailing empty segments, and the last
		// folder is returned.
		String nodeNameList[] = path.split("/");

		for (int i = 0; i < nodeNameList.length; i++) {
			n = createFolderNode(parent, nodeNameList[i],
					AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
			parent = n;
		}
		return n;
	}
}
