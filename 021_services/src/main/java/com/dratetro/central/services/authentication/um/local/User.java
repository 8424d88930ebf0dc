package com.dratetro.central.services.authentication.um.local;

import com.dratetro.central.services.authentication.um.impl.model.Role;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A local user as read from the user config XML: name, plain password, flags and roles.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class User {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String password;

    @XmlAttribute
    private boolean enabled = true;

    @XmlAttribute
    private boolean mustChangePassword;

    @XmlElement(name = "role")
    private List<Role> roles = new ArrayList<Role>();

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMustChangePassword() {
        return mustChangePassword;
    }

    public void setMustChangePassword(boolean mustChangePassword) {
        this.mustChangePassword = mustChangePassword;
    }

    public List<Role> getRoles() {
        return roles;
    }
}
