/*
 * Exposes a job and service broker to remote clients over Java RMI and adapts each remote call
 * onto the in-process Broker that GlobalBroker returns. Constructing the object exports it, then
 * init creates an RMI registry on the first free port from a fixed retry sequence and binds the
 * object under a name taken from a system property. The request handlers share one pattern. Each
 * casts the untyped request to its own request class and passes that request's fields, plus any
 * empty out-parameter containers, to the matching Broker method. It then wraps the returned
 * DMSResult and the filled containers in a response object. Broker exceptions become error codes
 * in the response instead of remote exceptions, and most handlers time the call through
 * LogStartTime and LogElapsedTime when FINEST logging is on.
 */
package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.broker.GlobalBroker;
import com.dratetro.dms.broker.IUIUpdates;
import com.dratetro.dms.broker.Notifiable;
import com.dratetro.dms.broker.RemoteBroker;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.dms.utils.Version;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIFailureHandler;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Because this class extends UnicastRemoteObject, its implicit super constructor exports the
 * instance before either constructor body runs. The instance is therefore already a live remote
 * object when init hands it to the registry.
 */
public class brokerRMI extends UnicastRemoteObject implements RemoteBroker
{
    /**
     * This is the standard RMI registry port, and it is the first port init tries unless a port is
     * passed to the constructor.
     */
    public static final int BROKER_DEFAULT_RMI_PORT = 1099;
    /**
     * getNextRMIPort moves to this port when the standard port fails, and it is the start of the
     * fallback range.
     */
    public static final int BROKER_SECONDARY_RMI_PORT = 42000;  
    /**
     * This is the gap between consecutive fallback ports, so the sequence after the secondary port
     * runs 42000, 42003, 42006 and so on.
     */
    public static final int RMI_PORT_INTERVAL = 3;
    /**
     * This caps the number of registry attempts in init and also fixes the top of the fallback
     * range. That top is 42000 + 3 * (20 - 2) = 42054, so 1099 plus the nineteen ports from 42000
     * to 42054 make exactly twenty candidates, one per attempt.
     */
    public static final int RMI_PORT_MAX_TRIES = 20;

    /**
     * Carries one call's timing state from LogStartTime to LogElapsedTime. Instances exist only
     * while FINEST logging is enabled; otherwise handlers hold null and the timing code does
     * nothing.
     */
    public class LogTimer
    {
        /**
         * Wall-clock milliseconds taken when the timer starts; LogElapsedTime subtracts this from
         * the time at its own call.
         */
        public long startTime = 0;
        public ConnectionID id = null;
        /**
         * The connection-ID overload always sets this to a fresh ConnectionInfo, even when the ID
         * is null or the broker lookup fails. As a result, LogElapsedTime always picks its
         * connection format for those timers.
         */
        public ConnectionInfo ci = null;
        /**
         * Only the name-based overload sets this. It matters in LogElapsedTime only when ci is
         * null.
         */
        public String listenerName = "";
    }

    /**
     * This is the port for the next registry attempt. init moves it forward after each failure, so
     * once binding succeeds it holds the port actually in use. The int constructor overwrites the
     * default before init reads it.
     */
    private int rmiPort = BROKER_DEFAULT_RMI_PORT;
    /**
     * The logger is named after the package, so setting the level on the package logger controls
     * both the SEVERE reports and the FINEST timing lines.
     */
    private static final Logger s_logger = Logger.getLogger(brokerRMI.class.getPackage().getName());
    /**
     * This level gates both the creation of timers and the output of print, so timing lines appear
     * only when FINEST is loggable for this logger.
     */
    private static final Level TIMING_LOG_LEVEL = Level.FINEST;

    /**
     * Starts a timer for a handler that has a ConnectionID. When FINEST is off it returns null
     * after a single isLoggable check, so timing costs almost nothing in normal running. When
     * FINEST is on, it records the start time and makes an extra Broker.LookUpConnection call to
     * fill in the machine and type details for the final log line.
     */
    private LogTimer LogStartTime(String prefix, ConnectionID id)
    {
        LogTimer timer = null;

        if (s_logger.isLoggable(TIMING_LOG_LEVEL))
        {
            try
            {
                timer = new LogTimer();
                timer.startTime = System.currentTimeMillis();
                timer.id = id;
                timer.ci = new ConnectionInfo();
    
                // A null ID skips the lookup, and the timer keeps an empty ConnectionInfo, so the
                // final line prints whatever an unfilled ConnectionInfo reports.
                if (timer.id != null)
                {
                    broker().LookUpConnection(timer.id, timer.ci);
                }
                else
                {
                    print("TIMING - " + prefix + ": LogStartTime connection ID is null");
                }
            }
            catch (Throwable t)
            {
                // A failed lookup is logged but does not stop the handler. The timer keeps the
                // start time it already recorded and is still returned.
                print("TIMING - " + prefix + ": Caught exception in connection lookup = " + t.getMessage());
                s_logger.log(Level.SEVERE, "LogStartTime", t);
            }
        }

        return timer;
    }
    
    /**
     * Starts a timer for listener registration, which has only a name and no ConnectionID. The
     * timer's ci stays null so LogElapsedTime uses its listener format. As with the other
     * overload, it returns null unless FINEST is loggable.
     */
    private LogTimer LogStartTime(String prefix, String name)
    {
        LogTimer timer = null;

        if (s_logger.isLoggable(TIMING_LOG_LEVEL))
        {
            try
            {
                timer = new LogTimer();
                timer.startTime = System.currentTimeMillis();
                timer.listenerName = name;
            }
            catch (Throwable t)
            {
                print("TIMING - " + prefix + ": Caught exception in connection lookup = " + t.getMessage());
                s_logger.log(Level.SEVERE, "LogStartTime", t);
            }
        }

        return timer;
    }

