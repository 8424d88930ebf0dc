/*
 * Serves long-polling requests for push notifications. A GET answers at once, as JSON, with any
 * cached messages newer than the client's cache time. When there are none, the request's
 * continuation carries a DefaultSuspendedResource, which is registered with the broadcast manager
 * and suspended until a broadcast resumes it or the timeout passes. It is then unregistered and
 * the cache is read once more. POSTs to connect or disconnect only configure the time cache
 * strategy.
 */
package com.dratetro.central.pushnotification.jetty.impl;

import com.dratetro.central.pushnotification.api.NotificationDTO;
import com.dratetro.central.pushnotification.jetty.api.BroadcastManager;
import com.dratetro.central.pushnotification.jetty.api.MessageIterator;
import com.dratetro.central.pushnotification.jetty.api.SuspendedResource;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.mortbay.util.ajax.Continuation;
import org.mortbay.util.ajax.ContinuationSupport;

public class PushNotificationServlet extends HttpServlet {
    
    private final Logger LOG = Logger.getLogger(getClass().getName());

    private final long suspendTime;
    
    private final BroadcastManager broadcastManager;
        
    /**
     * Set on every GET that passes the URI check, including responses that carry no messages.
     */
    static final String HEADER_POLLING = "X-Avid-IPC-ContinuePolling";

    public PushNotificationServlet(@Nonnull BroadcastManager broadcastManager, long suspendTime) {
        this.broadcastManager = broadcastManager;
        this.suspendTime = suspendTime;
    }
    
    /**
     * Configures the time cache strategy on connect or disconnect.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
        if (request.getRequestURI().endsWith("connect") || request.getRequestURI().endsWith("disconnect")) {
            // A strategy the helper does not recognise gives 400 listing the available ones;
            // otherwise the answer is 200 with no body.
            if (!TimeCacheStrategyHelper.configureStrategy(request)) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown time cache strategy. Valid strategies are: " + TimeCacheStrategyHelper.getAvailableStrategies());
                return;
            }
            resp.setStatus(HttpServletResponse.SC_OK);
        } else {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
    
    /**
     * Long polling. The client has to request for messages. The server sends
     * all available messages to the client. If none are available the request
     * is suspended by a Continuation until a message is broadcast or the
     * suspend time expires.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
        try {
            String requestURI = request.getRequestURI();
            // Connect and disconnect accept POST only; a GET to them is rejected with 400.
            if (requestURI.endsWith("connect") || requestURI.endsWith("disconnect")) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            
            // Creates a session if none exists. Its id keys the broadcaster and the message cache.
            String sessionId = request.getSession(true).getId();
            
            setDefaults(resp);
            
            Continuation continuation = ContinuationSupport.getContinuation(request, null);
            
            // Only a new continuation gets a resource attached; later calls for the same
            // continuation reuse it through getObject.
            if (continuation.isNew()) {
                SuspendedResource resource = new DefaultSuspendedResource(suspendTime, continuation, sessionId);
                continuation.setObject(resource);
            }
            
            // Messages already waiting are answered at once, and the resource, possibly registered
            // on an earlier pass, is detached.
            if (retrieveMessages(request, resp, sessionId)) {
                // cleanup
                DefaultSuspendedResource resource = getResource(continuation);
                broadcastManager.unregisterResource(resource);
            } else {
                DefaultSuspendedResource resource = getResource(continuation);
                // Registered before suspending so a broadcast can resume it. Registration returns
                // false when the session has no broadcaster, and then only the timeout ends the
                // wait.
                broadcastManager.registerResource(resource);
                resource.suspend();
                // cleanup and flush
                broadcastManager.unregisterResource(resource);
                // finally retrieve the messages that arrived while suspended
                retrieveMessages(request, resp, sessionId);
            }
        } catch (IllegalStateException e) {
            // Any IllegalStateException from the steps above is answered with 406 and its message.
            resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, e.getMessage());
        }
    }
    
    private DefaultSuspendedResource getResource(Continuation continuation) {
        return (DefaultSuspendedResource) continuation.getObject();
    }
    
    /**
     * @param sessionId 
     * @param request
     * @param resp
     * @return true if messages exists and have been written to response. If no message exists this method returns false
     * @throws IOException
     */
    private boolean retrieveMessages(HttpServletRequest request, HttpServletResponse resp, String sessionId) throws IOException {
        // This call may create the session's broadcaster. A null result means the authentication
        // service no longer knows the session.
        MessageIterator messageIterator = broadcastManager.getMessageIterator(sessionId);
        if (messageIterator == null) {
            LOG.warning("User session seems to be expired. Cannot not resolve MessageIterator for session: " + sessionId);
            return false;
        }
        long lastCacheDate = TimeCacheStrategyHelper.getCacheTime(request, resp);
        MessageIterator.Result result = messageIterator.retrieveMessages(lastCacheDate);
        if (!result.isEmpty()) {
            // The newest message's timestamp becomes the client's next cache time, so the same
            // messages are not sent again.
            TimeCacheStrategyHelper.setCacheTime(request, resp, result.getLastMessageTimestamp());
            resp.getWriter().append(serializeMessages(result.getMessages()));
            resp.getWriter().flush();
            LOG.info("Resume - message count: " + result.getMessages().size());
            resp.setStatus(HttpServletResponse.SC_OK);
            return true;
        } else {
            // no messages available
            return false;
        }
    }



    private void setDefaults(@Nonnull HttpServletResponse resp) {
        resp.setHeader(HEADER_POLLING, "true");
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("application/json");
    }
    
    /**
     * Builds {"messages":[...]} with one JSON object per DTO, converted from getData(); an empty
     * list gives {"messages":[]}.
     */
    static String serializeMessages(@Nonnull Collection<NotificationDTO> list) {
        JSONArray messageList = new JSONArray();
        for (NotificationDTO dto : list) {
            messageList.add(JSONObject.fromObject(dto.getData()));
        }
        JSONObject obj = new JSONObject();
        obj.put("messages", messageList);
        return obj.toString();
    }
}
