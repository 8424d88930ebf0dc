/*
 * Serves the user/checkpassword template: a read returns a fixed ping object, while an update
 * checks the session user's current password without changing it. The update rejects external
 * users, reads oldpassword from the JSON body and asks UserAuthentication.checkPassword with the
 * session's SessionInfo. It answers with a passwordCorrect flag, and setUserAuthentication must
 * have supplied the UserAuthentication first.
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

public class CheckOldPasswordRestlet extends AbstractUriTemplateRestlet {
  private UserAuthentication userAuthentication;

  public CheckOldPasswordRestlet() {
    super("user/checkpassword");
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
    
    if(userAuthentication.checkIfUserExternal(name))
      throw RestletException.internalError("Domain users can only change the password in Windows OS.");
    
    JSONObject data = new JSONObject(); 
    // Stays false when the request is not a JSONUpdateRequest, so such a request gets
    // {"passwordCorrect":false} instead of an error.
    boolean isPasswordCorrect=false;
    JSONObject json=new JSONObject();

    try {
      if (request instanceof JSONUpdateRequest) {
        
        // The 'credentials' object of the JSON request holds two items:
        // 1- 'oldpassword' which is the password to check
        // 2- 'newpassword' which must be present but is not used here
        // An example of request:
        //
        // {"credentials":{"oldpassword":"test","newpassword":"test2"}}
        json = ((JSONUpdateRequest) request).getJson();
        JSONObject jsonCredentials = json.getJSONObject("credentials");
        String oldPwd = jsonCredentials.getString("oldpassword");
        // The value is discarded; the call only makes a missing newpassword key fail the request
        // through the catch below, so the body must carry both keys as in the change-password
        // request.
        jsonCredentials.getString("newpassword");
        
        SessionInfo info = userAuthentication.getSessionInfo(currentUserSession.getSessionId());
        isPasswordCorrect=userAuthentication.checkPassword(name, oldPwd, info);

      }
    } catch (Exception e) {
      throw RestletException.internalError(e);
    }
    // Reached after a completed check or a non-JSON request; for example, a wrong oldpassword
    // yields {"passwordCorrect":false} rather than an error.
    data.put("passwordCorrect", isPasswordCorrect);
    return data;
  }

  public final void setUserAuthentication(final UserAuthentication userAuthentication) {
    this.userAuthentication = userAuthentication;
  }
}
