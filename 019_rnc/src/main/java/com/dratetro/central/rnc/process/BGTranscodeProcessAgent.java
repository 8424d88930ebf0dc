package com.dratetro.central.rnc.process;

import com.dratetro.central.rnc.mediaservice.IMediaService;
import com.dratetro.central.rnc.mediaservice.IMediaServiceJobInfo;
import com.dratetro.central.rnc.mediaservice.MediaServiceFactory;
import com.dratetro.central.rnc.remoteuploadservice.JobURIs;
import com.dratetro.central.rnc.remoteuploadservice.RemoteUploadProcessHandler;
import com.dratetro.central.services.authentication.um.UserInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * A polling agent that takes its job list from the shared media service instead of an HTTP
 * listing. Every job with a non-null JOB_ID becomes a JobURIs entry, and the inherited getStatus
 * processes these entries every 10 seconds.
 */
public class BGTranscodeProcessAgent extends RemoteUploaderProcessAgent {
	protected static Logger LOG = Logger.getLogger(BGTranscodeProcessAgent.class.getName());
	
	
	public BGTranscodeProcessAgent(RemoteUploadProcessHandler handler,UserInfo user) {
		super(handler,user);
		
		pollInterval = 10000;
	}

	@Override
	protected List<JobURIs> getAllJobURI(String uri)
			throws MalformedURLException, IOException { 

		List<JobURIs> result = new ArrayList<JobURIs>();
		// The uri argument is ignored; the job list comes from the media service.
		IMediaService ms = MediaServiceFactory.getInstance();
		
		{
			// The agent logs in on every poll before it fetches the jobs.
			ms.login();
			Collection<IMediaServiceJobInfo> jobInfoList = ms.getAllJobsInfo();
			
			for (IMediaServiceJobInfo imsJobInfo : jobInfoList) {
				
				String id = (String) imsJobInfo.getValue(IMediaServiceJobInfo.JOB_ID);
				
				if (id != null) {
					LOG.info("DMS getAllJobsInfo get this one ID : " + id);
					
					JobURIs jobURIs = new JobURIs();
	
					// The job id serves as both the status URI and the detail URI.
					jobURIs.setJobStatusURI(id);
					jobURIs.setJobDetailURI(id);
					
					result.add(jobURIs);
				}
			}
		}
		return result;
	}
}
