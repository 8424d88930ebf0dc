package com.dratetro.central.rnc.process;

import com.dratetro.central.rnc.remoteuploadservice.JobStatus;
import com.dratetro.central.rnc.remoteuploadservice.JobStatusFactory;
import com.dratetro.central.rnc.remoteuploadservice.JobURIs;
import com.dratetro.central.rnc.remoteuploadservice.JobURIsList;
import com.dratetro.central.rnc.remoteuploadservice.RemoteUploadProcessHandler;
import com.dratetro.central.utility.StreamUtilities;
import com.dratetro.central.services.authentication.um.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a polling loop that reads a job URI list from baseURI + "/jobs", loads each job's status,
 * and passes unseen job ids to the handler to start a background process. Seen ids go into a
 * static list shared by every agent, so the handler is asked to start each id once. Each cycle
 * calls getStatus, sleeps for pollInterval, and then advances the clean-up counter. Subclasses
 * change the job source by overriding getAllJobURI and change the pace through pollInterval.
 */
public class RemoteUploaderProcessAgent implements Runnable {
	
	protected static Logger LOG = Logger.getLogger(RemoteUploaderProcessAgent.class.toString());
	
	/**
	 * Shared across all agent instances; it is checked and updated only under synchronized(jobs).
	 */
	private static List<String> jobs = new LinkedList<String>();
    private RemoteUploadProcessHandler handler;
    
    private UserInfo user;
    
    protected String  baseURI = "http://localhost:58888/RUService";
    protected String groupName = "";
    
    public void setBaseURI(String uri) {
    	LOG.info("RemoteUploaderProcessAgent  baseURI ="+uri);
    	baseURI = uri;
    }
    
    public void setGroupName (String groupName) {
    	this.groupName = groupName;
    }
    
    public String getBaseURI() {
    	return baseURI;
    }
    
    public String getStatusURI(String s) {
    	return baseURI + "/" + s;
    }
	private boolean run = true;
	protected int pollInterval = 5000;
  
	/**
	 * Counted in poll cycles, not time: at a 5000 ms poll that is roughly 12 hours of sleep
	 * between clean-ups.
	 */
	private int autoCleanUpInterval = 8640;

	/**
	 * Static, so the loop of every running agent advances the same counter.
	 */
	private static int cleanCycle = 0;

    public RemoteUploaderProcessAgent(RemoteUploadProcessHandler handler, UserInfo user) {
        this.handler = handler;
        this.user = user;
    }
    
    /*
     * Loop fetching jobs info and creating background process if necessary.
     */
    public void run() {
    	LOG.info("Process Agent thread started poll Interval =" + pollInterval+" this="+this)	;
        // Only an interrupt during sleep ends the loop early; getStatus catches its own
        // exceptions, so a failed poll just waits for the next cycle.
        while (run) {
            try {
            	getStatus();
            	Thread.sleep(pollInterval);
                autoCleanInactiveJobs();
           }
            catch (InterruptedException e) {
                break;
            }
        }
        
        LOG.info("RemoteUploaderProcessAgent halting");
    }
    
    private void autoCleanInactiveJobs(){
    	// Post-increment: the clean-up fires on the call where the counter already holds 8640,
    	// that is the 8641st call, and counting then restarts from 0.
    	if(cleanCycle++ >= autoCleanUpInterval){
    		cleanCycle = 0;
    		LOG.info("Auto clean up starting clean up inactive jobs");
    		handler.cleanUpInactiveJobs();
    	}
	}

	protected List<JobURIs> getAllJobURI (String uri) 
    				throws MalformedURLException, IOException { 
    	
        URL jobURL = new URL(uri);
        InputStream responseStream = jobURL.openStream();
        String response = StreamUtilities.convertStreamToString(responseStream);
        JobURIsList jobURIsList = JobURIsList.deserialize(response);  

        return jobURIsList.getJobURIs();
    }
    
    private void getStatus(){
    	
    	 URL jobURL = null;
    	 try {
    		 List<JobURIs> jobURIsList = getAllJobURI(getStatusURI("jobs"));

    		 LOG.log (Level.INFO, "RemoteUploaderProcessAgent getAllJobURI size=" +
    				 jobURIsList.size() + " total jobs="+ jobs.size());
    		 
    		 Iterator<JobURIs> iterator = jobURIsList.iterator();
    		 while (iterator.hasNext()) {
    			 JobURIs jobURIs = iterator.next();
    			 String statusURI = jobURIs.getJobStatusURI();
    			 String detailURI = jobURIs.getJobDetailURI();

    			 JobStatus jobStatus = null;
    			 // If one job's status fails to load, the failure is logged and that job is
    			 // skipped; the rest of the list is still processed.
    			 try {
    				 jobStatus =
    					 JobStatusFactory.newInstance(statusURI);
    			 } catch (Exception e) {
    				 LOG.log(Level.SEVERE,"Exception", e);
    				 jobStatus = null;
    			 }

    			 if (jobStatus != null) {
    				 if (jobStatus.getStatus() != null) {
    					 String id = jobStatus.getStatus().getId();
    					 // The check and the add happen under one lock, so two agents cannot both
    					 // start the same id.
    					 synchronized (jobs) {
    					 if (jobs.indexOf(id) == -1) {
    						 LOG.log(Level.INFO,"adding URIs: " + statusURI + "---" + detailURI + 
    								 " job group name:" + groupName);
    						 handler.setJobGroupName(groupName);
    						 
    						 // Every outcome, "ok", "completed" or an error, records the id, so a
    						 // job that failed to start is not offered again; only the error case
    						 // is logged.
    						 String processResult = handler.startProcess(user, statusURI, detailURI);
    						 if (processResult.equals("ok")) {
    							 jobs.add(id);
    						 }
    						 
    						 else if (processResult.equals("completed")) { // Job is complete 
    							 jobs.add(id);
    						 }
    						 else {
    							 jobs.add(id);
    							 LOG.severe("cannot create background process for remote upload job with statusURI: " + statusURI + ", error: " + processResult);
    						 }
    					 }
    					 }
    				 } else {
    					 LOG.log (Level.INFO,"JobStatusFactory getStatus() is null on URIs: " + statusURI + "---" + detailURI);
    				 }
    			 }
    		 }


    	 }
    	 catch (MalformedURLException e) {
    		 LOG.log(Level.SEVERE,"MalformedURLException in run loop:", e);
    	 }
    	 catch (Exception e) {
    		 LOG.log(Level.SEVERE,"Exception in run loop:", e);
    	 }
    }
    
    /*
     * Call this method to stop infinite loop on run()
     */
    public void halt() {
        // The loop sees this on its next check, after the current sleep ends.
        run = false;
    }
}
