package com.dratetro.workgroup.license.service.consumer;

import com.dratetro.workgroup.license.service.common.ILicenseParams;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.LicenseToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Re-requests queued tokens once their expiration has passed. The renewal thread and its queue are
 * static, shared by every instance. Renewal callbacks go to the listener of the instance that
 * first started the threads.
 */
public class LicenseRenewalManager {

    private static final Logger s_logger = Logger.getLogger(LicenseRequestManager.class.getPackage().getName());

    private static Thread s_shutdownThread;
    private static Thread s_renewalThread;
    private static RenewalThreadClass s_renewalThreadObject;

    /**
     * Listener to use for callback
     */
    private ILicenseRequestListener m_callbackListener = null;

    /**
     * Constructor
     */
    public LicenseRenewalManager()
    {
        this.m_callbackListener = null;
    }

    /**
     * Constructor
     */
    public LicenseRenewalManager(ILicenseRequestListener listener) {
        m_callbackListener = listener;
    }

    /**
     * @param token
     */
    public void renew(ILicenseToken token) {
        // The token must be a LicenseToken. On entry its expiration is relative; for example,
        // 300000 at time T becomes T + 300000.
        s_logger.info("License renewal manager token renewal.");

        startUpThreads();

        LicenseToken ltoken = (LicenseToken)token;

        // Turn the relative expiration into an absolute time

        ltoken.setExpiration(System.currentTimeMillis() +  ltoken.getExpiration());
        ltoken.setGuaranteed(true);
        s_renewalThreadObject.renew(s_renewalThread, ltoken);

    }

    // Once started these threads stay alive till process exit
    // No mechanism for stopping them is provided
    private synchronized void startUpThreads()
    {
        // The shutdown hook is registered once. It releases everything still queued when the JVM
        // exits.
        if(s_shutdownThread == null)
        {
             s_shutdownThread = new ShutdownThread();
            Runtime.getRuntime().addShutdownHook(s_shutdownThread);
        }

        if(s_renewalThread == null)
        {
            s_renewalThreadObject = new RenewalThreadClass();

             s_renewalThread = new Thread(s_renewalThreadObject);
             // Daemon, so this thread never keeps the JVM alive.
             s_renewalThread.setDaemon(true);
             s_renewalThread.setName("Token Renewal");
             // 1 is Thread.MIN_PRIORITY.
             s_renewalThread.setPriority(1);
             s_renewalThread.start();
        }
    }

    public void release(ILicenseToken token)
    {
        s_logger.info("License renewal manager token release.");

        // If ILicenseToken is released early we don't want the janitor
        // sniffing around trying to renew it.  At best it's a waste of time, at worst
        // there can be some odd edge case behaviour if the caller has released the
        // token *and* reacquired it before the renewal thread runs.
        if(s_renewalThreadObject != null)
        {
            // Before the first renew() there is no queue, so this does nothing.
            s_renewalThreadObject.release((LicenseToken)token);
        }
    }

    /*
     * Class is used to launch daemon thread that triggers renewal of tokens in the
     * token list.
     */
    private class RenewalThreadClass implements Runnable
    {
        private static final int SECOND = 1000;
        private static final int MINUTE = 60 * SECOND;

        /**
         * Sorted by ascending absolute expiration, holding at most one token per ILicenseParams.
         * It is only accessed while holding its own monitor.
         */
        private final LinkedList<LicenseToken> m_tokenList = new LinkedList<LicenseToken>();

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run()
        {
            //
            // This thread just renews licenses at the appropriate time.
            //

            CallbackListener cbListener = new CallbackListener();

            // Only an interrupt ends this loop. Every other Throwable is logged and the loop goes
            // on.
            while (true)
            {
                List<LicenseToken> list = null;

                boolean found = false;

                try
                {
                    long nowtime = System.currentTimeMillis();

                    synchronized(m_tokenList)
                    {
                        LicenseToken ltoken = null;

                        list = new ArrayList<LicenseToken>();

                        // Because the list is sorted, the first token not yet due means the rest
                        // are not due either. All due tokens are taken out in one pass.
                        while(m_tokenList.size() > 0)
                        {
                            ltoken = m_tokenList.getFirst();
                            if (nowtime < ltoken.getExpiration())
                            {
                                // This is the lowest expiration time and its fine
                                break;
                            }

                            // If we get to here we have a token to renew
                            found = true;

                            m_tokenList.removeFirst();

                            list.add(ltoken);
                        }
                    }

                    try
                    {
                        // If we found tokens that had expired, but couldn't be renewed
                        // they should be added back to the list in sorted order
                        if (found)
                        {
                            // No renewal manager is passed, so results come back through
                            // CallbackListener, which queues them again. Until that callback,
                            // these tokens are off the list, and release() will not find them.
                            LicenseAsyncCaller.getInstance().initiateAsyncCall(list, cbListener);
                        }
                    }
                    catch (LicenseRequestException e)
                    {
                        // take this token and restore it to the list for the next iteration
                        s_logger.log(Level.WARNING, "License renewal failed", e);

                        // Their expiration has already passed, so they are retried on the next
                        // pass. When the service is unreachable, the caller has already queued
                        // them again through CallbackListener; addToList drops the duplicates.
                        synchronized(m_tokenList)
                        {
                            for(LicenseToken ltoken : list)
                            {
                                addToList(ltoken);
                            }
                        }
                    }

                    // Due tokens are checked once a minute, so a renewal can run up to a minute
                    // after expiration.
                    Thread.sleep(MINUTE);
                }
                catch(InterruptedException ex)
                {
                    s_logger.log(Level.INFO, "Halting renewal thread on interruption", ex);
                    break;
                }
                catch (Throwable t)
                {
                    // If an unexpected throwable gets caught, just stay in loop
                    // and continue guaranteeing what time allows.
                    s_logger.log(Level.WARNING, "Unexpected error during renewal", t);
                }
            }
        }

