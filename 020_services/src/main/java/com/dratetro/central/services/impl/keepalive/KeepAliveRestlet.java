/*
 * Answers keep-alive pings on the "middleware/service/ping" template with a small JSON object
 * holding a fixed "ok" state and the timeout passed to the constructor. Each ping also reads the
 * caller's user configuration through the configuration service.
 */
package com.dratetro.central.services.impl.keepalive;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;

import java.util.logging.Logger;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class KeepAliveRestlet extends AbstractUriTemplateRestlet {
  
  private static final Logger LOG = Logger.getLogger(KeepAliveRestlet.class.getName());

  private final long timeOutInMillis;
  private final ConfigurationService configurationService;
  
  /**
   * The timeout is only echoed back to the client; nothing here enforces it.
   */
  public KeepAliveRestlet(long timeOutInMillis, ConfigurationService configurationService) {
    super("middleware/service/ping");
    this.timeOutInMillis = timeOutInMillis;
    this.configurationService = configurationService;
  }

  @Override
  public JSON readJSON(ReadRequest request) throws RestletException {
    // The session must be non-null: it is dereferenced for logging and for the configuration read
    // below.
    UserSession us = request.getUserSession();
    
    LOG.fine(String.format("KeepAlive ping User: '%s' SessionId: '%s'", us.getUserName(), us.getSessionId()));
    
    JSONObject result = new JSONObject();
    result.put("state", "ok");
    // With a timeout of 1800000 the response is {"state":"ok","timeoutInMillis":1800000}.
    result.put("timeoutInMillis", this.timeOutInMillis);
    
    // Reads the user's configuration data; the result itself is not used.
    this.configurationService.getUserData(us.getSessionId(), us.getUserName());
        
    return result;
  }
}
