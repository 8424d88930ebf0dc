package com.dratetro.central.services.impl.jmx;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * Small helper class for registering/unregistering user session mbeans.
 */
public class UserSessionMBeanManager {

  private final Logger LOG = Logger.getLogger(getClass().getName());



  /**
   * Registers the given user session mbean under a name built from its user name and id.
   * 
   * @param mbean user session mbean to register
   */
  public void register(UserSessionMBean mbean) {
    // Failures are only logged. If a bean with the same user and id is already registered, the
    // earlier bean stays in place.
    try {
      String beanName = buildBeanName(mbean.getUserName(), mbean.getId());
      ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, new ObjectName(beanName));
    }
    catch (InstanceAlreadyExistsException e) {
      logException(e);
    }
    catch (MBeanRegistrationException e) {
      logException(e);
    }
    catch (NotCompliantMBeanException e) {
      logException(e);
    }
    catch (MalformedObjectNameException e) {
      logException(e);
    }
  }

  /**
   * Unregisters a user session mbean associated with given user name and user session id.
   * 
   * @param userName the user name
   * @param id the user session id
   */
  public void unregister(String userName, String id) {
    // The name is rebuilt the same way as in register, so userName and id must equal the
    // registered bean's getUserName() and getId().
    try {
      String beanName = buildBeanName(userName, id);
      ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(beanName));
    }
    catch (InstanceNotFoundException e) {
      logException(e);
    }
    catch (MBeanRegistrationException e) {
      logException(e);
    }
    catch (MalformedObjectNameException e) {
      logException(e);
    }
  }


  /**
   * Builds the ObjectName with quoted values. The user name is escaped for a quoted value, so
   * quotes, backslashes and line breaks are legal inside the quotes. The id is inserted as is.
   */
  private String buildBeanName(String userName, String id) {
    String name = "com.dratetro.central.services.impl.session:type=\"" + UserSessionMBean.class.getName()
        + "\",user=\"" + escapeQuotedValue(userName) + "\",id=\"" + id + "\"";
    // In a quoted ObjectName value, an unescaped * or ? makes the name a pattern, which
    // registration rejects. For example, user a*b becomes user="a\*b".
    name = name.replaceAll("\\*", "\\\\*");
    name = name.replaceAll("\\?", "\\\\?");
    return name;
  }

  private static String escapeQuotedValue(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
  }

  private void logException(Throwable t) {
    LOG.log(Level.WARNING, t.getMessage(), t);
  }

}
