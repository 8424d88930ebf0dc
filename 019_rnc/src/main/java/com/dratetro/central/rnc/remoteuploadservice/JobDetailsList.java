/*
 * JAXB binding for a jobDetailsList root element that holds a list of jobInfo entries in the
 * remote uploader namespace.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{
	"jobInfo"
})
@XmlRootElement(name = "jobDetailsList")
public class JobDetailsList
{
	
	@XmlElement(namespace = "http://www.dratetro.com/RemoteUploaderService", required = true)
	protected List<JobInfo> jobInfo;
	
	// Creates the list on first access so it is never null; callers add entries to the returned
	// live list.
	public List<JobInfo> getJobInfo()
	{
		if (jobInfo == null)
		{
			jobInfo = new ArrayList<JobInfo>();
		}
		return jobInfo;
	}
}
