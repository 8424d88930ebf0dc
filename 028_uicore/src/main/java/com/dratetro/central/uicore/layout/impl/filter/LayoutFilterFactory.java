/*
 * Builds a layout filter for one user session, so that filtering can depend on who is logged in.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.layout.impl.LayoutFilter;

public interface LayoutFilterFactory  {

	public LayoutFilter createFilter(UserSession userSession);

}
