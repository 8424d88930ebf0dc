/*
 * Tracks a job's status through the media service and acts on it. getJobStatusDTO fetches the job
 * and maps it into a JobStatusDTO. resubmit, cancel, changePriority and delete each take the
 * service instance from the factory, log in, and call the service with the id from getStatus().
 * Those actions catch every exception, log it and return false, so callers see only success or
 * failure.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import com.dratetro.central.rnc.mediaservice.IMediaService;
import com.dratetro.central.rnc.mediaservice.IMediaServiceJobInfo;
import com.dratetro.central.rnc.mediaservice.MediaServiceFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DmsJobStatus extends JobStatus	{
	private static final Logger LOG = Logger.getLogger(DmsJobStatus.class.toString());

	protected DmsJobStatus(String statusURI) throws Exception	{
		super(statusURI);
	}

	@Override
	protected JobStatusDTO getJobStatusDTO(String uri) throws Exception	{
		IMediaService ms = MediaServiceFactory.getInstance();
		ms.login();
		JobStatusDTO result = toJobStatusDTO(ms.getJobInfo(uri));
		// A null result means the service returned no job for this identifier; it is logged and
		// passed back unchanged.
		if (result == null) {
			LOG.severe("DmsJobStatus job no longer exists failed to get on URL:" + uri);
		}
		return result;
	}
	
	@Override
	public void update() throws Exception {
		super.update();
	}

	@Override
	public boolean resubmit() 	{
		try	{
			IMediaService ms = MediaServiceFactory.getInstance();
			ms.login();
			return ms.retryJob(getStatus().getId());
		} catch (Exception e) {
			LOG.log(Level.SEVERE, " DmsJobStatus resubmit exception", e);
			return false;
		}
	}
	
	@Override
	public boolean cancel() {
		try	{
			IMediaService ms = MediaServiceFactory.getInstance();
			ms.login();
			return ms.cancelJob(getStatus().getId());
		} catch (Exception e)	{
			LOG.log(Level.SEVERE, " DmsJobStatus cancel exception", e);
			return false;
		}
	}

	@Override
	public boolean changePriority(String priority) {
		// Labels map into the bands DmsJobInfo reads back, matched case-insensitively: HIGH
		// becomes 1, LOW becomes 99, and any other label, MEDIUM included, becomes 50, so each of
		// the three labels round-trips to itself.
		int newPriority = 50;
		if (priority.equalsIgnoreCase("HIGH")) {
			newPriority = 1;
		} else if (priority.equalsIgnoreCase("LOW")) {
			newPriority = 99;
		}
		LOG.info("Setting DMS changePriority2 = " + priority + " newPriority=" + newPriority);
		
		return changePriorityEx(newPriority);
	}

	private boolean changePriorityEx(int newPriority) {
		try	{
			IMediaService ms = MediaServiceFactory.getInstance();
			ms.login();
			return ms.setPriority(getStatus().getId(), newPriority);
		} catch (Exception e) {
			LOG.log(Level.SEVERE, " DmsJobStatus resubmit exception", e);
			return false;
		}
	}


	@Override
	public boolean delete() {
		try	{
			LOG.log(Level.SEVERE, " deleting DMS job : " + getStatus().getId());
			IMediaService ms = MediaServiceFactory.getInstance();
			ms.login();
			return ms.deleteJob(getStatus().getId());
		} catch (Exception e) {
			LOG.log(Level.SEVERE, " DmsJobStatus delete exception", e);
			return false;
		}
	}

	private JobStatusDTO toJobStatusDTO(IMediaServiceJobInfo inInfo) {		
		if (inInfo == null)
			return null;
		
		JobStatusDTO result = new JobStatusDTO();

		result.setId((String)inInfo.getValue(IMediaServiceJobInfo.JOB_ID));
		result.setGroupId((String)inInfo.getValue(IMediaServiceJobInfo.JOB_GROUP_ID));
		result.setState((String)inInfo.getValue(IMediaServiceJobInfo.JOB_STATUS));
		// A missing percentage defaults to "0"; a value that is not an integer makes parseInt
		// throw NumberFormatException out of this method.
		String pcString = (String)inInfo.getValue(IMediaServiceJobInfo.JOB_PERCENT_COMPLETED, "0");
		int pc = Integer.parseInt(pcString);
		
		String status = (String)inInfo.getValue(IMediaServiceJobInfo.JOB_STATUS);
		result.setState(status);
		result.setPercentComplete(pc);
		// Start and end times are always set to zero here rather than read from the job.
		result.setStartTime(0L);
		result.setEndTime(0L);
		
		// Only "Completed" marks the job complete, and only "Error" copies the job details into
		// the error text; every other state leaves the error as an empty string.
		String errorMsg = "";
		if ("Completed".equals(status)) {
			result.setComplete(true);
		}
		else if ("Error".equals(status)) {
			errorMsg = (String)inInfo.getValue(IMediaServiceJobInfo.JOB_DETAILS);
		}
		
		result.setError(errorMsg); 
		 
		return result;
	}

}
