/*
 * Serves the user/changepassword template: a read returns a fixed ping object, while an update
 * changes the session user's password through the UserAuthentication injected by
 * setUserAuthentication. The update takes the user name from the request session, rejects external
 * users, reads the old and new passwords from the JSON body, and echoes the request JSON back on
 * success.
 */
package com.dratetro.central.services.authentication.rs.restlet;

import com.dratetro.central.services.authentication.um.SessionInfo;
import com.dratetro.central.services.authentication.um.UserAuthentication;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.JSONUpdateRequest;
import com.dratetro.central.services.restlet.ReadRequest;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.services.restlet.UpdateRequest;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class ChangeUserPasswordRestlet extends AbstractUriTemplateRestlet {
  private UserAuthentication userAuthentication;

  public ChangeUserPasswordRestlet() {
    super("user/changepassword");
  }

  @Override
  public JSON readJSON(ReadRequest request) throws RestletException {

    JSONObject result = new JSONObject();
    result.put("ping", "somedata");
   
    return result;
  }

  @Override
  public JSON updateJSON(final UpdateRequest request) throws RestletException {
    
    UserSession currentUserSession=request.getUserSession();
    String name=currentUserSession.getUserName();
    
    // Runs before the try block, so this error reaches the caller as built here rather than
    // rewrapped by the catch below; userAuthentication must already be set.
    if(userAuthentication.checkIfUserExternal(name))
      throw RestletException.internalError("Domain users can only change the password in Windows OS.");
    
    JSONObject json=new JSONObject();

    try {
      // Any other request type skips the change and returns the empty object created above.
      if (request instanceof JSONUpdateRequest) {
        
        // The 'credentials' object of the JSON request holds two items:
        // 1- 'oldpassword' which is the current password
        // 2- 'newpassword' which is the new password itself
        // An example of request (switching from 'test' to 'test2'):
        //
        // {"credentials":{"oldpassword":"test","newpassword":"test2"}}
        json = ((JSONUpdateRequest) request).getJson();
        JSONObject jsonCredentials = json.getJSONObject("credentials");
        String oldPwd = jsonCredentials.getString("oldpassword");
        String newPwd = jsonCredentials.getString("newpassword");
        
        SessionInfo info = userAuthentication.getSessionInfo(currentUserSession.getSessionId());
        // changePassword takes the new password before the old one; a false result is reported as
        // a wrong old password.
        if (!userAuthentication.changePassword(name, newPwd, oldPwd, info))
          throw RestletException.internalError("Old password is incorrect.");

      }
      return json;
    } catch (Exception e) {
      // Wraps any failure in the block into an internal error, such as json-lib failing on a
      // missing credentials, oldpassword or newpassword key.
      throw RestletException.internalError(e);
    }
  }

  public final void setUserAuthentication(final UserAuthentication userAuthentication) {
    this.userAuthentication = userAuthentication;
  }
}
