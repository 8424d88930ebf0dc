package com.dratetro.central.pushnotification.api;

/*
 * Interface for pushing a message to the client
 * 
 * It will have 3 method, push to all the sessions of clients
 * only to a particular session and
 * push to a all sessions of logged in client.
 * 
 */
public interface ServerPush
{

	/**
	 * Takes a client id, not a session id; pushToParticularSession addresses one session.
	 */
	public void push(String clientId, NotificationDTO notificationDTO);

	public void pushToParticularSession(String sessionId, NotificationDTO notificationDTO);
	
	public void pushToAllClients(NotificationDTO notificationDTO);


}
