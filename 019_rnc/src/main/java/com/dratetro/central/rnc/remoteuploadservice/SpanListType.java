/*
 * JAXB type "spanListType" holding a repeated span element of SpanType values.
 */
package com.dratetro.central.rnc.remoteuploadservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "spanListType", propOrder = {
    "span"
})
public class SpanListType {

    @XmlElement(required = true)
    protected List<SpanType> span;

    // The list is created lazily and the live list is returned, so it is never null and additions
    // go straight into this object.
    public List<SpanType> getSpan() {
        if (span == null) {
            span = new ArrayList<SpanType>();
        }
        return this.span;
    }
}
