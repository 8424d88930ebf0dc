package com.dratetro.central.services.authentication.um.impl.model;

import com.dratetro.central.services.authentication.um.local.User;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the user config XML (default-user-config.xml or &lt;appdata&gt;/config/user-config.xml).
 */
@XmlRootElement(name = "userConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserConfig {

    @XmlElement(name = "user")
    private List<User> users = new ArrayList<User>();

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void addUser(User user) {
        users.add(user);
    }
}
