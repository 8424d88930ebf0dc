package com.dratetro.workgroup.abplugins.metadata;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;

/**
 * Collects the asset nodes of a query walk, each with the nesting level it was found at.
 */
public class nodeCollector {

	protected int level;
	protected final List<AbstractAssetFileNode> nodes = new ArrayList<AbstractAssetFileNode>();
	protected final List<Integer> levels = new ArrayList<Integer>();

	public void setLevel(int level) {
		this.level = level;
	}

	public void addNode(AbstractAssetFileNode node) throws CommandFailedException {
		nodes.add(node);
		levels.add(level);
	}

	public List<AbstractAssetFileNode> getNodes() {
		return nodes;
	}
}
