package com.dratetro.central.uicore.impl.layout;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.layout.impl.filter.LayoutFilters;
import com.dratetro.central.util.uiplugin.Layout;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/*
 * This class is responsible for "refreshing" a user session
 * and making sure the user session has the right active role set.
 * 
 * If a user session is referred to as "actual" then we've checked that
 * whichever role is set is the right one as far as we can tell.
 */
public class RoleSwitcher {
	 private final UICoreService uiCoreService;
	 private final LayoutControllerModel model;
	    
	 public RoleSwitcher(UICoreService uiCoreService, LayoutControllerModel model) throws IllegalArgumentException
	 {
		 if (uiCoreService == null)
			 throw new IllegalArgumentException("RoleSwitcher.uiCoreService may not be null");
		 
		 if (model == null)
			 throw new IllegalArgumentException("RoleSwitcher.model may not be null");
		 
		 this.uiCoreService = uiCoreService;
		 this.model = model;
	 }
	     
	 /**
	  * Re-applies the session's own active role through the authentication service and keeps the
	  * locale. A null argument fails with NullPointerException, not IllegalArgumentException.
	  */
	 public UserInfo refresh(UserInfo originalUserInfo)
	 {
		 UserSession originalUserSession = originalUserInfo.getUserSession();
		 UserSession actualUserSession = changeActiveRole(originalUserSession, originalUserSession.getActiveRole());
		 	            	 
		 return new UserInfo(actualUserSession, originalUserInfo.getLocale());
	 }
	 
	 public UserInfo switchActiveRole(UserInfo originalUserInfo, Layout layout, String requestedRoleId) throws IllegalArgumentException
	 {
		 if (originalUserInfo == null)
			 throw new IllegalArgumentException("originalUserInfo may not be null");
		 
		 if (layout == null)
			 throw new IllegalArgumentException("layout may not be null");
		 
		 // Layouts rejected by the supplementary filter keep the current role, and no role lookup
		 // happens.
		 if (isSupplementaryLayout(layout))
		 {
			 return originalUserInfo;
		 }
		 
		 String actualRoleId = determineActualRoleId(originalUserInfo, requestedRoleId, layout);
	        
		 UserSession actualUserSession = changeActiveRole(originalUserInfo.getUserSession(), actualRoleId);
		 
		 return new UserInfo(actualUserSession, originalUserInfo.getLocale());
	 }
	 
	 private boolean isSupplementaryLayout(Layout layout)
	 {
		 return LayoutFilters.rejectSupplementary().accept(layout) == false;
	 }
	 
	 //A right role id is defined as one whose layout set contains the layout being switched to
	 private String determineActualRoleId(UserInfo originalUserInfo, String requestedRoleId, Layout layout)
	 {
		 // A non-blank requested role is used only if its layout set contains this layout.
		 // Otherwise the first role in the mapping's iteration order that contains it is chosen.
		 // The IllegalArgumentException thrown when none match is turned by LayoutController into
		 // a no-layout redirect.
		 Map<String, Set<String>> roleLayoutTree = model.getRoleToLayoutMapping(originalUserInfo.getUserSession());

            if (StringUtils.isNotBlank(requestedRoleId) &&
                	roleLayoutTree.containsKey(requestedRoleId) &&
               		roleLayoutTree.get(requestedRoleId).contains(layout.getId())) {
            	
            	return requestedRoleId;
            }
                   
        	for (Map.Entry<String, Set<String>> entry : roleLayoutTree.entrySet()) {
        		if (entry.getValue().contains(layout.getId())) {
                    return entry.getKey();
                }
            }
        	
            //No role can be deduced
            throw new IllegalArgumentException("No role can be found for requested layout");
	 }
	 
	private UserSession changeActiveRole(UserSession userSession, String roleId) {
		return uiCoreService.getAuthenticationService().getUserAuthentication().changeActiveRole(userSession, roleId);
	}
}
