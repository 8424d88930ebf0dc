/*
 * Stand-in for the media-services broker's remote interface (outside code that can't be had): the
 * calls that the broker's RMI front (030 brokerRMI) serves. Each takes the request object of the
 * same name and answers a BrokerResponse.
 */
package com.dratetro.dms.broker;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.dratetro.dms.broker.rmi.BrokerResponse;

public interface RemoteBroker extends Remote
{
    BrokerResponse Connect(Object request) throws RemoteException;

    BrokerResponse Disconnect(Object request) throws RemoteException;

    BrokerResponse Heartbeat(Object request) throws RemoteException;

    BrokerResponse DeleteJob(Object request) throws RemoteException;

    BrokerResponse PurgeJobs(Object request) throws RemoteException;

    BrokerResponse DeleteProfile(Object request) throws RemoteException;

    BrokerResponse CancelJobs(Object request) throws RemoteException;

    BrokerResponse CancelJob(Object request) throws RemoteException;

    BrokerResponse PauseJob(Object request) throws RemoteException;

    BrokerResponse ResumeJob(Object request) throws RemoteException;

    BrokerResponse RestartJob(Object request) throws RemoteException;

    BrokerResponse SubmitJob(Object request) throws RemoteException;

    BrokerResponse SetJobParams(Object request) throws RemoteException;

    BrokerResponse SubmitMessage(Object request) throws RemoteException;

    BrokerResponse SubmitReply(Object request) throws RemoteException;

    BrokerResponse SubmitBatch(Object request) throws RemoteException;

    BrokerResponse SubmitResults(Object request) throws RemoteException;

    BrokerResponse ListResults(Object request) throws RemoteException;

    BrokerResponse ListRequests(Object request) throws RemoteException;

    BrokerResponse DeleteJobs(Object request) throws RemoteException;

    BrokerResponse ListJobStates(Object request) throws RemoteException;

    BrokerResponse ListJobs(Object request) throws RemoteException;

    BrokerResponse ListJobsInfo(Object request) throws RemoteException;

    BrokerResponse ListJobsInfoSmall(Object request) throws RemoteException;

    BrokerResponse ListJobsInfoSmallNoXML(Object request) throws RemoteException;

    BrokerResponse ListProfiles(Object request) throws RemoteException;

    BrokerResponse ListProfilesInfo(Object request) throws RemoteException;

    BrokerResponse ListProviders(Object request) throws RemoteException;

    BrokerResponse GetProfile(Object request) throws RemoteException;

    BrokerResponse GetProviderInfo(Object request) throws RemoteException;

    BrokerResponse AddProfile(Object request) throws RemoteException;

    BrokerResponse UpdateProfile(Object request) throws RemoteException;

    BrokerResponse AddProvider(Object request) throws RemoteException;

    BrokerResponse DeleteProvider(Object request) throws RemoteException;

    BrokerResponse SetProviderInfo(Object request) throws RemoteException;

    BrokerResponse SetCapabilities(Object request) throws RemoteException;

    BrokerResponse GetCapabilities(Object request) throws RemoteException;

    BrokerResponse SetUserInfo(Object request) throws RemoteException;

    BrokerResponse ListConnectedProviders(Object request) throws RemoteException;

    BrokerResponse ListMessages(Object request) throws RemoteException;

    BrokerResponse ListMyMessages(Object request) throws RemoteException;

    BrokerResponse ListServices(Object request) throws RemoteException;

    BrokerResponse ListConnectedServices(Object request) throws RemoteException;

    BrokerResponse GetRawServiceInputParameterList(Object request) throws RemoteException;

    BrokerResponse GetServiceInputParameterList(Object request) throws RemoteException;

    BrokerResponse GetOfflineServiceInputParameterList(Object request) throws RemoteException;

    BrokerResponse GetServiceOutputParameterList(Object request) throws RemoteException;

    BrokerResponse SetServiceParameterList(Object request) throws RemoteException;

    BrokerResponse GetServiceInfo(Object request) throws RemoteException;

    BrokerResponse SetServiceInfo(Object request) throws RemoteException;

    BrokerResponse AddServiceFromXMLString(Object request) throws RemoteException;

    BrokerResponse AddService(Object request) throws RemoteException;

    BrokerResponse DeleteService(Object request) throws RemoteException;

    BrokerResponse AcceptMessage(Object request) throws RemoteException;

    BrokerResponse DeleteMessage(Object request) throws RemoteException;

    BrokerResponse GetMessageInfo(Object request) throws RemoteException;

    BrokerResponse GetBrokerSettings(Object request) throws RemoteException;

    BrokerResponse AcceptRequests(Object request) throws RemoteException;

    BrokerResponse ListUsers(Object request) throws RemoteException;

    BrokerResponse ListUsersInfo(Object request) throws RemoteException;

    BrokerResponse ListConnectedUsers(Object request) throws RemoteException;

    BrokerResponse AcceptResults(Object request) throws RemoteException;

    BrokerResponse GetJobResults(Object request) throws RemoteException;

    BrokerResponse GetConnectionInfo(Object request) throws RemoteException;

    BrokerResponse GetJobInfo(Object request) throws RemoteException;

    BrokerResponse SetJobInfo(Object request) throws RemoteException;

    BrokerResponse GetJobParams(Object request) throws RemoteException;

    BrokerResponse GetUserInfo(Object request) throws RemoteException;

    BrokerResponse AddUser(Object request) throws RemoteException;

    BrokerResponse DeleteUser(Object request) throws RemoteException;

    BrokerResponse ChangePassword(Object request) throws RemoteException;

    BrokerResponse GetVersion(Object request) throws RemoteException;

    BrokerResponse AllocateJob(Object request) throws RemoteException;

    BrokerResponse KickOffJob(Object request) throws RemoteException;

    BrokerResponse ListServicesInfo(Object request) throws RemoteException;

    BrokerResponse AddToJobInfo(Object request) throws RemoteException;

    BrokerResponse AddJobParameters(Object request) throws RemoteException;

    void AddProviderListener(Notifiable n, String name, String cid_string) throws RemoteException;

    void AddUIListener(IUIUpdates n, String name) throws RemoteException;
}
