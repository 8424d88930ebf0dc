package com.dratetro.workgroup.framework.ui;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.awt.Component;
import java.awt.Container;

/**
 * Utility functions for locating objects in GUI component hierarchies. 
 * 
 */
public final class SwingComponentSearch
{
	private SwingComponentSearch() {}
	
	/**
	 * Recursively search for the first child component with the specified name.
	 * 
	 * @param component the search starting point, which is included if it has the name to find.
	 *  
	 * @param name of the sub-component.
	 * 
	 * @see Component#setName(String)
	 * 
	 * @return the component found or null. 
	 */
	@CheckForNull
	public static Component byName(@NonNull Component component, @NonNull String name)
	{
		Component result = null;
		String currentName = component.getName();
		// A match is returned without searching its children. The search is depth-first, returning
		// the first match in component order. Names are compared case-sensitively.
		if (currentName != null && currentName.equals(name)) { 
			result = component; 
		}
		else if (component instanceof Container) {
			// Components with no name are not matched, but a Container is still searched through
			// its getComponents children.
			Component[] children = ((Container) component).getComponents();
	    	for (Component child : children) { 
	    		// Recursion depth equals the depth of the component tree.
	    		result = byName(child, name);
	    		if (null != result) { break; }
	    	}
		}
		return result;
	}
}
