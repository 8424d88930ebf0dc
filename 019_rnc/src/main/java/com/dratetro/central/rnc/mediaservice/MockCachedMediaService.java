/*
 * Simulates a media service in memory, with a list seeded with one pending job. Each
 * getAllJobsInfo call advances the simulation: Pending jobs move to Processing at 1%, and
 * Processing jobs gain 10% until they reach 100% and become Completed. Lookup, priority, retry,
 * delete and cancel find entries by JOB_ID and change them in place. The interval, login and
 * logout methods return 0 and do nothing.
 */
package com.dratetro.central.rnc.mediaservice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class MockCachedMediaService implements IMediaService {
	protected final static Logger s_logger = Logger.getLogger(MockCachedMediaService.class.getPackage().getName());
	
	
	private List<IMediaServiceJobInfo> cacheList = null;
	
	
	public MockCachedMediaService(){
		cacheList = new ArrayList<IMediaServiceJobInfo>(10);
		// The seed job has id and group "111112.1", status Pending, 0% and priority 50; its start
		// and completion times are both the creation time.
		cacheList.add(toServiceJobInfoInfo("111112.1", "111112.1","Job 222","Pending","0","",Calendar.getInstance().getTime(),Calendar.getInstance().getTime(), 50));
		
	}

	/**
	 * Statuses pass through unchanged and double as details, except "History" in any case: it
	 * becomes Error when jobError is non-empty and Completed otherwise.
	 */
	private DefaultServiceJobInfo toServiceJobInfoInfo(String GID,
			String JobID, String name, String status,String jobPCCompleted,
			String jobError,Date startTime, Date completeTime, int priority) {
		
		DefaultServiceJobInfo result = new DefaultServiceJobInfo();
		
		result.setValue(IMediaServiceJobInfo.JOB_ID, JobID);
		
		result.setValue(IMediaServiceJobInfo.JOB_GROUP_ID, GID);
		
		result.setValue(IMediaServiceJobInfo.JOB_DISPLAY_NAME, name);
		
		result.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED,  jobPCCompleted);
		
		String details = status;
		
		//History status are required to convert.
		if (status.equalsIgnoreCase("History")) {
			if (jobError!=null && !jobError.equals("")) {
				status = "Error";
				details = status.toString();
			}
			else {
				status = "Completed";
				details = "Completed";
			}
		}
		
		result.setValue(IMediaServiceJobInfo.JOB_STATUS, status);
		result.setValue(IMediaServiceJobInfo.JOB_DETAILS, details);
		
		result.setValue(IMediaServiceJobInfo.JOB_START_TIME, startTime);
		
		result.setValue(IMediaServiceJobInfo.JOB_COMPLETED_TIME, completeTime);
		
		// Priority is stored as a boxed Integer, while the percentage stays a String that
		// UpdateIfNeeded parses back.
		result.setValue(IMediaServiceJobInfo.Priority, priority);
		
		return result;
	}

	@Override
	public long getUpdateDMSInterval() {
		return 0;
	}


	@Override
	public void setUpdateDMSInterval(long updateDMSInterval) {
		
		 
	}

	@Override
	public long getLastDMSUpdatedTime() {
		
		return 0;
	}
	
	@Override
	public IMediaServiceJobInfo getJobInfo(String jobid)
			throws MediaServiceFailedException {
		
		if (jobid == null) {
			throw new IllegalArgumentException("jobid is null");
		}
	
	   // Linear scan in which the first entry with an equal JOB_ID wins; if nothing matches, the
	   // result is null.
	   for (IMediaServiceJobInfo jobInfo : cacheList) {
			String cid = (String) jobInfo.getValue(IMediaServiceJobInfo.JOB_ID);
			if (jobid.equals(cid)) {//////////Job ID
				return jobInfo;
			}
		}
		return null;
	}

	/**
	 * Trace: Pending becomes Processing at "1"; ten further calls give 11, 21 … 91, and then 101
	 * is clamped to 100 and the job is marked Completed. The percentage must hold an integer
	 * string or parseInt throws.
	 */
	private void UpdateIfNeeded() {
		
		if (cacheList == null) {
			return;
		}
		
		   for (IMediaServiceJobInfo jobInfo : cacheList) {
			   String status = (String)jobInfo.getValue(IMediaServiceJobInfo.JOB_STATUS);
			   
			   if ("Processing".equalsIgnoreCase(status) ){
				   String jobPCCompleted = (String)jobInfo.getValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED);
				   
				   int pc = Integer.parseInt(jobPCCompleted);
				   
				   pc +=10;
				   
				   if (pc>=100) {
					   pc = 100;
					   jobInfo.setValue(IMediaServiceJobInfo.JOB_STATUS, "Completed");
					   jobInfo.setValue(IMediaServiceJobInfo.JOB_DETAILS, "Completed");
					   
				   }
				   
				   jobInfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, Integer.toString(pc));
			   }
			   else if ("Pending".equalsIgnoreCase(status) ){
				   jobInfo.setValue(IMediaServiceJobInfo.JOB_STATUS, "Processing");
				   jobInfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, "1");
			   }
		   }
		
	}

	@Override
	public Collection<IMediaServiceJobInfo> getAllJobsInfo() {

		UpdateIfNeeded();
		
		// The live list is returned, so callers see later simulated updates and deletions.
		return cacheList; //it returns our fake list
	}

	@Override
	public boolean setPriority(String jobid, int priority)
			throws MediaServiceFailedException {

		

		// A null id makes getJobInfo throw IllegalArgumentException; an unknown id returns false.
		IMediaServiceJobInfo jinfo = getJobInfo(jobid);
		
		if (jinfo == null)
			return false;
		
		jinfo.setValue(IMediaServiceJobInfo.Priority, priority);
		
		return true;
	}

	@Override
	public int login() throws MediaServiceFailedException {
		return 0;
	}

	@Override
	public boolean retryJob(String jobid) throws MediaServiceFailedException {
		

		IMediaServiceJobInfo jinfo = getJobInfo(jobid);
		if (jinfo == null) {
			return false;
		}
		
		// Retry restarts at 0% in Processing, so the next poll shows 10%. The completion time
		// becomes an empty string rather than a Date.
		jinfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, "0");
		
		jinfo.setValue(IMediaServiceJobInfo.JOB_STATUS, "Processing");
		jinfo.setValue(IMediaServiceJobInfo.JOB_DETAILS, "");
		
		jinfo.setValue(IMediaServiceJobInfo.JOB_START_TIME, new Date());
		jinfo.setValue(IMediaServiceJobInfo.JOB_COMPLETED_TIME, "");
		
		return true;
	}

	@Override
	public int logout() throws MediaServiceFailedException {
		
		return 0;
	}

	@Override
	public boolean deleteJob(String jobid) throws MediaServiceFailedException {
		if (jobid == null) {
			throw new IllegalArgumentException("jobid is null");
		}
	
	   for (IMediaServiceJobInfo jobInfo : cacheList) {
			String cid = (String) jobInfo.getValue(IMediaServiceJobInfo.JOB_ID);
			if (jobid.equals(cid)) {//////////Job ID
				// Returning right after the removal ends the loop before the iterator advances
				// again.
				cacheList.remove(jobInfo);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean cancelJob(String jobid) throws MediaServiceFailedException {
		

		IMediaServiceJobInfo jinfo = getJobInfo(jobid);
		if (jinfo == null) {
			return false;
		}
		
		// "Cancelled" matches neither branch of UpdateIfNeeded, so a cancelled job stays frozen at
		// 0%; its details are left unchanged.
		jinfo.setValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, "0");
		jinfo.setValue(IMediaServiceJobInfo.JOB_STATUS,  "Cancelled");
		
		return true;
	}
}
