package com.dratetro.workgroup.remoting.command.client;

/**
 * Told about the services a client finds and loses (RemoteServiceEvent) and about the updates of
 * its subscriptions (RemoteSubscriptionEvent).
 */
public interface IRemoteServiceListener
{
	void notify(ServiceEvent event);
}
