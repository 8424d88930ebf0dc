package com.dratetro.central.rnc.remoteuploadservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "spanType", propOrder = {
    "clipID",
    "start",
    "duration"
})
public class SpanType {

    // Only clipID is marked required.
    @XmlElement(required = true)
    protected String clipID;
    // Unlike Span, start and duration are ints here, and they stay 0 when their elements are
    // absent.
    protected int start;
    protected int duration;

    /**
     * Gets the value of the clipID property.
     */
    public String getClipID() {
        return clipID;
    }

    /**
     * Sets the value of the clipID property.
     */
    public void setClipID(String value) {
        this.clipID = value;
    }

    /**
     * Gets the value of the start property.
     */
    public int getStart() {
        return start;
    }

    /**
     * Sets the value of the start property.
     */
    public void setStart(int value) {
        this.start = value;
    }

    /**
     * Gets the value of the duration property.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     */
    public void setDuration(int value) {
        this.duration = value;
    }
}
