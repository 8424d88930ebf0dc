/*
 * JAXB-bound root element "jobStatusList" that wraps a repeated jobStatus element of JobStatusDTO
 * snapshots. The static deserialize parses an XML string into one instance, or returns null after
 * logging when parsing fails.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * List of job status snapshots.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "jobStatus"
})
@XmlRootElement(name = "jobStatusList")
public class JobStatusList {

    @XmlElement(required = true)
    protected List<JobStatusDTO> jobStatus;
    private static final Logger LOG = Logger.getLogger(JobStatusList.class.getPackage().getName());

    // The list is created lazily and the live list is returned, so callers may add to it. It is
    // never null, even when the XML had no jobStatus elements.
    public List<JobStatusDTO> getJobStatus() {
        if (jobStatus == null) {
            jobStatus = new ArrayList<JobStatusDTO>();
        }
        return this.jobStatus;
    }

    // A new JAXBContext is built on every call. Any exception, including a malformed document or a
    // different root element, is logged at SEVERE and turned into null, so callers must check for
    // null.
    public static JobStatusList deserialize(String content) {

        try {
            JAXBContext jc = JAXBContext.newInstance(JobStatusList.class);
            Unmarshaller m = jc.createUnmarshaller();

            return (JobStatusList) m.unmarshal(new StringReader(content));
        } catch (Exception e) {

            LOG.log(Level.SEVERE, "JobStatusList  cannot deserialize job request - JAXB exception", e);
        }

        return null;
    }
}
