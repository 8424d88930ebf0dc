/*
 * Connects user session events to a process manager: each new session is wrapped with its default
 * locale and passed to the manager's listener start, or queued while no manager is bound. Binding
 * a manager drains that queue, and a destroyed session's queued entries are dropped by session id.
 * The queue list also serves as the lock for both the queue and the manager reference, so binding,
 * unbinding and session events never interleave.
 */
package com.dratetro.central.rnc.session;

import com.dratetro.central.rnc.process.ProcessManager;
import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.authentication.um.UserSessionEvent;
import com.dratetro.central.services.authentication.um.UserSessionListener;
import com.dratetro.central.services.authentication.um.UserSessionService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

public class SessionListenerImpl implements UserSessionListener {
	
	private static final Logger LOG = Logger.getLogger(SessionListenerImpl.class.toString());

	/**
	 * Starts every queued session under the lock, then clears the queue, so each queued entry is
	 * started exactly once and none is lost to a concurrent create.
	 */
	public void setProcessManager(final ProcessManager processManager) {
		synchronized (userInfoList) {
			this.processManager = processManager;
			for (final UserInfo userInfo: userInfoList) {
				LOG.info("starting ProcessListener with userInfo for " + userInfo.getUserSession().getUserName() + " from list because processManager is now not null");
				processManager.startProcessListener(userInfo);
			}
			userInfoList.clear();
		}
	}


	/**
	 * The argument is ignored; after this, new sessions are queued again.
	 */
	public void unsetProcessManager(ProcessManager processManager) {
		synchronized (userInfoList) {
			this.processManager = null;
		}
	}

	
	private ProcessManager processManager;
	// Sessions created before a process manager was bound; started once one is set.
	private List<UserInfo> userInfoList = new ArrayList<UserInfo>();

	
	
	
	
	public void setUserSessionService(final UserSessionService userSessionService) {
		userSessionService.addUserSessionListener(this);
	}
	
	public void unsetAuthenticationService(final UserSessionService userSessionService) {
		userSessionService.removeUserSessionListener(this);
	}
	
	
	
	

    /**
     * Only queued entries are removed; an already started listener is left alone. Objects.equals
     * tolerates null session ids.
     */
    public void userSessionDestroyed(final UserSessionEvent userSessionEvent) {
        System.out.println("User session has been timed or closed: " + userSessionEvent.getUserSession().getSessionId());
        synchronized (userInfoList) {
            final Iterator<UserInfo> it = userInfoList.iterator();
            while (it.hasNext()) {
                if (Objects.equals(it.next().getUserSession().getSessionId(), userSessionEvent.getUserSession().getSessionId())) {
                    it.remove();
                }
            }
        }
    }
    
    public void userSessionCreated(final UserSessionEvent userSessionEvent) {
    	final UserSession userSession = userSessionEvent.getUserSession();
		
    	final UserInfo u = new UserInfo(userSession, userSession.getDefaultLocale());
				
		synchronized (userInfoList) {
			// Checking inside the lock pairs with the drain in setProcessManager, so nothing is
			// queued after the queue was emptied.
			if (processManager != null) {
				processManager.startProcessListener(u);
			} else {
				userInfoList.add(u);
				LOG.info("adding userInfo for " + u.getUserSession().getUserName() + " to list because processManager is null");
			}
		}
    }
}
