package com.dratetro.central.services.impl.jmx;

import javax.management.StandardMBean;

/**
 * Implementation for MBean that shows one user session: id, user name, creation time and client
 * address.
 */
public class UserSessionMBeanImpl extends StandardMBean implements UserSessionMBean {

  private String id;
  private String userName;
  private long creationTime;
  private String clientAddress;

  public UserSessionMBeanImpl() {
    super(UserSessionMBean.class, false);
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  @Override
  public long getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(long creationTime) {
    this.creationTime = creationTime;
  }

  @Override
  public String getClientAddress() {
    return clientAddress;
  }

  public void setClientAddress(String clientAddress) {
    this.clientAddress = clientAddress;
  }
}
