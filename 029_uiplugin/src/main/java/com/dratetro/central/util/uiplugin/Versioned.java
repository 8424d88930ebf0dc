/*
 * Gives a name and a version string; UIPlugin takes both from its bundle info.
 */
package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.NonNull;

public interface Versioned {

	@NonNull
	String getName();

	String getVersion();

}
