/*
 * Criterion matching user processes whose session user name exactly equals the given name. Other
 * process types never match.
 */
package com.dratetro.central.services.process.criteria;

import com.dratetro.central.services.process.AbstractProcess;
import com.dratetro.central.services.process.UserProcess;

public class AllUserProcesses implements ProcessCriteria {

	private String userName;

	public AllUserProcesses(String userName) {
		// A null name is rejected up front so that matches can call equals on it.
		if (userName == null)
			throw new IllegalArgumentException("userName");
		this.userName = userName;
	}

	@Override
	public boolean matches(AbstractProcess p) {
	   if (p instanceof UserProcess) {
         UserProcess userProcess = (UserProcess)p;
         return userName.equals(userProcess.getUserInfo().getUserSession().getUserName());
      }

      return false;
	}

}
