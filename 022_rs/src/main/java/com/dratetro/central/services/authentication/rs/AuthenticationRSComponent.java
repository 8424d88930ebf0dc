/*
 * Publishes two password restlets through getRestlets and wires them to the user authentication
 * taken from the bound AuthenticationService. setAuthentication must run before activate, which
 * hands the same UserAuthentication to both restlets; deactivate clears it from both.
 */
package com.dratetro.central.services.authentication.rs;

import com.dratetro.central.services.authentication.rs.restlet.ChangeUserPasswordRestlet;
import com.dratetro.central.services.authentication.rs.restlet.CheckOldPasswordRestlet;
import com.dratetro.central.services.authentication.um.AuthenticationService;
import com.dratetro.central.services.restlet.Restlet;
import com.dratetro.central.services.restlet.RestletProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * The user authentication RESTful component.
 */
public class AuthenticationRSComponent implements RestletProvider {
  private static final Logger LOG = Logger.getLogger(AuthenticationRSComponent.class.getName());

  private AuthenticationService authentication;

  private final ChangeUserPasswordRestlet changeUserPasswordRestlet = new ChangeUserPasswordRestlet();

  private final CheckOldPasswordRestlet checkOldPasswordRestlet = new CheckOldPasswordRestlet(); 
  
  /**
   * Holds the same instances as the two fields, so the setters called in activate and deactivate
   * act on the restlets that getRestlets hands out; Arrays.asList yields a fixed-size list.
   */
  private final Collection<Restlet> restlets = 
      Arrays.asList(new Restlet[]{changeUserPasswordRestlet, checkOldPasswordRestlet});
  
  public void activate() {
    changeUserPasswordRestlet.setUserAuthentication(authentication.getUserAuthentication());
    checkOldPasswordRestlet.setUserAuthentication(authentication.getUserAuthentication());
    
  }

  public void deactivate() {
    changeUserPasswordRestlet.setUserAuthentication(null);
    checkOldPasswordRestlet.setUserAuthentication(null);
  }

  public void setAuthentication(AuthenticationService authentication) {
    this.authentication = authentication;
  }

  public void unsetAuthentication(AuthenticationService authentication) {
    // Clears only when the given service is the one currently held, so releasing an older service
    // after a newer one was set keeps the newer one.
    if (this.authentication == authentication) {
      this.authentication = null;
    }
  }

  @Override
  public Collection<Restlet> getRestlets() {
    return restlets;
  }

}