        void renew(Thread renewThread, LicenseToken ltoken)
        {
            synchronized(m_tokenList)
            {
                addToList(ltoken);
            }
        }

        void release(LicenseToken ltoken)
        {
            synchronized(m_tokenList)
            {
                LicenseToken found = null;

                // Only the first match is removed; addToList never keeps two tokens with equal
                // params.
                for(LicenseToken tt : m_tokenList)
                {
                    // This is an ILicenseParams equals(Object) based search
                    if((ltoken.getLicenseParams().equals(tt.getLicenseParams())))
                    {
                        found = tt;
                        break;
                    }
                }

                if(found != null)
                {
                    // found != null means a token with matching ILicenseParams
                    // was found and needs to be removed.  ie. LicenseToken.isCountable()
                    m_tokenList.remove(found);
                }
                // Else the token wasn't in the list. ie. token isn't counted
            }
        }

        /**
         * The lock is held across the send, so no renewal can slip in. All queued tokens go out as
         * deletes in one request, and no result is reported.
         */
        void releaseAll()
        {
            // Make sure that there isn't an attempt to
            // update tokens while the client side object
            // might be going away
            synchronized (m_tokenList)
            {
                for(LicenseToken tt : m_tokenList)
                {
                    tt.setDelete(true);
                }
                try
                {
                    // ignore callbacks
                    LicenseAsyncCaller.getInstance().initiateAsyncCall(m_tokenList, null);
                }
                catch (LicenseRequestException ex)
                {
                    s_logger.log(Level.SEVERE, "License release all failed", ex);
                    Thread.yield();
                }
            }
        }

        /**
         * The caller must hold the m_tokenList lock; the assert checks this only when assertions
         * are enabled. If a token with equal params is already queued, the new one is dropped and
         * the existing expiration is kept. Otherwise the new token goes before the first token
         * that expires later. For example, 20 into [10,20,30] lands at index 2, after the existing
         * 20.
         */
        private void addToList(LicenseToken ltoken)
        {
            assert(Thread.holdsLock(m_tokenList));

            if(m_tokenList.size() == 0)
            {
                m_tokenList.add(ltoken);
                return;
            }
            // Make sure there is not more than 1 of these in list
            // and keep the list in sorted order
            boolean found = false;
            int i = 0;
            int insertPosition = m_tokenList.size();

            ILicenseParams sparams = ltoken.getLicenseParams();

            for(LicenseToken tt : m_tokenList)
            {
                if ( (sparams.equals(tt.getLicenseParams())) )
                {
                    found = true;
                    break;
                }
                if (ltoken.getExpiration() < tt.getExpiration())
                {
                    if (i < insertPosition)
                    {
                        insertPosition = i;
                    }
                }
                i++;
            }

            if (!found)
            {
                m_tokenList.add(insertPosition, ltoken);
            }
        }
    }

    private class CallbackListener implements ILicenseRequestListener
    {
        /**
         * The returned token goes straight back into the queue; renew() is bypassed, so its
         * expiration is not made absolute here.
         */
        public void callback(ILicenseToken token)
        {
            /*
             * It is expected that even if the license granted flag is
             * false (i.e. returned token has not been used) the
             * renewThread will be allowed to free the token at the
             * appropriate time.
             */
           s_renewalThreadObject.renew(s_renewalThread, (LicenseToken)token);

           if (m_callbackListener != null)
           {
               // The token is already queued again. A throwing user listener is ignored, so it
               // cannot stop renewal.
               try
                {
                    m_callbackListener.callback(token);
                }
                catch (Throwable t) {}
           }
        }
    }

    /*
     * Class is used to launch thread that deletes any active tokens in the
     * token list.
     */
    static class ShutdownThread extends Thread
    {
        /**
         * Runs once, at JVM exit, through the hook added in startUpThreads.
         */
        ShutdownThread() {}

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run()
        {
            s_logger.info("License renewal manager shutdown hook.");

            try
            {
                if(s_renewalThreadObject != null)
                {
                    s_renewalThreadObject.releaseAll();
                }

            }
            catch (Throwable t)
            {
                // This will go max once (atexit)
                s_logger.info("License renewal manager may not have released all licenses during shutdown.");
            }
        }
    }
}
