/*
 * JAXB-bound "Span" element holding a clip id, start and duration as strings. It can only be
 * created through valueOf or by JAXB, which uses the private no-argument constructor.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Span")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Span")
public class Span {

    private Span(String clipID, String start, String duration) {
        this.clipID = clipID;
        this.start = start;
        this.duration = duration;
    }

    /**
     * Needed by JAXB, which creates an instance this way before it fills the fields.
     */
    private Span() {
    }

    public static Span valueOf(String clipID, String start, String duration) {
        return new Span(clipID, start, duration);
    }

    @Override
    public String toString() {
        return "Span{" + "clipID=" + clipID + "start=" + start + "duration=" + duration + '}';
    }
    /**
     * Fields start as empty strings, so toString on an instance built without values prints empty
     * values rather than null.
     */
    @XmlElement(name = "clipID", required = true)
    private String clipID = "";
    @XmlElement(name = "start", required = true)
    private String start = "";
    @XmlElement(name = "duration", required = true)
    private String duration = "";
}