    /**
     * Logs one timing line, choosing the format by which timer fields are set. Elapsed time is
     * endTime minus startTime; for example, a start of 1000 and an end of 1250 print
     * Elapsed(250ms). A null timer, meaning timing is disabled, does nothing. Throwables are
     * swallowed here so that logging can never change a handler's result.
     */
    private void LogElapsedTime(String prefix, LogTimer timer)
    {
        if (timer != null)
        {
            try
            {
                long endTime = System.currentTimeMillis();
    
                if (timer.ci != null)
                {
                    // Connection type 1 prints as USER, and any other value prints as PROVIDER.
                    print("TIMING - " + prefix + ": Connection(" + timer.id + ") Machine(" + timer.ci.getMachineIP() + "," + timer.ci.getMachine() + ") Type(" + ((timer.ci.getType() == 1) ? "USER" : "PROVIDER") + ") Elapsed(" + (endTime - timer.startTime) + "ms)");
                }
                else if (timer.listenerName != null && timer.listenerName.length() > 0)
                {
                    // Only name-based timers with a non-empty name reach this branch, because
                    // connection-ID timers always have a non-null ci.
                    print("TIMING - " + prefix + ": Listener(" + timer.listenerName + ") Elapsed(" + (endTime - timer.startTime) + "ms)");                
                }
                else
                {
                    // Only name-based timers whose name is null or empty reach this fallback.
                    print("TIMING - " + prefix + ": Connection(" + timer.id + ") Machine(Unavailable) Type(Unavailable) Elapsed(" + (endTime - timer.startTime) + "ms)");
                }
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * Logs at the timing level, so these messages share the FINEST gate with the timers that
     * produce them.
     */
    private void print(String msg)
    {
        s_logger.log(TIMING_LOG_LEVEL, msg);
    }

    private void logln(String msg)
    {
    }

    /**
     * Resolves the broker through GlobalBroker on every call instead of caching it in a field, so
     * each handler uses whatever broker GlobalBroker returns at that moment.
     */
    private Broker broker()
    {
        return GlobalBroker.getBroker();
    }



    /**
     * Starts the registry search at the given port instead of 1099. The port must be stored before
     * init runs, because init reads rmiPort for its first attempt. A RemoteException from the
     * implicit export propagates to the caller.
     */
    public brokerRMI(int port) throws RemoteException
    {
        rmiPort = port;
        init();
    }
    
    /**
     * Starts the registry search at the standard port, which is rmiPort's initial value.
     */
    public brokerRMI() throws RemoteException
    {
        init();
    }
    
    
    /////////////////////////////////////////////////////////////////////////////////


    class myServerSocket extends ServerSocket
    {
        /**
         * A ServerSocket whose accept, bind and close log their failures at SEVERE before the
         * usual handling, so socket problems inside the RMI runtime leave a trace in this
         * package's log.
         */
        public myServerSocket() throws IOException
        {
            super();
        }
        
        /**
         * As with ServerSocket(int), this constructor binds to the port at once.
         */
        public myServerSocket(int port) throws IOException
        {
            super(port);
        }

        /**
         * An IOException is logged and rethrown, so the caller sees the same failure as with a
         * plain ServerSocket. Other exceptions are logged here instead of propagating.
         */
        public Socket accept() throws IOException
        {
            try
            {
                return super.accept();
            }
            catch(IOException err)
            {
                s_logger.log(Level.SEVERE, "myServerSocket.accept", err);
                throw err;
            }
            catch(Exception err)
            {
                s_logger.log(Level.SEVERE, "myServerSocket.accept", err);
            }
            
            return null;
        }
        
        /**
         * Follows the same rule as accept: an IOException is logged then rethrown, and any other
         * exception is logged and not rethrown.
         */
        public void bind(SocketAddress endpoint) throws IOException
        {
            try
            {       
                super.bind(endpoint);
            }
            catch(IOException err)
            {
                s_logger.log(Level.SEVERE, "myServerSocket.bind", err);
                throw err;
            }
            catch(Exception err)
            {
                s_logger.log(Level.SEVERE, "myServerSocket.bind", err);
            }
        }
        
        /**
         * This backlog variant follows the same logging and rethrow rule as the single-argument
         * bind.
         */
        public void bind(SocketAddress endpoint, int backlog) throws IOException
        {
            try
            {       
                super.bind(endpoint, backlog);
            }
            catch(IOException err)
            {
                s_logger.log(Level.SEVERE, "myServerSocket.bind", err);
                throw err;
            }
            catch(Exception err)
            {
                s_logger.log(Level.SEVERE, "myServerSocket.bind", err);
            }
        }
        
        /**
         * close declares no checked exception, so every failure is logged here and none reaches
         * the caller.
         */
        public void close()
        {
            try
            {       
                super.close();
            }
            catch(IOException err)
            {
                s_logger.log(Level.SEVERE, "myServerSocket.close", err);
            }
            catch(Exception err)
            {
                s_logger.log(Level.SEVERE, "myServerSocket.close", err);
            }
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////

    class TimeoutFactory extends RMISocketFactory 
    {
        /**
         * The timeout is in seconds; createSocket converts it to milliseconds.
         */
        private int timeout;

        public TimeoutFactory(int timeout) 
        {
            this.timeout = timeout;
        }

        /**
         * Takes client sockets from RMI's default factory and adds a read timeout. With timeout
         * 30, setSoTimeout receives 30000, and a read that blocks longer throws
         * SocketTimeoutException. A timeout of 0 gives 0, which Java treats as no timeout.
         */
        public Socket createSocket(String host, int port) throws IOException
        {
            Socket ret = getDefaultSocketFactory().createSocket(host, port);
            ret.setSoTimeout(timeout * 1000);
            return ret;
        }
        
        /**
         * Returns a logging myServerSocket bound to the requested port, with SO_REUSEADDR switched
         * on, for the RMI runtime to accept on.
         */
        public ServerSocket createServerSocket(int port) throws IOException
        {
            ServerSocket ss = new myServerSocket(port);
            
            ss.toString();
            
            ss.getReuseAddress();
            
            ss.getSoTimeout();
            
            InetAddress ia = ss.getInetAddress();
            
            ia.getHostAddress();
        
            ss.setReuseAddress(true);
            
            return ss;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////

    class myRMIFailureHandler implements RMIFailureHandler
    {
        public myRMIFailureHandler()
        {
        }
        
        /**
         * Re-runs the full registry setup from the current rmiPort. Returning true tells the RMI
         * runtime to retry creating the server socket. Because init can end the process, a failure
         * reported here can lead to System.exit if no port can be bound.
         */
        public boolean failure(Exception err)
        {
            init();
            return true;
        }
    }  
    
    /////////////////////////////////////////////////////////////////////////////////
    
    public void init()
    {
        // Clients must look up the same name. It comes from the brokername system property and
        // defaults to DMSBroker when that property is unset.
        String name = System.getProperty("brokername", "DMSBroker");

        // Ends the loop early on success, and after the loop it decides whether the process must
        // exit.
        boolean bound = false;

        // try successive ports until the registry is created and bound
        for (int i = 0; i < RMI_PORT_MAX_TRIES && !bound; i++)
        {
            try
            {
                s_logger.info("Attempting to create RMI registry on port: " + rmiPort);

                // This creates and exports a new registry inside this JVM on rmiPort. It throws if
                // the port cannot be used, for example when another registry already holds it.
                Registry r = LocateRegistry.createRegistry(rmiPort);

                // rebind replaces any existing binding under the same name instead of failing on a
                // duplicate, and it can pass this because the constructor has already exported the
                // object.
                r.rebind(name, this);

                bound = true;

                s_logger.info("Created RMI registry on name:" + name + ",port: " + rmiPort);
            }
            catch(Exception err)
            {
                s_logger.log(Level.SEVERE, "Unable to create RMI registry on port: " + rmiPort, err);

                // A failure in either createRegistry or rebind moves to the next port in the
                // sequence. For example, if 1099 and 42000 are both taken, the third attempt uses
                // 42003.
                rmiPort = getNextRMIPort(rmiPort);
            }
        }

        if (!bound)
        {
            // After twenty failed attempts the process exits with status -1, so no constructor
            // call returns an object that was never bound.
            s_logger.log(Level.SEVERE, "FATAL ERROR: Unable to create RMI registry.");
            System.exit(-1);
        }
    }

    // after 1099 step through ports 42000 to 42054, then wrap back to 1099
    public static int getNextRMIPort(int current_port)
    {
        // Leaving the standard port jumps straight to the start of the fallback range.
        if (current_port == BROKER_DEFAULT_RMI_PORT)
        {
            return BROKER_SECONDARY_RMI_PORT;
        }
        else if (current_port >= (BROKER_SECONDARY_RMI_PORT + (RMI_PORT_INTERVAL * (RMI_PORT_MAX_TRIES - 2))))
        {
            // The wrap threshold is 42000 + 3 * 18 = 42054. Any port at or above it wraps to 1099,
            // including a custom starting port such as 50000.
            return BROKER_DEFAULT_RMI_PORT;
        }
        else
        {
            // Every other port steps up by the interval. For example, 42051 becomes 42054, which
            // then wraps on the next call. A custom start of 5000 stays below the threshold for
            // all twenty attempts and tries 5000, 5003, and so on up to 5057.
            return current_port + RMI_PORT_INTERVAL;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////

    public BrokerResponse Connect(Object objrequest) throws RemoteException
    {
        // Opens a connection for the client. No timer is started, because no ConnectionID exists
        // until the broker assigns one.
        logln("Connect...");
        ConnectRequest request = null;

        try
        {
            request = (ConnectRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        // This is an out-parameter that Broker.Connect fills with the new connection's ID. It is
        // returned in the response even when the broker fails, alongside the error code.
        ConnectionID cid = new ConnectionID();
        DMSResult r = DMSResult.errNone;

        try
        {
            r = broker().Connect(cid, request.connectionInfo);
        }
        catch (Exception e)
        {
            // A broker exception is logged and reported as errUnknown in the response, so the
            // client receives a normal reply instead of a RemoteException.
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to connect to broker", e);
        }

        return new ConnectResponse(cid, r);
    }


    /**
     * Forwards the caller's connection ID to Broker.Disconnect and returns only its DMSResult.
     */
    public BrokerResponse Disconnect(Object objrequest) throws RemoteException
    {
        logln("Disconnect...");
        DisconnectRequest request = null;

        try
        {
            request = (DisconnectRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        // The timer starts before the broker call, so its connection lookup sees the connection as
        // it stood before Disconnect ran.
        LogTimer t = LogStartTime("Disconnect", request.connectionID);
        try
        {
            r = broker().Disconnect(request.connectionID);

            logln("Disconnecting with result: " + r.toString());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to disconnect to broker", e);
        }

        DisconnectResponse reply = new DisconnectResponse(r);
        // Elapsed time is logged after the response is built, so the figure covers both the broker
        // call and response construction. Most handlers below use the same order.
        LogElapsedTime("Disconnect", t);
        return reply;
    }


    
    /**
     * Forwards the caller's connection ID to Broker.Heartbeat. It logs at FINE on entry and before
     * returning, and never calls LogElapsedTime, so it produces no FINEST timing line.
     */
    public BrokerResponse Heartbeat(Object objrequest) throws RemoteException {
        s_logger.fine("Heartbeat");
        HeartbeatRequest request = null;

        try {
                request = (HeartbeatRequest) objrequest;
        }
        catch (Throwable ex) {}

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("Heartbeat", request.connectionID);
                
        try {
                r = broker().Heartbeat(request.connectionID);
        }
        catch (Exception e) {
                r = DMSResult.errUnknown;
                s_logger.log(Level.SEVERE, "failed to hearbeat to broker", e);
        }

        HeartbeatResponse reply = new HeartbeatResponse(r);
        
        s_logger.fine("Heartbeat" + t);
        return reply;
    }


    
    /**
     * Forwards one connection ID and one job ID to Broker.DeleteJob. The response carries only the
     * DMSResult, and exceptions become errUnknown after being logged.
     */
    public BrokerResponse DeleteJob(Object objrequest) throws RemoteException
    {
        logln("DeleteJob...");
        DeleteJobRequest request = null;

        try
        {
            request = (DeleteJobRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("DeleteJob", request.connectionID);
        try
        {
            r = broker().DeleteJob(request.connectionID, request.jobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to DeleteJob to broker", e);
        }
        DeleteJobResponse reply = new DeleteJobResponse(r);
        LogElapsedTime("DeleteJob", t);
        return reply;
    }


    /**
     * Passes the request's user name, service name and map through unchanged. Which jobs are
     * affected is decided inside Broker.PurgeJobs; this handler returns only the result code.
     */
    public BrokerResponse PurgeJobs(Object objrequest) throws RemoteException
    {
        logln("PurgeJobs...");
        PurgeJobsRequest request = null;

        try
        {
            request = (PurgeJobsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("PurgeJobs", request.connectionID);
        try
        {
            r = broker().PurgeJobs(request.connectionID, request.userName, request.serviceName, request.map);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to PurgeJobs to broker", e);
        }
        PurgeJobsResponse reply = new PurgeJobsResponse(r);
        LogElapsedTime("PurgeJobs", t);
        return reply;
    }

    
    /**
     * Passes the service name and profile name to Broker.DeleteProfile and reports only the result
     * code.
     */
    public BrokerResponse DeleteProfile(Object objrequest) throws RemoteException
    {
        logln("DeleteProfile...");
        DeleteProfileRequest request = null;

        try
        {
            request = (DeleteProfileRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("DeleteProfile", request.connectionID);
        try
        {
            r = broker().DeleteProfile(request.connectionID, request.serviceName, request.profileName);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to DeleteProfile to broker", e);
        }
        DeleteProfileResponse reply = new DeleteProfileResponse(r);
        LogElapsedTime("DeleteProfile", t);
        return reply;
    }

    
    /**
     * Cancels several jobs in one call. This method declares no RemoteException, so anything
     * thrown outside the guarded blocks reaches the RMI layer unchecked.
     */
    public BrokerResponse CancelJobs(Object objrequest)
    {
        logln("CancelJobs...");
        CancelJobsRequest request = null;

        try
        {
            request = (CancelJobsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("CancelJobs", request.connectionID);
        // Starts empty, and Broker.CancelJobs fills it with a DMSResult per key. If the broker
        // throws partway, entries it has already added are still sent back, with errUnknown as the
        // overall result.
        HashMap<String, DMSResult> resultsMap = new HashMap<String, DMSResult>();

        try
        {
            r = broker().CancelJobs(request.connectionID, request.jobIDList, resultsMap);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to CancelJobs to broker", e);
        }

        CancelJobsResponse reply = null;

        try
        {
            // If the response constructor throws, the failure is logged, null is returned to the
            // client instead of a response, and the elapsed time is still logged.
            reply = new CancelJobsResponse(resultsMap, r);
        }
        catch (Exception e)
        {
            reply = null;
            s_logger.log(Level.SEVERE, "failed to CancelJobs to broker during handling response", e);
        }

        LogElapsedTime("CancelJobs", t);
        return reply;
    }
    

    /**
     * Forwards a single job ID to Broker.CancelJob. Unlike the other handlers, a failed cast of
     * the request is logged at SEVERE.
     */
    public BrokerResponse CancelJob(Object objrequest) throws RemoteException
    {
        logln("CancelJob...");
        CancelJobRequest request = null;

        try
        {
            request = (CancelJobRequest) objrequest;
        }
        catch (Throwable ex) 
        {
            s_logger.log(Level.SEVERE, "failed to CancelJobs to broker", ex);
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("CancelJob", request.connectionID);
        try
        {
            r = broker().CancelJob(request.connectionID, request.jobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to CancelJobs to broker during handling response", e);
        }
        CancelJobResponse reply = new CancelJobResponse(r);
        LogElapsedTime("CancelJob", t);
        return reply;
    }

    
    /**
     * Forwards the connection ID and job ID to Broker.PauseJob. The reply carries only the result
     * code, and broker exceptions are logged as errUnknown.
     */
    public BrokerResponse PauseJob(Object objrequest) throws RemoteException
    {
        logln("PauseJob...");
        PauseJobRequest request = null;

        try
        {
            request = (PauseJobRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("PauseJob", request.connectionID);
        try
        {
            r = broker().PauseJob(request.connectionID, request.jobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to PauseJob to broker", e);
        }

        PauseJobResponse reply = new PauseJobResponse(r);
        LogElapsedTime("PauseJob", t);
        return reply;
    }


    /**
     * Forwards the connection ID and job ID to Broker.ResumeJob, with the same error mapping and
     * timing as PauseJob.
     */
    public BrokerResponse ResumeJob(Object objrequest) throws RemoteException
    {
        logln("ResumeJob...");
        ResumeJobRequest request = null;

        try
        {
            request = (ResumeJobRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ResumeJob", request.connectionID);
        try
        {
            r = broker().ResumeJob(request.connectionID, request.jobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ResumeJob to broker", e);
        }

        ResumeJobResponse reply = new ResumeJobResponse(r);
        LogElapsedTime("ResumeJob", t);
        return reply;
    }


    /**
     * Forwards the connection ID and job ID to Broker.RestartJob and returns only the result code.
     */
    public BrokerResponse RestartJob(Object objrequest) throws RemoteException
    {
        logln("RestartJob...");
        RestartJobRequest request = null;

        try
        {
            request = (RestartJobRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("RestartJob", request.connectionID);
        try
        {
            r = broker().RestartJob(request.connectionID, request.jobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to RestartJob to broker", e);
        }
        RestartJobResponse reply = new RestartJobResponse(r);
        LogElapsedTime("RestartJob", t);
        return reply;
    }


    /**
     * Creates a job for a named service and returns its new ID together with the result code.
     */
    public BrokerResponse SubmitJob(Object objrequest) throws RemoteException
    {
        logln("SubmitJob...");
        SubmitJobRequest request = null;

        try
        {
            request = (SubmitJobRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SubmitJob", request.connectionID);
        // This is an out-parameter that Broker.SubmitJob fills with the new job's ID. It is
        // returned even when submission fails.
        JobID jobID = new JobID();
        // The parameter list is built before the guarded call, so an exception from
        // createParameterList reaches the RMI caller as an exception instead of errUnknown, and no
        // elapsed time is logged.
        JobParameterList parameterList = request.createParameterList();

        try
        {
            r = broker().SubmitJob(request.connectionID, request.serviceName, request.jobInfo, parameterList, jobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to SubmitJob to broker", e);
        }

        SubmitJobResponse reply = new SubmitJobResponse(jobID, r);
        LogElapsedTime("SubmitJob", t);
        return reply;
    }
       
    
    /**
     * Passes the target job ID and a parameter list built from the request to Broker.SetJobParams,
     * and returns only the result code.
     */
    public BrokerResponse SetJobParams(Object objrequest) throws RemoteException
    {
        logln("SetJobParameters...");
        SetJobParametersRequest request = null;

        try
        {
            request = (SetJobParametersRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SetJobParams", request.connectionID);
        JobID jobID = new JobID();
        JobParameterList parameterList = request.createParameterList();

        try
        {
            r = broker().SetJobParams(request.connectionID, request.jobID, request.createParameterList());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to SetJobParams to broker", e);
        }

        SetJobParametersResponse reply = new SetJobParametersResponse(r);
        LogElapsedTime("SetJobParams", t);
        return reply;
    }

       
    /**
     * Passes the recipient and message info from the request to Broker.SubmitMessage; the response
     * carries only the result.
     */
    public BrokerResponse SubmitMessage(Object objrequest) throws RemoteException
    {
        logln("SubmitMessage...");
        SubmitMessageRequest request = null;

        try
        {
            request = (SubmitMessageRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SubmitMessage", request.connectionID);
        try
        {
            r = broker().SubmitMessage(request.connectionID, request.recipient, request.info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to SubmitMessage to broker", e);
        }

        SubmitMessageResponse reply = new SubmitMessageResponse(r);
        LogElapsedTime("SubmitMessage", t);
        return reply;
    }


    /**
     * Passes a message ID and reply info to Broker.SubmitReply, tying the reply to that earlier
     * message, and returns only the result code.
     */
    public BrokerResponse SubmitReply(Object objrequest) throws RemoteException
    {
        logln("SubmitReply...");
        SubmitReplyRequest request = null;

        try
        {
            request = (SubmitReplyRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SubmitReply", request.connectionID);
        try
        {
            r = broker().SubmitReply(request.connectionID, request.messageID, request.info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to SubmitReply to broker", e);
        }

        SubmitReplyResponse reply = new SubmitReplyResponse(r);
        LogElapsedTime("SubmitReply", t);
        return reply;
    }

    
    /**
     * Submits several jobs under one batch name and returns the per-job IDs, the batch ID and the
     * result.
     */
    public BrokerResponse SubmitBatch(Object objrequest) throws RemoteException
    {
        logln("SubmitBatch...");
        SubmitBatchRequest request = null;

        try
        {
            request = (SubmitBatchRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SubmitBatch", request.connectionID);
        // batchID and jiList are both out-parameters. Broker.SubmitBatch fills batchID with the
        // batch's ID and appends each job's ID to jiList.
        JobID batchID = new JobID();
        Vector<JobID> jiList = new Vector<JobID>();
        // Built before the guarded call, so a failure while building the job list reaches the
        // caller as an exception.
        JobStuffList jsList = request.createJobstuffList();

        try
        {
            r = broker().SubmitBatch(request.connectionID, request.batchName, jsList, request.notify, jiList, batchID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to SubmitBatch to broker", e);
        }

        SubmitBatchResponse reply = null;

        try
        {
            // If the response cannot be built, reply stays null, and null is what the client
            // receives.
            reply = new SubmitBatchResponse(jiList, batchID, r);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        LogElapsedTime("SubmitBatch", t);
        return reply;
    }

    
    /**
     * Unlike SubmitJob, this builds the parameter list inside the guarded call, so a failure in
     * createParameterList becomes errUnknown in the response.
     */
    public BrokerResponse SubmitResults(Object objrequest) throws RemoteException
    {
        logln("SubmitResults...");
        SubmitResultsRequest request = null;

        try
        {
            request = (SubmitResultsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SubmitResults", request.connectionID);
        try
        {
            r = broker().SubmitResults(request.connectionID, request.jobID, request.jobInfo, request.createParameterList());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to SubmitResults to broker", e);
        }
        SubmitResultsResponse reply = new SubmitResultsResponse(r);
        LogElapsedTime("SubmitResults", t);
        return reply;
    }

    
    /**
     * Broker.ListResults fills vectorOfJobID with job IDs. The vector and the result code go back
     * together, and a response-construction failure returns null.
     */
    public BrokerResponse ListResults(Object objrequest) throws RemoteException
    {
        logln("ListResults...");
        ListResultsRequest request = null;

        try
        {
            request = (ListResultsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListResults", request.connectionID);

        Vector<JobID> vectorOfJobID = new Vector<JobID>();
        try
        {
            r = broker().ListResults(request.connectionID, vectorOfJobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ListResults to broker", e);
        }

        ListResultsResponse reply = null;
        try
        {
            reply = new ListResultsResponse(vectorOfJobID, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListResults", t);
        return reply;
    }

    
    /**
     * Passes request.numOfJobs through with an empty vector that Broker.ListRequests fills with
     * job IDs.
     */
    public BrokerResponse ListRequests(Object objrequest) throws RemoteException
    {
        logln("ListRequests...");
        ListRequestRequest request = null;

        try
        {
            request = (ListRequestRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListRequests", request.connectionID);
        Vector<JobID> vectorOfJobID = new Vector<JobID>();

        try
        {
            r = broker().ListRequests(request.connectionID, vectorOfJobID, request.numOfJobs);
        }
        catch (Exception e)
        {
            String msg = e.getMessage();
                
            // This is the only handler that distinguishes exception types by message text. The
            // contains check is case-sensitive: a message of connection reset maps to
            // errConnectionTimedOut, while Connection refused, or a null message, maps to
            // errUnknown.
            if (msg != null && msg.contains("connection"))
                r = DMSResult.errConnectionTimedOut;
            else
                r = DMSResult.errUnknown;
            
            s_logger.log(Level.SEVERE, "failed to ListRequests to broker", e);
        }

        ListRequestResponse reply = null;
        try
        {
            reply = new ListRequestResponse(vectorOfJobID, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListRequests", t);
        return reply;
    }

    
    /**
     * Deletes a list of jobs and returns a map of per-key results alongside the overall result
     * code.
     */
    public BrokerResponse DeleteJobs(Object objrequest)
    {
        logln("DeleteJobs...");
        DeleteJobsRequest request = null;

        try
        {
            request = (DeleteJobsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        // This count only labels the log lines, and a null list counts as zero. With three IDs,
        // both timing lines use the prefix DeleteJobs(3). The count is taken before the broker
        // call so that both lines match.
        int numJobs = (request.jobIDList != null) ? request.jobIDList.size() : 0;
        
        LogTimer t = LogStartTime("DeleteJobs(" + numJobs + ")", request.connectionID);
        HashMap<String, DMSResult> resultsMap = new HashMap<String, DMSResult>();

        try
        {
            // The job ID list is passed as received, including when it is null; handling that case
            // is up to Broker.DeleteJobs.
            r = broker().DeleteJobs(request.connectionID, request.jobIDList, resultsMap);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to DeleteJobs to broker", e);
        }

        DeleteJobsResponse reply = null;
        try
        {
            reply = new DeleteJobsResponse(resultsMap, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("DeleteJobs(" + numJobs + ")", t);
        return reply;
    }
    
    
    /**
     * Broker.ListJobStates fills a String-to-String map for the requested job IDs, and that map is
     * returned as received.
     */
    public BrokerResponse ListJobStates(Object objrequest)
    {       
        logln("ListJobStates...");
        ListJobStatesRequest request = null;

        try
        {
            request = (ListJobStatesRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListJobStates", request.connectionID);
        HashMap<String, String> jobStatesMap = new HashMap<String, String>();

        try
        {
            r = broker().ListJobStates(request.connectionID, request.jobIDList, jobStatesMap);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ListJobStates to broker", e);
        }
        ListJobStatesResponse reply = null;
        try
        {
            reply = new ListJobStatesResponse(jobStatesMap, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListJobStates", t);
        return reply;
    }

    
    /**
     * Passes request.jobInfo along with an empty vector that Broker.ListJobs fills with job IDs.
     */
    public BrokerResponse ListJobs(Object objrequest) throws RemoteException
    {
        logln("ListJobs...");
        ListJobsRequest request = null;

        try
        {
            request = (ListJobsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListJobs", request.connectionID);
        Vector<JobID> vectorOfJobID = new Vector<JobID>();

        try
        {
            r = broker().ListJobs(request.connectionID, request.jobInfo, vectorOfJobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ListJobs to broker", e);
        }

        ListJobsResponse reply = null;
        try
        {
            reply = new ListJobsResponse(vectorOfJobID, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListJobs", t);
        return reply;
    }

    
    /**
     * Same shape as ListJobs, but Broker.ListJobsInfo fills a vector of full JobInfo objects
     * instead of IDs. It makes no logln call on entry.
     */
    public BrokerResponse ListJobsInfo(Object objrequest) throws RemoteException
    {       
        ListJobsInfoRequest request = null;

        try
        {
            request = (ListJobsInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListJobsInfo", request.connectionID);
        Vector<JobInfo> vectorOfJobInfo = new Vector<JobInfo>();

        try
        {
            r = broker().ListJobsInfo(request.connectionID, request.jobInfo, vectorOfJobInfo);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ListJobsInfo to broker", e);
        }

        ListJobsInfoResponse reply = null;
        try
        {
            reply = new ListJobsInfoResponse(vectorOfJobInfo, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListJobsInfo", t);
        return reply;
    }

    
    /**
     * Passes a state filter and a start and end index to the broker. The broker fills two vectors,
     * vectorOfMatch with strings and vectorOfJobInfo with job info, and both are returned.
     */
    public BrokerResponse ListJobsInfoSmall(Object objrequest) throws RemoteException
    {       
        ListJobsInfoSmallRequest request = null;

        try
        {
            request = (ListJobsInfoSmallRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListJobsInfoSmall", request.connectionID);
        
        Vector<JobInfo> vectorOfJobInfo = new Vector<JobInfo>();
        Vector<String> vectorOfMatch = new Vector<String>();
        
        try
        {
            r = broker().ListJobsInfoSmall(request.connectionID, request.jobInfo, request.jobstatefilter, request.startindex, request.endindex, vectorOfMatch,  vectorOfJobInfo);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ListJobsInfoSmall to broker", e);
        }

        ListJobsInfoSmallResponse reply = null;
        try
        {
            reply = new ListJobsInfoSmallResponse(vectorOfJobInfo, vectorOfMatch, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListJobsInfoSmall", t);
        return reply;
    }

    
    /**
     * Uses the same request class and the same Broker.ListJobsInfoSmall call as ListJobsInfoSmall.
     * The two differ only in which response class wraps the results, so changes to the broker call
     * belong in both.
     */
    public BrokerResponse ListJobsInfoSmallNoXML(Object objrequest) throws RemoteException
    {       
        ListJobsInfoSmallRequest request = null;

        try
        {
            request = (ListJobsInfoSmallRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListJobsInfoSmallNoXML", request.connectionID);
        
        Vector<JobInfo> vectorOfJobInfo = new Vector<JobInfo>();
        Vector<String> vectorOfMatch = new Vector<String>();
        
        try
        {
            r = broker().ListJobsInfoSmall(request.connectionID, request.jobInfo, request.jobstatefilter, request.startindex, request.endindex, vectorOfMatch,  vectorOfJobInfo);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ListJobsInfoSmallNoXML to broker", e);
        }

        ListJobsInfoSmallResponseNoXML reply = null;
        try
        {
            reply = new ListJobsInfoSmallResponseNoXML(vectorOfJobInfo, vectorOfMatch, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListJobsInfoSmallNoXML", t);
        return reply;
    }

    
    /**
     * Broker.ListProfiles fills a vector of strings for the given service name, and the response
     * carries those strings.
     */
    public BrokerResponse ListProfiles(Object objrequest) throws RemoteException
    {       
        logln("ListProfiles...");
        ListProfilesRequest request = null;

        try
        {
            request = (ListProfilesRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListProfiles", request.connectionID);
        Vector<String> vectorOfStrings = new Vector<String>();

        try
        {
            r = broker().ListProfiles(request.connectionID, request.serviceName, vectorOfStrings);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ListProfiles to broker", e);
        }

        ListProfilesResponse reply = null;
        try
        {
            reply = new ListProfilesResponse(vectorOfStrings, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListProfiles", t);
        return reply;
    }


    /**
     * Like ListProfiles, but the broker fills full Profile objects instead of strings.
     */
    public BrokerResponse ListProfilesInfo(Object objrequest) throws RemoteException
    {
        logln("ListProfilesInfo...");
        ListProfilesInfoRequest request = null;

        try
        {
            request = (ListProfilesInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListProfilesInfo", request.connectionID);
        Vector<Profile> vectorOfProfiles = new Vector<Profile>();

        try
        {
            r = broker().ListProfilesInfo(request.connectionID, request.serviceName, vectorOfProfiles);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ListProfilesInfo to broker", e);
        }
        ListProfilesInfoResponse reply = null;
        try
        {
            reply = new ListProfilesInfoResponse(vectorOfProfiles, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListProfilesInfo", t);
        return reply;
    }

    
    /**
     * Broker.ListProviders fills a vector of strings for the given service name, and that vector
     * is returned with the result code.
     */
    public BrokerResponse ListProviders(Object objrequest) throws RemoteException
    {       
        logln("ListProviders...");
        ListProvidersRequest request = null;

        try
        {
            request = (ListProvidersRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListProviders", request.connectionID);
        Vector<String> vectorOfStrings = new Vector<String>();

        try
        {
            r = broker().ListProviders(request.connectionID, request.serviceName, vectorOfStrings);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to ListProviders to broker", e);
        }

        ListProvidersResponse reply = null;
        try
        {
            reply = new ListProvidersResponse(vectorOfStrings, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListProviders", t);
        return reply;
    }

    
    /**
     * Broker.GetProfile fills a fresh Profile for a service and profile name, and that Profile is
     * returned.
     */
    public BrokerResponse GetProfile(Object objrequest) throws RemoteException
    {       
        logln("GetProfile...");
        GetProfileRequest request = null;

        try
        {
            request = (GetProfileRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetProfile", request.connectionID);
        Profile info = new Profile();
        GetProfileResponse reply;

        try
        {
            r = broker().GetProfile(request.connectionID, request.serviceName, request.profileName, info);
            // The response is built in both the success and the failure paths. If the constructor
            // throws after a successful broker call, the catch builds it again with errUnknown,
            // and a second failure propagates to the caller.
            reply = new GetProfileResponse(info, r);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            s_logger.log(Level.SEVERE, "failed to GetProfile to broker", e);
            reply = new GetProfileResponse(info, r);
        }

        LogElapsedTime("GetProfile", t);
        return reply;
    }


    /**
     * Broker.GetProviderInfo fills a fresh ProviderInfo for a service and provider name.
     * Exceptions here become errUnknown without being logged.
     */
    public BrokerResponse GetProviderInfo(Object objrequest) throws RemoteException
    {       
        logln("GetProviderInfo...");
        GetPrvdrInfRequest request = null;

        try
        {
            request = (GetPrvdrInfRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetProviderInfo", request.connectionID);
        ProviderInfo info = new ProviderInfo();

        try
        {
            r = broker().GetProviderInfo(request.connectionID, request.serviceName, request.providerName, info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        GetPrvdrInfResponse reply = new GetPrvdrInfResponse(info, r);
        LogElapsedTime("GetProviderInfo", t);
        return reply;
    }
    

    /**
     * getProfileName and createProfile run inside the guarded call, so a failure while building
     * the profile becomes errUnknown instead of an exception.
     */
    public BrokerResponse AddProfile(Object objrequest) throws RemoteException
    {       
        logln("AddProfile...");
        AddProfileRequest request = null;

        try
        {
            request = (AddProfileRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AddProfile", request.connectionID);
        try
        {
            r = broker().AddProfile(request.connectionID, request.serviceName, request.getProfileName(), request.createProfile());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        AddProfileResponse reply = new AddProfileResponse(r);
        LogElapsedTime("AddProfile", t);
        return reply;
    }

        
    /**
     * Builds its arguments the same way as AddProfile, and builds the response in both branches
     * the same way as GetProfile.
     */
    public BrokerResponse UpdateProfile(Object objrequest) throws RemoteException
    {       
        logln("UpdateProfile...");
        UpdatePrflRequest request = null;

        try
        {
            request = (UpdatePrflRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("UpdateProfile", request.connectionID);
        UpdatePrflResponse reply;

        try
        {
            r = broker().UpdateProfile(request.connectionID, request.serviceName, request.getProfileName(), request.createProfile());
            reply = new UpdatePrflResponse(r);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            reply = new UpdatePrflResponse(r);
        }
        LogElapsedTime("UpdateProfile", t);
        return reply;
    }

    
    /**
     * Passes six request fields to Broker.AddProvider: service, provider, machine and app names,
     * plus info. It returns only the result.
     */
    public BrokerResponse AddProvider(Object objrequest) throws RemoteException
    {       
        logln("AddProvider...");
        AddProviderRequest request = null;

        try
        {
            request = (AddProviderRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AddProvider", request.connectionID);

        try
        {
            r = broker().AddProvider(request.connectionID, request.serviceName, request.providerName, request.machineName, request.appName, request.info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        AddProviderResponse reply = new AddProviderResponse(r);
        LogElapsedTime("AddProvider", t);
        return reply;
    }

    
    /**
     * Passes the service name and provider name to Broker.DeleteProvider and reports only the
     * result code.
     */
    public BrokerResponse DeleteProvider(Object objrequest) throws RemoteException
    {       
        logln("DeleteProvider...");
        DelProviderRequest request = null;

        try
        {
            request = (DelProviderRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("DeleteProvider", request.connectionID);
        try
        {
            r = broker().DeleteProvider(request.connectionID, request.serviceName, request.providerName);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        DelProviderResponse reply = new DelProviderResponse(r);
        LogElapsedTime("DeleteProvider", t);
        return reply;
    }

      
    /**
     * Passes the service name, provider name and info, in that order, to Broker.SetProviderInfo.
     */
    public BrokerResponse SetProviderInfo(Object objrequest) throws RemoteException
    {       
        logln("SetProviderInfo...");
        SetPrvdrInfRequest request = null;

        try
        {
            request = (SetPrvdrInfRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SetProviderInfo", request.connectionID);

        try
        {
            r = broker().SetProviderInfo(request.connectionID, request.serviceName, request.providerName, request.info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        SetPrvdrInfResponse reply = new SetPrvdrInfResponse(r);
        LogElapsedTime("SetProviderInfo", t);
        return reply;
    }

        
    /**
     * The broker takes the provider name before the service name here, unlike SetProviderInfo.
     * Keep this order when editing either call.
     */
    public BrokerResponse SetCapabilities(Object objrequest) throws RemoteException
    {       
        logln("SetCapabilities...");
        SetCapabilitiesRequest request = null;

        try
        {
            request = (SetCapabilitiesRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SetCapabilities", request.connectionID);
        try
        {
            r = broker().SetCapabilities(request.connectionID, request.providerName, request.serviceName, request.createParameterList());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        SetCapabilitiesResponse reply = new SetCapabilitiesResponse(r);
        LogElapsedTime("SetCapabilities", t);
        return reply;
    }

    
    /**
     * Broker.GetCapabilities fills a fresh CapabilitiesParameterList, again with the provider name
     * before the service name.
     */
    public BrokerResponse GetCapabilities(Object objrequest) throws RemoteException
    {       
        logln("GetCapabilities...");
        GetCapabilitiesRequest request = null;

        try
        {
            request = (GetCapabilitiesRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetCapabilities", request.connectionID);
        CapabilitiesParameterList caps = new CapabilitiesParameterList();

        try
        {
            r = broker().GetCapabilities(request.connectionID, request.providerName, request.serviceName, caps);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        GetCapabilitiesResponse reply = null;
        try
        {
            reply = new GetCapabilitiesResponse(caps, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("GetCapabilities", t);
        return reply;
    }


    /**
     * Passes a user name and info to Broker.SetUserInfo and returns only the result code.
     */
    public BrokerResponse SetUserInfo(Object objrequest) throws RemoteException
    {
        logln("SetUserInfo...");
        SetUserInfoRequest request = null;

        try
        {
            request = (SetUserInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SetUserInfo", request.connectionID);
        try
        {
            r = broker().SetUserInfo(request.connectionID, request.userName, request.info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        SetUserInfoResponse reply = new SetUserInfoResponse(r);
        LogElapsedTime("SetUserInfo", t);
        return reply;
    }
        
    
    /**
     * Broker.ListConnectedProviders fills a vector of strings for the given service name, and the
     * strings go back in a ListConPrvdrsResp.
     */
    public BrokerResponse ListConnectedProviders(Object objrequest) throws RemoteException
    {       
        logln("ListConnectedProviders...");
        ListConPrvdrsReq request = null;

        try
        {
            request = (ListConPrvdrsReq) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListConnectedProviders", request.connectionID);
        Vector<String> vectorOfStrings = new Vector<String>();


        try
        {
            r = broker().ListConnectedProviders(request.connectionID, request.serviceName, vectorOfStrings);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        ListConPrvdrsResp reply = null;
        try
        {
            reply = new ListConPrvdrsResp(vectorOfStrings, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListConnectedProviders", t);
        return reply;
    }

    
    /**
     * Passes request.info with an empty vector that Broker.ListMessages fills with message IDs.
     */
    public BrokerResponse ListMessages(Object objrequest) throws RemoteException
    {       
        logln("ListMessages...");
        ListMessagesRequest request = null;

        try
        {
            request = (ListMessagesRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListMessages", request.connectionID);
        Vector<MessageID> vectorOfMessageIDs = new Vector<MessageID>();


        try
        {
            r = broker().ListMessages(request.connectionID, request.info, vectorOfMessageIDs);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        ListMessagesResponse reply = null;
        try
        {
            reply = new ListMessagesResponse(vectorOfMessageIDs, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListMessages", t);
        return reply;
    }

    /**
     * Sends only the connection ID, so which messages are listed depends on how
     * Broker.ListMyMessages treats that connection.
     */
    public BrokerResponse ListMyMessages(Object objrequest) throws RemoteException
    {       
        logln("ListMyMessages...");
        ListMyMessagesRequest request = null;

        try
        {
            request = (ListMyMessagesRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListMyMessages", request.connectionID);
        Vector<MessageID> vectorOfMessageIDs = new Vector<MessageID>();


        try
        {
            r = broker().ListMyMessages(request.connectionID, vectorOfMessageIDs);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        ListMyMessagesResponse reply = null;
        try
        {
            reply = new ListMyMessagesResponse(vectorOfMessageIDs, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListMyMessages", t);
        return reply;
    }

    
    /**
     * Broker.ListServices fills a vector of strings using only the caller's connection ID.
     */
    public BrokerResponse ListServices(Object objrequest) throws RemoteException
    {       
        logln("ListServices...");
        ListServicesRequest request = null;

        try
        {
            request = (ListServicesRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListServices", request.connectionID);
        Vector<String> vectorOfStrings = new Vector<String>();

        try
        {
            r = broker().ListServices(request.connectionID, vectorOfStrings);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        ListServicesResponse reply = null;
        try
        {
            reply = new ListServicesResponse(vectorOfStrings, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListServices", t);
        return reply;
    }

    
    /**
     * Same shape as ListServices, but calls Broker.ListConnectedServices and wraps the strings in
     * a ListConSrvcsResp.
     */
    public BrokerResponse ListConnectedServices(Object objrequest) throws RemoteException
    {       
        logln("ListConnectedServices...");
        ListConSrvcsReq request = null;

        try
        {
            request = (ListConSrvcsReq) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListConnectedServices", request.connectionID);
        Vector<String> vectorOfStrings = new Vector<String>();

        try
        {
            r = broker().ListConnectedServices(request.connectionID, vectorOfStrings);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        ListConSrvcsResp reply = null;
        try
        {
            reply = new ListConSrvcsResp(vectorOfStrings, r);          
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListConnectedServices", t);
        return reply;
    }

    
    /**
     * Broker.GetRawServiceInputParameterList fills a fresh ServiceParameterList for the given
     * service name. The list is returned even when the broker fails.
     */
    public BrokerResponse GetRawServiceInputParameterList(Object objrequest) throws RemoteException
    {       
        logln("GetRawServiceInputParameterList...");
        GetRawInSParamRequest request = null;

        try
        {
            request = (GetRawInSParamRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetRawServiceInputParameterList", request.connectionID);
        ServiceParameterList slist = new ServiceParameterList();

        try
        {
            r = broker().GetRawServiceInputParameterList(request.connectionID, request.serviceName, slist);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        GetRawInSParamResponse reply = new GetRawInSParamResponse(slist, r);
        LogElapsedTime("GetRawServiceInputParameterList", t);
        return reply;
    }

    
    /**
     * Same shape as the raw variant, but calls Broker.GetServiceInputParameterList.
     */
    public BrokerResponse GetServiceInputParameterList(Object objrequest) throws RemoteException
    {       
        logln("GetServiceInputParameterList...");
        GetInSParamRequest request = null;

        try
        {
            request = (GetInSParamRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetServiceInputParameterList", request.connectionID);
        ServiceParameterList slist = new ServiceParameterList();


        try
        {
            r = broker().GetServiceInputParameterList(request.connectionID, request.serviceName, slist);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        GetInSParamResponse reply = new GetInSParamResponse(slist, r);
        LogElapsedTime("GetServiceInputParameterList", t);
        return reply;
    }

    
    /**
     * Same shape again, calling Broker.GetOfflineServiceInputParameterList and answering with a
     * GetOffInSParamRes.
     */
    public BrokerResponse GetOfflineServiceInputParameterList(Object objrequest) throws RemoteException
    {       
        logln("GetOfflnServiceInParameterList...");
        GetOffInSParamReq request = null;

        try
        {
            request = (GetOffInSParamReq) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetOfflineServiceInputParameterList", request.connectionID);
        ServiceParameterList slist = new ServiceParameterList();

        try
        {
            r = broker().GetOfflineServiceInputParameterList(request.connectionID, request.serviceName, slist);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        GetOffInSParamRes reply = new GetOffInSParamRes(slist, r);
        LogElapsedTime("GetOfflineServiceInputParameterList", t);
        return reply;
    }

    
    /**
     * Broker.GetServiceOutputParameterList fills the output list for the given service name.
     */
    public BrokerResponse GetServiceOutputParameterList(Object objrequest) throws RemoteException
    {       
        logln("GetRawServiceOutputParameterList...");
        GetOutSParamRequest request = null;

        try
        {
            request = (GetOutSParamRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetServiceOutputParameterList", request.connectionID);
        ServiceParameterList slist = new ServiceParameterList();

        try
        {
            r = broker().GetServiceOutputParameterList(request.connectionID, request.serviceName, slist);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        GetOutSParamResponse reply = new GetOutSParamResponse(slist, r);
        LogElapsedTime("GetServiceOutputParameterList", t);
        return reply;
    }

        
    /**
     * Both the input and output lists are built from the request inside the guarded call, so a
     * failure in either becomes errUnknown.
     */
    public BrokerResponse SetServiceParameterList(Object objrequest) throws RemoteException
    {       
        logln("SetServiceParameterList...");
        SetSParamRequest request = null;

        try
        {
            request = (SetSParamRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SetServiceParameterList", request.connectionID);

        try
        {
            r = broker().SetServiceParameterList(request.connectionID, request.serviceName, request.createInParameterList(), request.createOutParameterList());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        SetSParamResponse reply = new SetSParamResponse(r);
        LogElapsedTime("SetServiceParameterList", t);
        return reply;
    }


    /**
     * Broker.GetServiceInfo fills a fresh ServiceInfo. As in GetProfile, the response is built
     * again with errUnknown if the first construction throws.
     */
    public BrokerResponse GetServiceInfo(Object objrequest) throws RemoteException
    {       
        logln("GetServiceInfo...");
        GetSrvcInfResponse reply = null;
        GetSrvcInfRequest request = null;

        try
        {
            request = (GetSrvcInfRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetServiceInfo", request.connectionID);
        ServiceInfo info = new ServiceInfo();

        try
        {
            r = broker().GetServiceInfo(request.connectionID, request.serviceName, info);
            reply = new GetSrvcInfResponse(info, r);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            reply = new GetSrvcInfResponse(info, r);
        }
        LogElapsedTime("GetServiceInfo", t);
        return reply;
    }

    
    /**
     * The service info is built from the request inside the guarded call and passed with the
     * service name.
     */
    public BrokerResponse SetServiceInfo(Object objrequest) throws RemoteException
    {       
        logln("SetServiceInfo...");
        SetSrvcInfRequest request = null;

        try
        {
            request = (SetSrvcInfRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SetServiceInfo", request.connectionID);

        try
        {
            r = broker().SetServiceInfo(request.connectionID, request.serviceName, request.createInfo());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        SetSrvcInfResponse reply = new SetSrvcInfResponse(r);
        LogElapsedTime("SetServiceInfo", t);
        return reply;
    }

    
    /**
     * Passes no service name, only the info built by createInfo. It answers with the same
     * AddServiceResponse class as AddService, so the response type alone does not show which entry
     * point ran.
     */
    public BrokerResponse AddServiceFromXMLString(Object objrequest) throws RemoteException
    {       
        logln("AddService...");
        AddServiceFromXMLStringRequest request = null;

        try
        {
            request = (AddServiceFromXMLStringRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AddServiceFromXMLString", request.connectionID);
        try
        {
            r = broker().AddServiceFromXMLString(request.connectionID, request.createInfo());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        AddServiceResponse reply = new AddServiceResponse(r);
        LogElapsedTime("AddServiceFromXMLString", t);
        return reply;
    }


    /**
     * Passes the service name and the info built from the request to Broker.AddService.
     */
    public BrokerResponse AddService(Object objrequest) throws RemoteException
    {       
        logln("AddService...");
        AddServiceRequest request = null;

        try
        {
            request = (AddServiceRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AddService", request.connectionID);
        try
        {
            r = broker().AddService(request.connectionID, request.serviceName, request.createInfo());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        AddServiceResponse reply = new AddServiceResponse(r);
        LogElapsedTime("AddService", t);
        return reply;
    }

    
    /**
     * Passes only the service name to Broker.DeleteService and returns the result code.
     */
    public BrokerResponse DeleteService(Object objrequest) throws RemoteException
    {       
        logln("DeleteService...");
        DelServiceRequest request = null;

        try
        {
            request = (DelServiceRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("DeleteService", request.connectionID);
        try
        {
            r = broker().DeleteService(request.connectionID, request.serviceName);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        DelServiceResponse reply = new DelServiceResponse(r);
        LogElapsedTime("DeleteService", t);
        return reply;
    }

    
    /**
     * Broker.AcceptMessage fills a fresh MessageInfo for request.id, and that info is returned
     * with the result.
     */
    public BrokerResponse AcceptMessage(Object objrequest) throws RemoteException
    {       
        logln("AcceptMessage...");
        AcceptMessageRequest request = null;

        try
        {
            request = (AcceptMessageRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AcceptMessage", request.connectionID);
        MessageInfo info = new MessageInfo();

        try
        {
            r = broker().AcceptMessage(request.connectionID, request.id, info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        AcceptMessageResponse reply = null;
        try
        {
            reply = new AcceptMessageResponse(info, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("AcceptMessage", t);
        return reply;
    }

    
    /**
     * Passes request.id to Broker.DeleteMessage, and returns null if the response cannot be built.
     */
    public BrokerResponse DeleteMessage(Object objrequest) throws RemoteException
    {       
        logln("DeleteMessage...");
        DeleteMsgRequest request = null;

        try
        {
            request = (DeleteMsgRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("DeleteMessage", request.connectionID);
        try
        {
            r = broker().DeleteMessage(request.connectionID, request.id);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        DeleteMsgResponse reply = null;
        try
        {
            reply = new DeleteMsgResponse(r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("DeleteMessage", t);
        return reply;
    }

    
    /**
     * Same shape as AcceptMessage, but calls Broker.GetMessageInfo.
     */
    public BrokerResponse GetMessageInfo(Object objrequest) throws RemoteException
    {       
        logln("GetMessageInfo...");
        GetMsgInfoRequest request = null;

        try
        {
            request = (GetMsgInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetMessageInfo", request.connectionID);
        MessageInfo info = new MessageInfo();

        try
        {
            r = broker().GetMessageInfo(request.connectionID, request.id, info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        GetMsgInfoResponse reply = null;
        try
        {
            reply = new GetMsgInfoResponse(info, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("GetMessageInfo", t);
        return reply;
    }


    /**
     * Uses no field of the request and starts no timer. The broker fills the settings map with no
     * connection ID supplied.
     */
    public BrokerResponse GetBrokerSettings(Object objrequest) throws RemoteException
    {
        logln("GetBrokerSettings...");

        HashMap<String,String> settingsHash = new HashMap<String,String>();

        GetBrokerSettingsRequest request = null;

        try
        {
            request = (GetBrokerSettingsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;
        
        try
        {
            r = broker().GetBrokerSettings(settingsHash);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        
        GetBrokerSettingsResponse reply = null;

        try
        {
            // This response class takes the result code before the data, unlike the other
            // responses here.
            reply = new GetBrokerSettingsResponse(r, settingsHash);
        }
        catch (Exception e)
        {
            reply = null;
        }

        return reply;
    }


    /**
     * Broker.AcceptRequests fills a fresh JobInfo and a fresh JobParameterList for the requested
     * job, and both are returned.
     */
    public BrokerResponse AcceptRequests(Object objrequest) throws RemoteException
    {       
        logln("AcceptRequest...");
        AcceptRequestRequest request = null;

        try
        {
            request = (AcceptRequestRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AcceptRequests", request.connectionID);
        JobInfo jobInfo = new JobInfo();
        JobParameterList parameterList = new JobParameterList();

        try
        {
            r = broker().AcceptRequests(request.connectionID, request.jobID, jobInfo, parameterList);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        AcceptRequestResponse reply = null;
        try
        {
            reply = new AcceptRequestResponse(jobInfo, parameterList, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("AcceptRequests", t);
        return reply;
    }
    

    /**
     * Broker.ListUsers fills a vector of strings using only the connection ID.
     */
    public BrokerResponse ListUsers(Object objrequest) throws RemoteException
    {       
        logln("ListUsers...");
        ListUsersRequest request = null;

        try
        {
            request = (ListUsersRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListUsers", request.connectionID);

        Vector<String> vectorOfStrings = new Vector<String>();
        try
        {
            r = broker().ListUsers(request.connectionID, vectorOfStrings);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        ListUsersResponse reply = null;
        try
        {
            reply = new ListUsersResponse(vectorOfStrings, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListUsers", t);
        return reply;
    }

    
    /**
     * Like ListUsers, but the broker fills UserInfo objects.
     */
    public BrokerResponse ListUsersInfo(Object objrequest) throws RemoteException
    {       
        logln("ListUsersInfo...");
        ListUsersInfoRequest request = null;

        try
        {
            request = (ListUsersInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListUsersInfo", request.connectionID);

        Vector<UserInfo> vectorOfUserInfo = new Vector<UserInfo>();
        try
        {
            r = broker().ListUsersInfo(request.connectionID, vectorOfUserInfo);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        ListUsersInfoResponse reply = null;
        try
        {
            reply = new ListUsersInfoResponse(vectorOfUserInfo, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListUsersInfo", t);
        return reply;
    }

        
    /**
     * Broker.ListConnectedUsers fills a vector of strings, which is returned in a
     * ListConUsersResponse.
     */
    public BrokerResponse ListConnectedUsers(Object objrequest) throws RemoteException
    {       
        logln("ListConnectedUsers...");
        ListConUsersRequest request = null;

        try
        {
            request = (ListConUsersRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListConnectedUsers", request.connectionID);
        Vector<String> vectorOfStrings = new Vector<String>();
        try
        {
            r = broker().ListConnectedUsers(request.connectionID, vectorOfStrings);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        ListConUsersResponse reply = null;
        try
        {
            reply = new ListConUsersResponse(vectorOfStrings, r);
        }
        catch (Exception e)
        {
            reply = null;
        }

        LogElapsedTime("ListConnectedUsers", t);
        return reply;
    }
        

    /**
     * Broker.AcceptResults fills a JobInfo and a JobParameterList. The response is rebuilt with
     * errUnknown if the first construction throws.
     */
    public BrokerResponse AcceptResults(Object objrequest) throws RemoteException
    {       
        logln("AcceptResults...");
        AcceptResultsRequest request = null;

        try
        {
            request = (AcceptResultsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AcceptResults", request.connectionID);
        JobInfo jobInfo = new JobInfo();
        JobParameterList jobResults = new JobParameterList();
        AcceptResultsResponse reply = null;

        try
        {
            r = broker().AcceptResults(request.connectionID, request.jobID, jobInfo, jobResults);
            reply = new AcceptResultsResponse(jobInfo, jobResults, r);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            reply = new AcceptResultsResponse(jobInfo, jobResults, r);
        }

        LogElapsedTime("AcceptResults", t);
        return reply;
    }


    /**
     * Broker.GetJobResults fills only a JobParameterList, with the same two-branch response
     * construction as AcceptResults.
     */
    public BrokerResponse GetJobResults(Object objrequest) throws RemoteException
    {       
        logln("GetJobResults...");
        GetJobResultsRequest request = null;

        try
        {
            request = (GetJobResultsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetJobResults", request.connectionID);
        JobParameterList jobResults = new JobParameterList();
        GetJobResultsResponse reply = null;

        try
        {
            r = broker().GetJobResults(request.connectionID, request.jobID, jobResults);
            reply = new GetJobResultsResponse(jobResults, r);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
            reply = new GetJobResultsResponse(jobResults, r);
        }

        LogElapsedTime("GetJobResults", t);
        return reply;
    }

    
    /**
     * Asks about request.idToCheck, which can differ from the caller's own ID. The timer's lookup
     * uses the caller's connectionID, not the ID being checked.
     */
    public BrokerResponse GetConnectionInfo(Object objrequest) throws RemoteException
    {       
        logln("GetConnectionInfo...");
        GetConInfoRequest request = null;

        try
        {
            request = (GetConInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetConnectionInfo", request.connectionID);
        ConnectionInfo info = new ConnectionInfo();

        try
        {
            r = broker().GetConnectionInfo(request.connectionID, request.idToCheck, info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        GetConInfoResponse reply = new GetConInfoResponse(info, r);
        LogElapsedTime("GetConnectionInfo", t);
        return reply;
    }

    
    /**
     * Broker.GetJobInfo fills a fresh JobInfo for the job ID. The cast guard catches Exception
     * instead of Throwable, which still covers ClassCastException.
     */
    public BrokerResponse GetJobInfo(Object objrequest) throws RemoteException
    {       
        logln("GetJobInfo...");
        GetJobInfoRequest request = null;

        try
        {
            request = (GetJobInfoRequest) objrequest;
        }
        catch (Exception ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetJobInfo", request.connectionID);
        JobInfo jobInfo = new JobInfo();
        try
        {
            r = broker().GetJobInfo(request.connectionID, request.jobID, jobInfo);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        GetJobInfoResponse reply = new GetJobInfoResponse(jobInfo, r);
        LogElapsedTime("GetJobInfo", t);
        return reply;
    }

    
    /**
     * Passes a job ID and request.info to Broker.SetJobInfo and returns only the result code.
     */
    public BrokerResponse SetJobInfo(Object objrequest) throws RemoteException
    {       
        logln("SetJobInfo...");
        SetJobInfoRequest request = null;

        try
        {
            request = (SetJobInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("SetJobInfo", request.connectionID);

        try
        {
            r = broker().SetJobInfo(request.connectionID, request.jobID, request.info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        SetJobInfoResponse reply = new SetJobInfoResponse(r);
        LogElapsedTime("SetJobInfo", t);
        return reply;
    }

    
    /**
     * Broker.GetJobParams fills a fresh JobParameterList for the job ID, and the list is returned
     * even on failure.
     */
    public BrokerResponse GetJobParams(Object objrequest) throws RemoteException
    {       
        logln("GetJobParams...");
        GetJobParamsRequest request = null;

        try
        {
            request = (GetJobParamsRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetJobParams", request.connectionID);
        JobParameterList p = new JobParameterList();

        try
        {
            r = broker().GetJobParams(request.connectionID, request.jobID, p);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        GetJobParamsResponse reply = new GetJobParamsResponse(p, r);
        LogElapsedTime("GetJobParams", t);
        return reply;
    }

    
    /**
     * Broker.GetUserInfo fills a fresh UserInfo for the given user name.
     */
    public BrokerResponse GetUserInfo(Object objrequest) throws RemoteException
    {       
        logln("GetUserInfo...");
        GetUserInfoRequest request = null;

        try
        {
            request = (GetUserInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetUserInfo", request.connectionID);
        UserInfo info = new UserInfo();
        try
        {
            r = broker().GetUserInfo(request.connectionID, request.userName, info);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        GetUserInfoResponse reply = new GetUserInfoResponse(info, r);
        LogElapsedTime("GetUserInfo", t);
        return reply;
    }

    
    /**
     * Passes the user name, password and user info from the request to Broker.AddUser as received.
     */
    public BrokerResponse AddUser(Object objrequest) throws RemoteException
    {       
        logln("AddUser...");
        AddUserRequest request = null;

        try
        {
            request = (AddUserRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AddUser", request.connectionID);
        try
        {
            r = broker().AddUser(request.connectionID, request.userName, request.password, request.userInfo);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        AddUserResponse reply = new AddUserResponse(r);
        LogElapsedTime("AddUser", t);
        return reply;
    }


    /**
     * Passes only the user name to Broker.DeleteUser.
     */
    public BrokerResponse DeleteUser(Object objrequest) throws RemoteException
    {       
        logln("DeleteUser...");
        DeleteUserRequest request = null;

        try
        {
            request = (DeleteUserRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("DeleteUser", request.connectionID);
        try
        {
            r = broker().DeleteUser(request.connectionID, request.userName);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        DeleteUserResponse reply = new DeleteUserResponse(r);
        LogElapsedTime("DeleteUser", t);
        return reply;
    }

    
    /**
     * Passes the user name and the new password to Broker.ChangePassword and returns only the
     * result.
     */
    public BrokerResponse ChangePassword(Object objrequest) throws RemoteException
    {       
        logln("ChangePassword...");
        ChangePasswordRequest request = null;

        try
        {
            request = (ChangePasswordRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ChangePassword", request.connectionID);
        try
        {
            r = broker().ChangePassword(request.connectionID, request.userName, request.newPassword);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        ChangePasswordResponse reply = new ChangePasswordResponse(r);
        LogElapsedTime("ChangePassword", t);
        return reply;
    }

    
    /**
     * Broker.GetVersion fills a fresh Version, which goes back with the result code.
     */
    public BrokerResponse GetVersion(Object objrequest) throws RemoteException
    {       
        logln("GetVersion...");
        GetVersionRequest request = null;

        try
        {
            request = (GetVersionRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("GetVersion", request.connectionID);
        Version version = new Version();

        try
        {
            r = broker().GetVersion(request.connectionID, version);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        GetVersionResponse reply = new GetVersionResponse(version, r);
        LogElapsedTime("GetVersion", t);
        return reply;
    }

    
    /**
     * Passes the service name, info and update count, and receives the allocated job's ID in
     * jobID.
     */
    public BrokerResponse AllocateJob(Object objrequest) throws RemoteException
    {       
        logln("AllocateJob...");
        AllocateJobRequest request = null;

        try
        {
            request = (AllocateJobRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AllocateJob", request.connectionID);
        JobID jobID = new JobID();
        try
        {
            r = broker().AllocateJob(request.connectionID, request.serviceName, request.info, request.updateCount, jobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        AllocateJobResponse reply = new AllocateJobResponse(jobID, r);
        LogElapsedTime("AllocateJob", t);
        return reply;
    }

    
    /**
     * Passes the job ID to Broker.KickOffJob and returns only the result code.
     */
    public BrokerResponse KickOffJob(Object objrequest) throws RemoteException
    {       
        logln("KickOffJob...");
        KickOffJobRequest request = null;

        try
        {
            request = (KickOffJobRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("KickOffJob", request.connectionID);

        try
        {
            r = broker().KickOffJob(request.connectionID, request.jobID);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        KickOffJobResponse reply = new KickOffJobResponse(r);
        LogElapsedTime("KickOffJob", t);
        return reply;
    }

    
    /**
     * Broker.ListServicesInfo fills a vector of ServiceInfo. If the response cannot be built, null
     * is returned to the client.
     */
    public BrokerResponse ListServicesInfo(Object objrequest) throws RemoteException
    {       
        logln("ListServicesInfo...");
        ListServicesInfoRequest request = null;

        try
        {
            request = (ListServicesInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("ListServicesInfo", request.connectionID);
        Vector<ServiceInfo> infoVector = new Vector<ServiceInfo>();

        try
        {
            r = broker().ListServicesInfo(request.connectionID, infoVector);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }
        ListServicesInfoResponse reply;

        try
        {
            reply = new ListServicesInfoResponse(infoVector, r);
        }
        catch (Exception e)
        {
            reply = null;
            r = DMSResult.errUnknown;
        }

        LogElapsedTime("ListServicesInfo", t);
        return reply;
    }

    
    /**
     * Passes a job ID and request.jobInfo to Broker.AddToJobInfo.
     */
    public BrokerResponse AddToJobInfo(Object objrequest) throws RemoteException
    {       
        logln("AddToJobInfo...");
        AddJobInfoRequest request = null;

        try
        {
            request = (AddJobInfoRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AddToJobInfo", request.connectionID);

        try
        {
            r = broker().AddToJobInfo(request.connectionID, request.jobID, request.jobInfo);
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        AddJobInfoResponse reply = new AddJobInfoResponse(r);
        LogElapsedTime("AddToJobInfo", t);
        return reply;
    }

       
    /**
     * Builds the parameter list inside the guarded call, so a build failure becomes errUnknown.
     */
    public BrokerResponse AddJobParameters(Object objrequest) throws RemoteException
    {       
        logln("AddJobParameters...");
        AddJobParametersRequest request = null;

        try
        {
            request = (AddJobParametersRequest) objrequest;
        }
        catch (Throwable ex)
        {
        }

        DMSResult r = DMSResult.errNone;

        LogTimer t = LogStartTime("AddJobParameters", request.connectionID);

        try
        {
            r = broker().AddJobParameters(request.connectionID, request.jobID, request.createParameterList());
        }
        catch (Exception e)
        {
            r = DMSResult.errUnknown;
        }

        AddJobParametersResponse reply = new AddJobParametersResponse(r);
        LogElapsedTime("AddJobParameters", t);
        return reply;
    }


    /**
     * Registers a notification target directly with the broker, with no request or response
     * object. Without a guard, a broker exception propagates to the caller and skips the
     * elapsed-time line. The timer is name-based because no ConnectionID object is passed.
     */
    public void AddProviderListener(Notifiable n, String name, String cid_string)
    {
        LogTimer t = LogStartTime("AddProviderListener", name);
        broker().AddProviderListener(n, name, cid_string);
        LogElapsedTime("AddProviderListener", t);
    }


    /**
     * Registers a UI update listener with the same unguarded call and name-based timing as
     * AddProviderListener.
     */
    public void AddUIListener(IUIUpdates n, String name)
    {
        LogTimer t = LogStartTime("AddUIListener", name);
        broker().AddUIListener(n, name);
        LogElapsedTime("AddUIListener", t);
    }



}
