/*
 * Wraps a server reply as a read-only map from file mob id to a per-file-mob entry. Each entry
 * extends FileMobInfo with the node of that file mob and, optionally, the ids of its master mobs.
 * Entries are built only inside this package, then handed in as a map.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.ToStringHelper;

/** Abstraction for Bulk File mob info. */
public class FileMobInfoBulkResultGet {

	/** File mob info. */
	public static class FileMobInfoResultGet extends FileMobInfo {

		/**
		 * Stays null when built by the two- or three-argument constructors; only the four-argument
		 * constructor fills it, so callers must handle null.
		 */
		private final List<String> masterMobIds;
		private final Node fileNode;

		FileMobInfoResultGet(String mobId, Node fileNode) {
			super(mobId);
			this.fileNode = fileNode;
			this.masterMobIds = null;
		}

		/**
		 * Unlike the two-argument form, passing null properties here throws NullPointerException
		 * from the FileMobInfo constructor.
		 */
		FileMobInfoResultGet(String mobId, Node fileNode, PropertyList properties) {
			super(mobId, properties);
			this.fileNode = fileNode;
			this.masterMobIds = null;
		}

		FileMobInfoResultGet(String mobId, Node fileNode, PropertyList properties, List<?> masterMobIds) {
			super(mobId, properties);
			this.fileNode = fileNode;
			this.masterMobIds = ArrayUtilities.checkedListCast(masterMobIds, String.class);
		}

		public List<String> getMasterMobIds() {
			return masterMobIds;
		}

		public Node getNode() {
			return fileNode;
		}

		@Override
		public String toString() {
			return new ToStringHelper(this).appendProperties(this).toString();
		}

	}

	private final Map<String, FileMobInfoResultGet> fileMobInfos;

	/**
	 * Constructor.
	 * 
	 * @param fileMobInfos
	 *            the reply from a server.
	 */
	public FileMobInfoBulkResultGet(Map<String, FileMobInfoResultGet> fileMobInfos) {
		if (fileMobInfos == null) {
			throw new NullPointerException("fileMobEntries");
		}
		// The map is wrapped as a view, not copied, so later changes by the caller to the passed
		// map remain visible through getFileMobInfos.
		this.fileMobInfos = Collections.unmodifiableMap(fileMobInfos);
	}

	/**
	 * Get map of file mob ids and the {@link FileMobInfoResultGet file mob
	 * infos}.
	 * 
	 * @return the fileMobIds and infos
	 */
	public Map<String, FileMobInfoResultGet> getFileMobInfos() {
		return fileMobInfos;
	}

	@Override
	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}

}
