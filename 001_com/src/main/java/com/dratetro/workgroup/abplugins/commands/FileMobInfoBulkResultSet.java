/*
 * Holds the outcome of a bulk file mob operation as a map from file mob ID to a per-mob result
 * that carries the ID, the file mob node and a success flag.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.Node;

public class FileMobInfoBulkResultSet {

	private final Map<String, FileMobInfoResultSet> fileMobBulkSetResults;

	public static class FileMobInfoResultSet {
		private final String fileMobId;
		private final Node fileMob;
		private final boolean success;

		FileMobInfoResultSet(String fileMobId, Node fileMob,
					boolean success) {
			this.fileMobId = fileMobId;
			this.success = success;
			this.fileMob = fileMob;
		}

		public String getFileMobId() {
			return fileMobId;
		}

		public boolean isSuccess() {
			return success;
		}

		public Node getFileMob() {
			return fileMob;
		}
	}

	public FileMobInfoBulkResultSet() {
		fileMobBulkSetResults = new HashMap< String, FileMobInfoResultSet >();
	}

	/**
	 * Null is rejected up front; the map is kept as an unmodifiable view, so the getter's callers
	 * cannot change it, though later changes to the passed map still show through.
	 */
	FileMobInfoBulkResultSet(Map<String, FileMobInfoResultSet> fileMobBulkSetResults) {
		if (fileMobBulkSetResults == null) {
			throw new NullPointerException("fileMobBulkSetResults");
		}
		this.fileMobBulkSetResults = Collections.unmodifiableMap(fileMobBulkSetResults);
	}

	public Map<String, FileMobInfoResultSet> getFileMobSetInfoResults()
	{
		// When built by the public constructor, this is the empty, modifiable HashMap.
		return fileMobBulkSetResults;
	}
}
