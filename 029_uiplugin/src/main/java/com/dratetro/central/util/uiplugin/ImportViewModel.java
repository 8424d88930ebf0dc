package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * An import as the page templates show it: the import and the fingerprint of its resource.
 */
public class ImportViewModel {

	private final Import anImport;
	private final String fingerprint;

	public ImportViewModel(@NonNull Import anImport, @CheckForNull String fingerprint) {
		this.anImport = anImport;
		this.fingerprint = fingerprint;
	}

	public Import getImport() {
		return anImport;
	}

	@CheckForNull
	public String getFingerprint() {
		return fingerprint;
	}

	public String getFullPath() {
		return anImport.getFullPath();
	}

	public String getType() {
		return anImport.getType().name().toLowerCase();
	}

	public boolean isForceReload() {
		return anImport.isForceReload();
	}
}
