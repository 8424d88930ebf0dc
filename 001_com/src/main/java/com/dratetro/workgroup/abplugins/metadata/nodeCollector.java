package com.dratetro.workgroup.abplugins.metadata;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;

/**
 * Takes the asset nodes of a query walk, each after the nesting level it was found at; this base keeps nothing.
 */
public class nodeCollector {

	protected int level;

	public void setLevel(int level) {
		this.level = level;
	}

	public void addNode(AbstractAssetFileNode node) throws CommandFailedException {
	}
}
