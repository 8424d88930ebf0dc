/*
 * Resolves the UserInfo that belongs to a given servlet HttpSession.
 */
package com.dratetro.central.services.http;

import com.dratetro.central.services.authentication.um.UserInfo;

import javax.servlet.http.HttpSession;

public interface UserInfoRetriever {
	
	public UserInfo retrieveUserInfo(HttpSession httpSession);

}
