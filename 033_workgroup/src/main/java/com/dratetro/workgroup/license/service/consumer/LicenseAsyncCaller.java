/*
 * Sends batches of license tokens to the license service asynchronously and passes each outcome
 * back to a request listener. The single-token and two-argument overloads all reduce to the list
 * form, using a null renewal manager where none is given. The list form checks that the service is
 * available, starts a LicenseRequestCommand through LicenseServiceClient and attaches an
 * AsyncListener to the pending call. When the call completes, each result token goes to its own
 * CallbackThread, which hands granted countable tokens to the renewal manager if one was supplied.
 */
package com.dratetro.workgroup.license.service.consumer;

import com.dratetro.workgroup.framework.concurrent.AsyncException;
import com.dratetro.workgroup.framework.concurrent.IAsyncCall;
import com.dratetro.workgroup.framework.concurrent.IAsyncListener;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.LicenseStatus;
import com.dratetro.workgroup.license.service.common.LicenseToken;
import com.dratetro.workgroup.license.service.consumer.remoting.client.LicenseServiceClient;
import com.dratetro.workgroup.license.service.consumer.remoting.command.LicenseRequestCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseAsyncCaller
{
    /**
     * Logs under the package name that the other consumer classes also use, so all their messages
     * share one logger.
     */
    private static final Logger s_logger = Logger.getLogger(LicenseRequestManager.class.getPackage().getName());
    /**
     * Created eagerly when the class loads; the caller keeps no per-call state, so every caller
     * shares this one instance.
     */
    private static final LicenseAsyncCaller s_instance = new LicenseAsyncCaller();

    public static LicenseAsyncCaller getInstance() {
        return s_instance;
    }

    public void initiateAsyncCall(LicenseToken token, ILicenseRequestListener listener) throws LicenseRequestException {
        initiateAsyncCall(token, listener, null);
    }

    public void initiateAsyncCall(List<LicenseToken> list, ILicenseRequestListener listener) throws LicenseRequestException {
        initiateAsyncCall(list, listener, null);
    }

    public void initiateAsyncCall(LicenseToken token, ILicenseRequestListener listener, LicenseRenewalManager renewalManager) throws LicenseRequestException {
        List<LicenseToken> list = new ArrayList<LicenseToken>();
        list.add(token);
        initiateAsyncCall(list, listener, renewalManager);
    }

    public void initiateAsyncCall(List<LicenseToken> list, ILicenseRequestListener listener, LicenseRenewalManager renewalManager) throws LicenseRequestException {
        // If the service is unreachable, each token is marked NOT_REACHABLE and passed to the
        // listener, when there is one, so waiting callers learn the outcome; the exception is
        // thrown either way.
        if (!LicenseServiceClient.getInstance().isAvailable()) {
            if(listener != null){
                for(LicenseToken token : list){

                    try {

                        token.setStatus(LicenseStatus.NOT_REACHABLE);
                        listener.callback(token);
                    }
                    catch (Throwable e) {
                        // A failing callback is logged and swallowed, so the remaining tokens are
                        // still notified and the exception below is still thrown.
                        s_logger.log(Level.INFO, "Error in LicenseRequestListener callback.  Details: "+e, e);
                    }
                }
            }
            throw new LicenseRequestException("LicenseService not available");
        }

        LicenseRequestCommand command = new LicenseRequestCommand(list);
        IAsyncCall<List<ILicenseToken>> acall = LicenseServiceClient.getInstance().begin(command);
        // A null call means the service was lost between the availability check and the start of
        // the call, so each token is marked NOT_AVAILABLE instead.
        if (acall == null) {
            for(LicenseToken token : list){
                 try {
                     token.setStatus(LicenseStatus.NOT_AVAILABLE);
                     listener.callback(token);
                 }
                 catch (Throwable e) {
                     s_logger.log(Level.INFO, "Error in LicenseRequestListener callback.  Details: "+e, e);
                 }
            }
            throw new LicenseRequestException("LicenseService became unavailable");
        }

        try {
            // Only the first token is kept for the error path. An empty list throws
            // IndexOutOfBoundsException here, after the command has already been started.
            AsyncListener l = new AsyncListener(list.get(0), listener, renewalManager);
            acall.setListener(l);
        }
        catch(AsyncException e)
        {
            // A failure to attach the listener is logged and turned into a
            // LicenseRequestException, because otherwise no result would ever reach the caller.
            s_logger.log(Level.SEVERE, "License asynchronous call setListener failed.", e);
            throw new LicenseRequestException("IAsyncCall.setListener() failed.");
        }
    }

    /**
     * Receives completion of one asynchronous request and turns it into listener callbacks,
     * keeping the first requested token to report a failure.
     */
    private static class AsyncListener implements IAsyncListener<List<ILicenseToken>>
    {
        private LicenseToken m_token;
        private ILicenseRequestListener m_listener;
        private LicenseRenewalManager m_renewalManager;

        AsyncListener(LicenseToken token, ILicenseRequestListener listener, LicenseRenewalManager renewalManager) {
            m_token = token;
            m_listener = listener;
            m_renewalManager = renewalManager;
        }

        /**
         * Each returned token is delivered on a new thread, so callbacks run in no fixed order and
         * off the thread that invokes this method. If getResult fails, the error is only logged
         * and the listener is never called.
         */
        public void returned(IAsyncCall<List<ILicenseToken>> acall) {
            try {
                List<ILicenseToken> list = acall.getResult();
                for(ILicenseToken token : list){
                    CallbackThread cbt = new CallbackThread(token, m_listener, m_renewalManager);
                    Thread t = new Thread(cbt);
                    t.start();
                }
            }
            catch(AsyncException e) {
                s_logger.log(Level.SEVERE, "License asynchronous call getResult failed.", e);
            }
        }

        /**
         * On failure only the first requested token is reported, marked as not granted with status
         * EXCEPTION; any other tokens in the batch get no callback.
         */
        public void threw(IAsyncCall<List<ILicenseToken>> acall) {
            try {
                s_logger.log(Level.SEVERE, "License asynchronous call exception.", acall.getException());
            }
            catch(AsyncException e) {
                s_logger.log(Level.SEVERE, "License asynchronous call exception, could not get exception.", e);
            }

            // return first token with a granted result of false in response to a
            // generic exception
            m_token.setGranted(false);
            m_token.setStatus(LicenseStatus.EXCEPTION);
            CallbackThread cbt = new CallbackThread(m_token, m_listener, m_renewalManager);
            Thread t = new Thread(cbt);
            t.start();
        }
    }

    /**
     * Delivers one token to the listener on its own thread and, for granted tokens, first passes
     * the token to the renewal manager.
     */
    private static class CallbackThread implements Runnable {

        private ILicenseRequestListener m_listener;
        private ILicenseToken m_token;
        private LicenseRenewalManager m_renewalManager;

        CallbackThread(ILicenseToken token, ILicenseRequestListener listener, LicenseRenewalManager renewalManager) {
            m_token = token;
            m_listener = listener;
            m_renewalManager = renewalManager;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */

        public void run() {
            // With no listener nothing happens at all, and that includes renewal.
            if (m_listener != null) {
                // Renew rewrites the original token's relative expiration as an absolute time and
                // queues it, which is why the copy for the listener is made before renew is
                // called. Tokens that are not granted, or arrive with no renewal manager, are
                // passed on unchanged.
                if ( (m_renewalManager != null) && m_token.isGranted() ) {
                    // If we have a renewal manager the callback is called with a copy of the token
                    LicenseToken cbtoken = new LicenseToken( (LicenseToken)m_token);
                    // Have the renewal manager handle the actual token (if it is counted)
                    if (m_token.isCountable()){
                        m_renewalManager.renew(m_token);
                    }
                    m_listener.callback(cbtoken);
                }
                else {
                    m_listener.callback(m_token);
                }
            }
        }
    }
}
