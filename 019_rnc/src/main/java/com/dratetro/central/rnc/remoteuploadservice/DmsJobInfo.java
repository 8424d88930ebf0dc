/*
 * Builds a job's details from the media service rather than from an HTTP document. The inherited
 * constructor calls update, which reaches the getJobInfoDTO override here. That override logs in
 * to the factory's service instance, fetches the job by its identifier and maps the returned
 * fields into a JobInfoDTO. A job the service does not return yields null, which the base update
 * logs without replacing the held info.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import com.dratetro.central.rnc.mediaservice.IMediaService;
import com.dratetro.central.rnc.mediaservice.IMediaServiceJobInfo;
import com.dratetro.central.rnc.mediaservice.MediaServiceFactory;

import java.io.IOException;
import java.net.MalformedURLException;

public class DmsJobInfo extends JobInfo
{
	protected DmsJobInfo(String detailURI) throws Exception	{
		super(detailURI);
	}

	@Override
	protected JobInfoDTO getJobInfoDTO(String uri) throws MalformedURLException, IOException
	{
		IMediaService ms = MediaServiceFactory.getInstance();
		ms.login();
		return toJobInfoDTO(ms.getJobInfo(uri));
	}
	
	private JobInfoDTO toJobInfoDTO(IMediaServiceJobInfo inInfo) 
	{		
		if (inInfo == null)
			return null;

		// Overrides getGroupName so the name comes back without the " (Download)" or " (Upload)"
		// suffix that the base DTO appends.
		JobInfoDTO result = new JobInfoDTO() {
			@Override
			public String getGroupName() {
				return this.groupName;
			}
		};

		result.setId((String)inInfo.getValue(IMediaServiceJobInfo.JOB_ID));
		result.setClipName((String)inInfo.getValue(IMediaServiceJobInfo.JOB_DISPLAY_NAME));
		
		// Service priorities fall into bands: 1 to 9 give HIGH, 10 to 59 give MEDIUM, and anything
		// else, 0 and 60 upward included, gives LOW; for example 50 gives MEDIUM.
		Integer priority = (Integer)inInfo.getValue(IMediaServiceJobInfo.Priority);
		if (priority > 0 && priority < 10)
			result.setPriorityByString("HIGH");
		else if (priority >= 10 && priority < 60)
			result.setPriorityByString("MEDIUM");
		else
			result.setPriorityByString("LOW");
		
		result.setGroupID((String)inInfo.getValue(IMediaServiceJobInfo.JOB_GROUP_ID));
		result.setGroupName((String)inInfo.getValue(IMediaServiceJobInfo.JOB_GROUP_DISPLAY_NAME));
		
		return result;
	}
}
