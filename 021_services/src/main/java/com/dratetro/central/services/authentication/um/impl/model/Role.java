package com.dratetro.central.services.authentication.um.impl.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A role of a local user, e.g. "Administrator".
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Role {

    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }
}
