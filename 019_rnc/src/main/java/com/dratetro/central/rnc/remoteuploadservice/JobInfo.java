/*
 * Holds one job's details and refreshes them from a source. The constructor stores the URI and
 * calls update, which asks getJobInfoDTO for a fresh DTO and stores it through setInfo. The
 * default source fetches the URI over HTTP and deserializes the XML, while subclasses override
 * getJobInfoDTO to read from elsewhere.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import com.dratetro.central.utility.StreamUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

public class JobInfo
{
    private static final Logger LOG = Logger.getLogger(JobInfo.class.toString());
	
	private JobInfoDTO info;
	private String detailURI;

	public JobInfoDTO getInfo() {
		return info;
	}

	public void setInfo(JobInfoDTO info) {
		if ( info == null) {
			throw new IllegalArgumentException("******  JobInfo setInfo input is null for detailURI  : " + this.detailURI);
		} else {
			this.info = info;
		}
	}
	
	public JobInfo(String detailURI) throws Exception
{
    this.detailURI = detailURI;
    // Because update runs inside the constructor, a subclass's getJobInfoDTO executes before that
    // subclass's constructor body and field initialisers, so overrides must not depend on them.
    update();
}

    public void update() throws Exception, MalformedURLException, IOException {
        try {
            JobInfoDTO ji = getJobInfoDTO(detailURI);
            // A null DTO leaves the current info as it was, so after a failed first load getInfo
            // returns null.
            if (ji != null) {
                setInfo(ji);
            } else {
				LOG.severe("****** JobInfo failed to get on detailURI:" + this.detailURI);
			}
        } catch (MalformedURLException e) {
            LOG.severe("MalformedURLException encountered in JobInfo.getInfo: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            LOG.severe("IOException encountered in JobInfo.getInfo: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            LOG.severe("Exception encountered in JobInfo.getInfo: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

	protected JobInfoDTO getJobInfoDTO(String uri) throws MalformedURLException, IOException {
		URL statusURL = new URL(uri);
        InputStream responseStream = statusURL.openStream();
        String response = StreamUtilities.convertStreamToString(responseStream);
        responseStream.close();
		return JobInfoDTO.deserialize(response);
	}
}
