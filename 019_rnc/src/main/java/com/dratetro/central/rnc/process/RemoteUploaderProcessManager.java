package com.dratetro.central.rnc.process;

import com.dratetro.central.rnc.remoteuploadservice.RemoteUploadProcessHandler;
import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.rest.resource.provider.SingletonsProvider;

import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * A JAX-RS singleton resource: a GET on this path starts the polling agents the first time and
 * only logs on later calls, and it always answers "ok". The handler has to be injected through
 * setRemoteUploaderProcessHandler before the first start, because the new agents receive it.
 */
@Path("example/start/process")
@Produces({"text/plain"})
@Consumes({"text/plain"})
public class RemoteUploaderProcessManager implements SingletonsProvider, ProcessManager {

	private RemoteUploaderProcessAgent jobWatcher = null;
	
	private RemoteUploaderProcessAgent jobWatcher2 = null;
	
	private Object agentLock = new Object();
	
	private static Logger LOG = Logger.getLogger(RemoteUploaderProcessAgent.class.toString());

	private  RemoteUploadProcessHandler handler;
	
	/**
     * Starts a new thread that polls for remote jobs and creates the
     * appropriate process for each job through the RemoteUploadProcessHandler.
     */
	@GET
	public String startProcessListener(UserInfo user) {
		
		
		// Holding agentLock makes creating and starting the agents happen at most once, even under
		// concurrent requests.
		synchronized (agentLock) {
			
			if (jobWatcher ==null) {
				String baseuri = System.getProperty("com.dratetro.central.rnc.process.baseuri");
				LOG.info("STARTING PROCESS LISTENER baseuri = " + baseuri);
				
				// The broker port is read only so that it can be logged.
				String dmsPort = System.getProperty("com.dratetro.dms.broker.rmiport");
				LOG.info("STARTING com.dratetro.dms.broker.rmiport =" + dmsPort);
				
				// Background transcode mode also watches the DMF service
				if ("com.dratetro.workgroup.bgtranscode".equalsIgnoreCase(baseuri)) {
					LOG.info("STARTING PROCESS LISTENER  BGTranscodeProcessAgent");
					String displayName = "Background Services Status";
					// The handler is used directly here, so it must already be set.
					handler.setProcessDisplayName(displayName);
					jobWatcher = new BGTranscodeProcessAgent(handler, user);
					jobWatcher.setGroupName("");
					
					String secondURI = "http://localhost:58885/DMFService";
					LOG.info("STARTING PROCESS LISTENER  RemoteUploaderProcessAgent URI="+secondURI);
					jobWatcher2 = new RemoteUploaderProcessAgent(handler, user);
					jobWatcher2.setBaseURI(secondURI);
					// The DMF agent tags its jobs with this group name; the transcode agent uses
					// an empty one.
					jobWatcher2.setGroupName(" (DMF) ");
					
					Thread thread2 = new Thread(jobWatcher2);
					thread2.start();
					LOG.info("RemoteUploaderProcessAgent monitor backgroup transcode and DMF job");
				}
				else {
					jobWatcher = new RemoteUploaderProcessAgent(handler, user);
					// If the property is unset, the agent keeps its built-in default base URI.
					if (baseuri != null)
						jobWatcher.setBaseURI(baseuri);
					
					LOG.info("RemoteUploaderProcessAgent baseURI = " + jobWatcher.getBaseURI());
				}
				
				// The main agent's thread is started last in both branches.
				Thread thread = new Thread(jobWatcher);
		        thread.start();
			}
			else {
				LOG.info("process manager using singleton watcher");
			}
		}
	
		return "ok";
	}
	
	public synchronized void setRemoteUploaderProcessHandler(RemoteUploadProcessHandler handler) {
        this.handler = handler;
    }
	
	// The argument is ignored; the stored handler is always cleared.
	public synchronized void unsetRemoteUploaderProcessHandler(RemoteUploadProcessHandler handler) {
        this.handler = null;
    }
	
	// Registers this same instance as the single resource object, so the agent fields persist
	// across requests.
	public Set<?> getSingletons() {
        return Collections.singleton(this);
    }
	
	public void getJobs() {
		
	}
}
