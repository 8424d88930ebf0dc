/*
 * Turns a JSON POST body of client log messages into ClientLogRecord objects and hands each one to
 * the LoggingAPIAdaptor, along with the caller's username and session id. When the body carries
 * clientReferenceTimestamp, TimeAdjuster shifts each message timestamp into server time. Fields a
 * message lacks get defaults or stay unset. The response reports how many messages the body held.
 */
package com.dratetro.central.services.clientlogging.impl;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.JSONUpdateRequest;
import com.dratetro.central.services.restlet.RestletException;
import com.dratetro.central.services.restlet.UpdateRequest;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 *      This restlet implements the client side logging api. Clients POST a JSON object to the base URL with this data:
 *      
 *      {
 *          messages: [{
 *              lvl: log
 *              msg: message
 *              ts: timestamp - client local time as millis from epoch
 *              err: stacktrace
 *              src: {
 *                  url: calling script file OR class name? 
 *                  fn: calling function
 *                  line: calling line #
 *              }
 *          }],       
 *      }
 */
public class ClientLoggingRestlet extends AbstractUriTemplateRestlet  {

    private static final String MESSAGES = "messages";
    
    /** message attributes */
    private static final String LEVEL = "lvl";
    private static final String MESSAGE = "msg";
    private static final String ERROR = "err";
    private static final String TIMESTAMP = "ts";
    
    /** src attributes */
    private static final String SRC = "src";
    private static final String SRC_FN = "fn";
    private static final String SRC_URL = "url";
    private static final String SRC_LINE = "line";

    /**
     * Optional top-level field holding the client's clock reading, which is compared with the
     * server clock to compute the offset applied to every message timestamp.
     */
    private static final String CLIENT_REFERENCE_TIMESTAMP = "clientReferenceTimestamp";

    private static final String NL = "\n";

    /**
     * Receives every parsed record, one call per message.
     */
    private final LoggingAPIAdaptor adaptor;
    
    public ClientLoggingRestlet(String uri, LoggingAPIAdaptor adaptor) {
        super(uri);
        this.adaptor = adaptor;
    }

    @Override
    public final JSON updateJSON(UpdateRequest request) throws RestletException {

        request.getArgs();

        // Only JSON bodies are handled, and any other update request is rejected with an internal
        // error.
        if (request instanceof JSONUpdateRequest) {
            
            final UserSession userSession = request.getUserSession();
            LoggingAPIAdaptor.ClientContext ctx = new LoggingAPIAdaptor.ClientContext();
            ctx.username = userSession.getUserName();
            ctx.sessionId = userSession.getSessionId();
            
            final JSONObject json = ((JSONUpdateRequest) request).getJson();

            JSONArray records = json.getJSONArray(MESSAGES);
            
            // Offset example: the server clock reads 1,000,500 and clientReferenceTimestamp is
            // 1,000,000, so delta is 500. A message ts of 999,900 is then logged at 1,000,400.
            // Without the field, delta is 0 and timestamps pass through unchanged.
            TimeAdjuster timeAdjuster = json.has(CLIENT_REFERENCE_TIMESTAMP) ? new TimeAdjuster(json.getLong(CLIENT_REFERENCE_TIMESTAMP)) : new TimeAdjuster();
            
            for (int i = 0; i < records.size(); i++) {
                
                JSONObject record = records.getJSONObject(i);
                
                LoggingAPIAdaptor.ClientLogRecord cr = new LoggingAPIAdaptor.ClientLogRecord(); 
                
                // A missing level defaults to "info". Unrecognised strings are passed on as they
                // are, and the JUL adaptor treats them as INFO.
                cr.level = record.has(LEVEL) ? record.getString(LEVEL) : "info";
                
                // The adaptor reads message length, so a placeholder is supplied whenever msg is
                // absent.
                cr.message = record.has(MESSAGE) ? record.getString(MESSAGE) : "(client sent a null message)" ;
                
                // A message without ts gets the server receive time directly, with no offset
                // applied.
                cr.time = record.has(TIMESTAMP) ? timeAdjuster.adjust(record.getLong(TIMESTAMP)) : System.currentTimeMillis();
                
                if (record.has(ERROR)) {
                    cr.stacktrace = record.getString(ERROR);
                }
                
                // src is optional, and each of url, fn and line is copied only when present, so
                // the missing ones stay unset on the record.
                JSONObject src = record.has(SRC) ? record.getJSONObject(SRC) : null;
                
                if (null != src) {
                    if (src.has(SRC_URL)) {
                        cr.srcFile = src.getString(SRC_URL);
                    }
                
                    if (src.has(SRC_FN)) {
                        cr.srcMethod = src.getString(SRC_FN);
                    }
                    
                    if (src.has(SRC_LINE)) {
                        cr.srcLine = src.getInt(SRC_LINE);
                    }
                }
                
                // Records are logged in array order, and every call shares the same user context.
                adaptor.log(cr, ctx);
            }

            // The count is the array size, so it includes messages the adaptor dropped for level.
            // For example, three messages give {"count":3}.
            return new JSONObject().element("count", records.size());
        } else {
            throw RestletException.internalError("ClientLogging POST expects a application/json body. Form data is not supported");
        }
    }

}
