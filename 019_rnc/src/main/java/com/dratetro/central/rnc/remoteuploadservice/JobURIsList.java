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
 * 
 * Contains a list of jobURIs - each containing
 *       uri of job detail
 *       uri of job status
 *list refers to 
 *       allJobDetailsURI - URI for all job details
 *       allJobStatusURI - URI for all job statuses
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "allJobDetailsURI",
    "allJobStatusURI",
    "jobURIs"
})
@XmlRootElement(name = "jobURIsList")
public class JobURIsList {

    @XmlElement(required = true)
    protected String allJobDetailsURI;
    @XmlElement(required = true)
    protected String allJobStatusURI;
    // Unlike the two URIs above, this is not marked required. When no jobURIs elements are
    // present, the field stays null.
    @XmlElement
    protected List<JobURIs> jobURIs;
    
    private static final Logger LOG = Logger.getLogger(JobURIsList.class.getPackage().getName());

    /**
     * Gets the value of the allJobDetailsURI property.
     */
    public String getAllJobDetailsURI() {
        return allJobDetailsURI;
    }

    /**
     * Sets the value of the allJobDetailsURI property.
     */
    public void setAllJobDetailsURI(String value) {
        this.allJobDetailsURI = value;
    }

    /**
     * Gets the value of the allJobStatusURI property.
     */
    public String getAllJobStatusURI() {
        return allJobStatusURI;
    }

    /**
     * Sets the value of the allJobStatusURI property.
     */
    public void setAllJobStatusURI(String value) {
        this.allJobStatusURI = value;
    }

    // Creates the list on the first call and returns it live. There is no setter, so entries are
    // added through the returned list.
    public List<JobURIs> getJobURIs() {
        if (jobURIs == null) {
            jobURIs = new ArrayList<JobURIs>();
        }
        return this.jobURIs;
    }
    
    // Logs the error and returns null on any failure, including null content. Builds a new
    // JAXBContext on every call.
    public static JobURIsList deserialize(String content) {

        try {
            JAXBContext jc = JAXBContext.newInstance(JobURIsList.class);
            Unmarshaller m = jc.createUnmarshaller();

            return (JobURIsList) m.unmarshal(new StringReader(content));
        } catch (Exception e) {

            LOG.log(Level.SEVERE, "JobURIsList  cannot deserialize job request - JAXB exception", e);
        }

        return null;
    }

}
