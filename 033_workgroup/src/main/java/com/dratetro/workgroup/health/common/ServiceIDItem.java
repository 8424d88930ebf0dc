/*
 * Wraps a service ID string and rejects null or empty IDs at construction; the constructor is the
 * only place the ID is set.
 */
package com.dratetro.workgroup.health.common;

import java.io.Serializable;

public class ServiceIDItem implements Serializable {

    private static final long serialVersionUID = 0x100;

    private String m_serviceID;

    public ServiceIDItem(String serviceID) {
        if(serviceID == null || serviceID.equals(""))
            throw new IllegalArgumentException("Invalid value for the service ID!");

        m_serviceID = serviceID;
    }

    public String getServiceID() {
        return m_serviceID;
    }

}
