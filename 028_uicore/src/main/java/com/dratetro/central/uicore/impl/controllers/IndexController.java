/*
 * Serves the entry point by redirecting to a layout instead of rendering a view. It uses the
 * user's last layout, or falls back to the primary layout and records that as the last one. When a
 * layout is found it redirects to that layout's browsable URI. When the user has no layout at all,
 * it redirects to the no-layout URI built from the user name.
 */
package com.dratetro.central.uicore.impl.controllers;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.usersession.SessionServiceRetriever;
import com.dratetro.central.uicore.impl.UICoreService;
import com.dratetro.central.uicore.impl.layout.LayoutController;
import com.dratetro.central.uicore.impl.mvc.ModelAndViewRef;
import com.dratetro.central.uicore.layout.api.LayoutDataService;
import com.dratetro.central.uicore.layout.api.LayoutService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class IndexController extends BaseController {

    public IndexController(UICoreService uiCoreService) {
        super(uiCoreService);
    }

    @Override
    public final ModelAndViewRef handle(final HttpServletRequest request,
                                        final HttpServletResponse response) throws Exception {

        UICoreService coreService = getUiCoreService();
        final SessionServiceRetriever retriever = coreService.getSessionServiceRetriever();
        HttpSession session = request.getSession();
        final UserSession userSession = retriever.getUserSession(session);

        LayoutService layoutService = coreService.getLayoutService();
        LayoutDataService dataService = layoutService.getLayoutDataService();
        String lastUserLayout = dataService.getLastUserLayout(userSession);
        // Storing the primary layout as the last layout means later requests find it on the first
        // lookup.
        if (lastUserLayout == null) {
            lastUserLayout = dataService.getPrimaryLayout(userSession);
            if (lastUserLayout != null) {
                dataService.setLastUserLayout(userSession, lastUserLayout);
            }
        }
        if (lastUserLayout != null) {
            String redirect = layoutService.toBrowsableURI(lastUserLayout);
            // A clientHash parameter is appended as a URL fragment. For example, clientHash=tab2
            // turns redirect R into R#tab2, so client-side state survives the redirect.
            String clientHash = request.getParameter("clientHash");
            response.sendRedirect(redirect + (clientHash != null ? "#" + clientHash : ""));
        } else {
            UserInfo userInfo = getUiCoreService().getUserInfo(request);
            response.sendRedirect(LayoutController.noLayoutRedirectURI(userInfo.getUserSession().getUserName()));
        }

        // Returning null tells BaseController.handleRequest there is no model to fill, since the
        // redirect has already produced the response.
        return null;
    }
}
