package com.dratetro.central.rnc.remoteuploadservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One job's pair of URIs, for its detail resource and its status resource. Bound field by field
 * from a jobURIs element, where both children are marked required.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "jobDetailURI",
    "jobStatusURI"
})
@XmlRootElement(name = "jobURIs")
public class JobURIs {

    @XmlElement(required = true)
    protected String jobDetailURI;
    @XmlElement(required = true)
    protected String jobStatusURI;

    /**
     * Gets the value of the jobDetailURI property.
     */
    public String getJobDetailURI() {
        return jobDetailURI;
    }

    /**
     * Sets the value of the jobDetailURI property.
     */
    public void setJobDetailURI(String value) {
        this.jobDetailURI = value;
    }

    /**
     * Gets the value of the jobStatusURI property.
     */
    public String getJobStatusURI() {
        return jobStatusURI;
    }

    /**
     * Sets the value of the jobStatusURI property.
     */
    public void setJobStatusURI(String value) {
        this.jobStatusURI = value;
    }
}
