package com.dratetro.central.rnc.remoteuploadservice;

import java.io.StringReader;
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
 * The job status represents a snapshot of the job execution
 * id
 * complete: will be true when the job is not active.
 * percentComplete: the current percentage of completion of the job execution in [0-100] range.
 * state: the state of the job at the time of the last snapshot.
 * 
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "id",
    "groupId",
    "state",
    "percentComplete",
    "complete",
    "error",
    "startTime",
    "endTime"
})
@XmlRootElement(name = "jobStatus")
public class JobStatusDTO {

    private static final Logger LOG = Logger.getLogger(JobStatusDTO.class.getPackage().getName());

    // With field access, JAXB binds these fields directly by name, in propOrder sequence. Setters
    // are not called during unmarshalling.
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String groupId;
    @XmlElement(required = true)
    protected String state;
    // When an element is absent, percentComplete stays 0 and complete stays false, while startTime
    // and endTime stay null.
    protected int percentComplete;
    protected boolean complete;
    protected String error;
    protected Long startTime;
    protected Long endTime;

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the groupId property.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Sets the value of the groupId property.
     */
    public void setGroupId(String value) {
        this.groupId = value;
    }

    /**
     * Gets the value of the state property.
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     */
    public void setState(String value) {
        // JobStatus.update sets "completed" here when a later fetch returns nothing readable.
        this.state = value;
    }

    /**
     * Gets the value of the percentComplete property.
     */
    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * Sets the value of the percentComplete property.
     */
    public void setPercentComplete(int value) {
        this.percentComplete = value;
    }

    /**
     * Gets the value of the complete property.
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * Sets the value of the complete property.
     */
    public void setComplete(boolean value) {
        this.complete = value;
    }

    /**
     * Gets the value of the error property.
     */
    public String getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     */
    public void setError(String value) {
        this.error = value;
    }

    /**
     * Gets the value of the startTime property.
     */
    public Long getStartTime() {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     */
    public void setStartTime(Long value) {
        this.startTime = value;
    }

    /**
     * Gets the value of the endTime property.
     */
    public Long getEndTime() {
        return endTime;
    }

    /**
     * Sets the value of the endTime property.
     */
    public void setEndTime(Long value) {
        this.endTime = value;
    }

    // Logs the error and returns null on any failure, including null or malformed content. Builds
    // a new JAXBContext on every call.
    public static JobStatusDTO deserialize(String content) {

        try {
            JAXBContext jc = JAXBContext.newInstance(JobStatusDTO.class);
            Unmarshaller m = jc.createUnmarshaller();

            return (JobStatusDTO) m.unmarshal(new StringReader(content));
        } catch (Exception e) {

            LOG.log(Level.SEVERE, "JobStatusDTO cannot deserialize job request - JAXB exception", e);
        }

        return null;
    }

}
