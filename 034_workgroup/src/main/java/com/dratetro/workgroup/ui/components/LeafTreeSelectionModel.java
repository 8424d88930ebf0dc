/*
 * A tree selection model that allows only leaf nodes to be selected. Add and set calls drop every
 * path whose last node has children, then pass the remaining paths to DefaultTreeSelectionModel.
 */
package com.dratetro.workgroup.ui.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class LeafTreeSelectionModel extends DefaultTreeSelectionModel
{
	private static final long serialVersionUID = 1L;

	public LeafTreeSelectionModel()
	{
		super();
	}

	public void addSelectionPaths(TreePath[] p_paths)
	{
		super.addSelectionPaths(getLeafPaths(p_paths));
	}

	public void setSelectionPaths(TreePath[] p_paths)
	{
		super.setSelectionPaths(getLeafPaths(p_paths));
	}

	private TreePath[] getLeafPaths(TreePath[] p_paths)
	{
		// A null or empty array is passed on unchanged. If every path is dropped, an empty array
		// is passed on instead.
		if (p_paths == null || p_paths.length == 0)
		{
			return p_paths;
		}
		List<TreePath> listPaths = new ArrayList<TreePath>(p_paths.length);
		for (int i = 0; i < p_paths.length; i++)
		{
			// The last path component is cast to TreeNode, and any node with zero children counts
			// as a leaf.
			TreeNode node = (TreeNode) p_paths[i].getLastPathComponent();
			if (node.getChildCount() <= 0)
			{
				listPaths.add(p_paths[i]);
			}
		}
		return listPaths.toArray(new TreePath[listPaths.size()]);
	}
}
