/*
 * A page exposes only a non-null name, and RootPage implements it.
 */
package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.NonNull;

public interface Page {

	@NonNull
	String getPageName();

}
