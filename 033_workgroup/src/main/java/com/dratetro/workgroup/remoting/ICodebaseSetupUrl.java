/*
 * Declares one accessor for a served codebase URL, possibly null.
 */
package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;

public interface ICodebaseSetupUrl {
	
	public @CheckForNull String getServedCodebaseUrl();
	
}
