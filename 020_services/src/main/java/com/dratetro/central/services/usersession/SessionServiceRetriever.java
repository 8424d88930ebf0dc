/*
 * Maps an HTTP session to its UserSession; the result is marked CheckForNull, so callers must
 * handle a null return.
 */
package com.dratetro.central.services.usersession;

import com.dratetro.central.services.authentication.um.UserSession;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import javax.servlet.http.HttpSession;

public interface SessionServiceRetriever {
	@CheckForNull UserSession getUserSession(@NonNull HttpSession session);
}
