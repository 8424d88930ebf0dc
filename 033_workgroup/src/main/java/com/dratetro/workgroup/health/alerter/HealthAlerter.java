package com.dratetro.workgroup.health.alerter;

import com.dratetro.workgroup.health.common.HealthException;
import com.dratetro.workgroup.health.common.HealthLevelItem;
import com.dratetro.workgroup.health.common.IStatusItem;
import com.dratetro.workgroup.health.consumer.HealthConsumer;
import com.dratetro.workgroup.health.consumer.HealthNotificationListener;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;
import com.dratetro.workgroup.remoting.entry.HostName;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

/**
 * 
 * This Class registers as a Health Listener <p>
 * Obtains Health Items from the Health Consumer <p>
 * Performs Alert management on those health items <p>
 * Forwards those health items that demand attention to an alert receiving client through an Alert Receiver <p>
 * 
 */
public class HealthAlerter extends HealthNotificationListener implements IStatusItemProcessor {

    // logging
    private static Logger s_logger = Logger.getLogger(HealthAlerter.class.getPackage().getName());
    
    // Member Variables
    private HealthConsumer m_consumer;
    /**
     * Keys are svcId followed by the item key, e.g. "svcA" + "cpu" gives "svcAcpu".
     * processIStatusItem removes a key from one map before adding it to the other, so a key is
     * never in both this map and m_criticalItems.
     */
    private Map<String,IStatusItem> m_warningItems;
    private Map<String,IStatusItem> m_criticalItems;
    /**
     * Used as a set: each host name maps to itself. A host stays here from its first missing
     * report until a report that it has returned, so it is queued only once per absence.
     */
    private Map<String,String> m_missingHosts;
    
    /**
     * This receiver gets warning, critical, missing-host and confirmation calls. m_alertReceiver2
     * gets only normal alerts. Every read and write of both fields happens under m_synch.
     */
    private IHealthAlertReceiver m_alertReceiver = null;
    private IHealthAlertReceiver2 m_alertReceiver2 = null;
    private AlertWaitManager m_alertWaitManager;
    /**
     * Receiver callbacks run while holding this lock, so register and unregister calls wait until
     * any delivery in progress has returned.
     */
    private final Object m_synch;
    private Thread m_alerterThread;
    private boolean m_bRunning;
    /**
     * Listener and wait-manager threads append to these Vectors. Only the processor thread
     * removes, and always from index 0, so delivery is first in, first out.
     */
    private List<HealthAlerterQueueEntry> m_alertQueue;
    private List<String> m_missingHostQueue;
    /**
     * Holds 0 until setMinAlertIntervalTime is called with another value.
     */
    private transient int m_nAlertIntervalTime;

    // Singleton stuff
    private static HealthAlerter s_instance = null;
    
    // Static Members
    private static final int HEALTH_CONFIRMATION = 0;
    /**
     * Type codes kept in HealthAlerterQueueEntry. Type 0 with null source info and item is a
     * health confirmation; with both present, processAlert sends it as a normal alert.
     */
    private static final int WARNING_ALERT = 1;
    private static final int CRITICAL_ALERT = 2;
    
    /**
     * 
     * This method gets an instance of the Health Alerter<p>
     * The method ensures that only one instance of the Health Alerter is
     * ever created within a running Java VM.<p>
     *
     * @return HealthAlerter - the singleton instance of a Health Alerter
     * @throws HealthException - if an error occurs constructing the Health Alerter
     */
    public synchronized static HealthAlerter getInstance() throws HealthException {
        // The method is synchronized, so concurrent first calls build only one instance. If the
        // constructor throws, s_instance stays null and the next call tries again.
        if ( s_instance == null ) {
            s_instance = new HealthAlerter();
        }
        return s_instance;
    }

    /**
     * @return the Health Consumer used by this alerter
     */
    public HealthConsumer getHealthConsumer() {
        return m_consumer;
    }
    
    /**
     * 
     * This method should be used to carefully remove the Health Alerter<p>
     * upon subsequent getInstance calls a new singleton instance will be
     * constructed.
     *
     * @throws HealthException
     */
    public static void terminate() throws HealthException {
        // The processor thread must have ended before clearReferences runs; otherwise it could
        // read the nulled queues.
        s_instance.stop();
        s_instance.clearReferences();
        s_instance = null;
        s_logger.info("Health Alerter Terminated.");
    }

    /**
     * Register your alert receiver
     * @param alertReceiver - object that implements the required methods defined in IHealthAlertReciever
     * @throws IllegalArgumentException if a null alertReceiver is passed in.
     */
    public void registerAlertReceiver( IHealthAlertReceiver alertReceiver ) {
        synchronized ( m_synch ) {
            if ( alertReceiver == null ) {
                throw new IllegalArgumentException("Parameter for IHealthAlertReceiver was null!");
            }
            m_alertReceiver = alertReceiver;
        }
    }
    
    /**
     * Register your alert receiver2, not required unless you want the normal
     * alerts sent
     * @param alertReceiver2 - object that implements the required 
     *                        methods defined in IHealthAlertReciever2
     * @throws IllegalArgumentException if a null alertReceiver is passed in.
     */
    public void registerAlertReceiver(IHealthAlertReceiver2 alertReceiver2) {
        synchronized ( m_synch ) {
            if ( alertReceiver2 == null ) {
                throw new IllegalArgumentException("Parameter for IHealthAlertReceiver was null!");
            }
            // IHealthAlertReceiver2 fills both fields. It replaces any earlier receiver for
            // warning, critical, missing-host and confirmation calls as well as normal alerts.
            m_alertReceiver = alertReceiver2;
            m_alertReceiver2 = alertReceiver2;
        }
    }

    /**
     * Unregister the alert receiver
     */
    public void unRegisterAlertReceiver() {
        synchronized ( m_synch ) {
            m_alertReceiver = null;
            m_alertReceiver2 = null;
        }
    }

    /**
     * Singleton Constructor
     * @throws HealthException
     */
    private HealthAlerter() throws HealthException {
        m_consumer = HealthConsumer.getInstance();
        m_warningItems = new Hashtable<String,IStatusItem>();
        m_criticalItems = new Hashtable<String,IStatusItem>();
        m_missingHosts = new Hashtable<String,String>();
        m_alertReceiver = null;
        m_synch = new Object();
        // The interval passed here is still 0. setMinAlertIntervalTime forwards later changes to
        // the wait manager.
        m_alertWaitManager = new AlertWaitManager(m_nAlertIntervalTime,this);
        
        m_alertQueue = new Vector<HealthAlerterQueueEntry>();
        m_missingHostQueue = new Vector<String>();
        m_consumer.registerListener(this, HealthConsumer.SUBSCRIBE_SUMMARY);
        try {
            // A failure here is logged and rethrown wrapped, so getInstance assigns nothing.
            m_consumer.register();
        } catch (HealthException he) {
            m_consumer.unregisterListener(this);
            s_logger.warning("Error constructing a Health Alerter!" +
                    " Details: " + he.toString() );
            throw new HealthException("Health Alerter could not be constructed," +
                    " error occurred while registering health consumer! ",
                    he);
        }
        
        // Create and start a thread for processing alerts from the queue 
        m_bRunning = true;
        // The processor thread delivers all receiver callbacks, so producers never block on a slow
        // receiver.
        m_alerterThread = new Thread( new Runnable() {
            public void run() {
                HealthAlerter.s_logger.info("Alert Processor Thread started.");
                while ( m_bRunning ) {
                    // Sizes are read once per pass and exactly that many entries are taken.
                    // Entries added during a pass wait for the next pass. Queued alerts go out
                    // before queued missing hosts.
                    int size = m_alertQueue.size();
                    int missingHostCount = m_missingHostQueue.size();
                    s_logger.finest("There are " + size + " alerts, and " + missingHostCount + " missing hosts waiting to be sent.");
                    // The thread sleeps only when both queues are empty.
                    if ( size == 0 && missingHostCount == 0)  {
                        // No work yet, wait for notification
                        waitForAlerts();
                        s_logger.finest("Alert processor thread notified.");
                    } else {
                        for ( int i=0; i < size; i++ ) {
                            // Process each alert in the queue                                          
                            HealthAlerterQueueEntry alertEntry = m_alertQueue.get(0);
                            // get(0) and remove(0) are separate calls. They still refer to the
                            // same entry because no other thread removes.
                            m_alertQueue.remove(0);
                            processAlert(alertEntry);
                        }
                        for ( int i=0; i < missingHostCount; i++) {
                            String missingHost = m_missingHostQueue.get(0);
                            m_missingHostQueue.remove(0);
                            processMissingHost(missingHost);
                        }
                    }
                }
                HealthAlerter.s_logger.info("Alert Processor Thread finished.");
            }
        });
        m_alerterThread.setName("Alert Processor Thread");
        // A daemon thread does not keep the VM alive if stop is never called.
        m_alerterThread.setDaemon(true);
        m_alerterThread.start();
    }
    
    /**
     * Sets the Minimum Alert Interval Time.
     * @param intervalTime IntervalTime, must not be negative
     */
    public void setMinAlertIntervalTime(int intervalTime) {
        // Negative values are logged and ignored. An unchanged value skips the wait manager call.
        if (intervalTime < 0) {
            s_logger.warning("Illegal interval time set ["+intervalTime+
                    "].  Value can not be negative.  Keeping current value of "+
                    m_nAlertIntervalTime+".");
        } else if (intervalTime != m_nAlertIntervalTime){
            m_nAlertIntervalTime = intervalTime;
            m_alertWaitManager.setAlertIntervalTime(m_nAlertIntervalTime);
        }
    }
    
    /**
     * @return The currently set minimum amount of time between sending consecutive alerts.
     */
    public int getMinAlertIntervalTime() {
        return m_nAlertIntervalTime;
    }
    
    /**
     * 
     * This method stops the Alert Processor thread and de-registers
     * the Health Consumer<p>
     *
     * @throws HealthException
     */
    private void stop() throws HealthException {

        // Unregister the Health Consumer
        m_bRunning = false;
        // Order matters. The flag is cleared first so the loop exits. Listener callbacks stop
        // next. The interrupt wakes a pending wait, and join then returns once any receiver call
        // in progress ends. The consumer is unregistered last.
        m_consumer.unregisterListener(this);
        m_alerterThread.interrupt();
        try {
            m_alerterThread.join();
        } catch (InterruptedException ite) {
            s_logger.warning("Interrupted while waiting for Alerter to join!" +
                    " Details : " + ite.toString());
        }
        m_consumer.unregister();
    }
    
    /**
     * 
     * Clears all the Object references maintained<p>
     * Supports garbage collection<p>
     */
    private void clearReferences() {

        m_consumer = null;
        m_alertQueue = null;
        m_missingHostQueue = null;
        m_alerterThread = null;
        synchronized ( m_synch ) {
            m_alertReceiver = null;
        }
        m_criticalItems = null;
        m_warningItems = null;
        m_missingHosts = null;
        s_logger.info("All references cleared from Alerter.");
    }

    /**
     * Blocks the calling thread until alerts are added to the queue.
     */
    private synchronized void waitForAlerts() {
        // Returns at once if a queue already holds an entry, otherwise after a single wait,
        // whether woken by notify, spuriously or by interrupt. All are harmless because the
        // caller re-checks the queue sizes and m_bRunning.
        try {
            logMsg(Level.FINEST,"Waiting for Alerts");
            boolean waiting = m_alertQueue.isEmpty() && m_missingHostQueue.isEmpty();
            while (waiting) {
                waiting = false;
                wait();
            }
        } catch (InterruptedException e) {
            logMsg(Level.WARNING,"Wait (Alert Processor Thread) interrupted! Details : " + e.toString());
        }
    }
    
    /**
     * Notifies all threads in this object's queue that a new alert has been added.
     */
    private synchronized void notifyAlerts() {
        // Uses the same monitor (this) as waitForAlerts.
        notifyAll();    
    }
    
    /**
     * Sends a given type of alert given by the HealthAlerterQueueEntry
     * @param e Health alert queue entry which describes the type of alert to process.
     */
    private void processAlert(HealthAlerterQueueEntry e) {
        int typeOfAlert = e.getTypeOfAlert();
        HealthSourceInfo healthSourceInfo = e.getHealthSourceInfo();
        IStatusItem statusItem = e.getStatusItem();
        // Only type 0 with nulls is a confirmation. Other types with nulls are logged and dropped.
        // Type 0 with both values present, or any unrecognized type, falls through to the normal
        // alert branch.
        if ( healthSourceInfo == null || statusItem == null ) {
            if ( typeOfAlert == HEALTH_CONFIRMATION ) {
                sendHealthConfirmation();
            }
            else {
                s_logger.info("Could not process alert because sourceInfo or statusItem are null.");
            }
        }
        else if ( typeOfAlert == WARNING_ALERT ) {
            s_logger.fine("Processing a warning alert");
            sendWarningAlert(healthSourceInfo,statusItem);
        }
        else if ( typeOfAlert == CRITICAL_ALERT ) {
            s_logger.fine("Processing a critical alert");
            sendCriticalAlert(healthSourceInfo,statusItem);
        }
        else {
            // normal alerts
            sendNormalAlert(healthSourceInfo,statusItem);
        }
    }
        
    
    /**
     * Notifies the alert receiver that the given hostName is missing.
     * @param hostName
     */
    private void processMissingHost(@NonNull String hostName) {
        synchronized( m_synch ) {
            if ( m_alertReceiver != null ) {
                m_alertReceiver.requiredHostMissing(hostName);
            }
        }        
    }

    /**
     * Inserts item onto the alert wait manager where if it needs to be
     * alerted on, then it will be put on the alert queue.
     * @param item The Service Item that contains meta data associated with the vector data
     * @param healthData  A vector of data containing the interesting health
     *                    items, where index 1 contains the
     *                    services current health level.
     */
    @Override
    public void healthUpdate(ServiceItem item, Vector<Object> healthData) {
        
        HealthSourceInfo sourceInfo = extractHealthSourceInfo(item);
        String svcId = sourceInfo.getSvcID();
        
        // Only the first IStatusItem in the vector is handed to the wait manager; break skips any
        // later ones.
        Iterator<Object> healthDataItr = healthData.iterator();
        // Loop through all of the health objects in the vector.
        while ( healthDataItr.hasNext() ){
            Object obj = healthDataItr.next();
            if ( obj instanceof IStatusItem ) {                
                // This is an object that needs to be processed by this alerter
                if ( m_alertWaitManager != null ) {
                    m_alertWaitManager.handleAlert(svcId,sourceInfo,(IStatusItem)obj);
                    break;
                }
            }
        }
        
        // Index 1 is cast to HealthLevelItem, so any other type there throws ClassCastException.
        // Level 0 queues a confirmation at once, while the status item reaches the queue only when
        // the wait manager calls processStatusItem.
        if ( healthData.size() > 1 ) {
            HealthLevelItem levelItem = (HealthLevelItem)healthData.get(1);
            if ( levelItem.getHealthLevel() == 0 ) {
                // Health confirmation
                // Note : added at the end of the processed list
                addHealthConfirmation();
            }
        }

        // Wakes the processor even when nothing was queued; it re-checks the sizes.
        notifyAlerts();
    }    
    
    /**
     * Keeps track of missing hosts that have been alerted.  When a new missing
     * host is seen is adds it to the Queue to be processd.  When a host comes
     * back online it removes it from the missing hosts and will be recognized
     * when it is seen missing again.
     * @param hostName The name of the Host
     * @param isMissing isMissing - true if host is missing, false otherwise.
     */
    @Override
    public void requiredHostMissing( String hostName, boolean isMissing ) {
        // Example: missing, missing, returned, missing queues the host twice, once for each
        // absence.
        if ( isMissing ) {
            if ( m_missingHosts.containsKey(hostName) ) {
                // we already have reported this missing host
                s_logger.fine("already reported missing host " + hostName);
            }
            else {
                s_logger.fine("must report missing host " + hostName);
                // report this missing host to the alert receiver
                m_missingHosts.put(hostName,hostName);
                m_missingHostQueue.add(hostName);                
            }
        }
        else {
            if ( m_missingHosts.containsKey(hostName) ) {
                s_logger.fine("host " + hostName + " was missing but has returned");
                m_missingHosts.remove(hostName);
            }
        }
        notifyAlerts();
    }
        
    
    /**
     * Process the status item to see if we should alert on it, used by the 
     * AlertWaitManager callback interface
     * @param svcId This is the service ID that this item originated from.
     * @param sourceInfo
     * @param statusItem
     */
    public void processStatusItem(String svcId,HealthSourceInfo sourceInfo,
            IStatusItem statusItem) {
        // Callback from AlertWaitManager. Any alert it queues is picked up by the notify below.
        s_logger.fine("Processing status item from AlertWaitManager.");
        processIStatusItem(svcId,sourceInfo,statusItem);
        notifyAlerts();        
    }
    
    
    /**
     * Process the status items that need to be alerted on to see if we should
     * still alert on them.
     * @param svcId This is the service ID that this item originated from.
     * @param sourceInfo This is the source info for the item to process
     * @param statusItem This is the item to process.
     */
    private void processIStatusItem(String svcId, HealthSourceInfo sourceInfo,
            IStatusItem statusItem) {
        int status = statusItem.getStatus();
        String key = svcId+statusItem.getKey();
        s_logger.fine("key = " + key);
        // Status 0 is OK, 1 is warning, and any other value, negative included, is treated as
        // critical. Example for one key, statuses 1, 1, 2, 1, 0 queue: warning, nothing, critical,
        // warning, normal.
        if ( status == 0 ) {
            // item now in an OK state, need to see if we should send
            // a normal alert
            s_logger.finest("Removing item from warning and critical items." +
                    "  KEY = "+key);
            IStatusItem warningItem = m_warningItems.remove(key);
            IStatusItem criticalItem = m_criticalItems.remove(key);
            // A normal alert is sent only on leaving warning or critical. Repeated OK reports send
            // nothing.
            if ( warningItem != null || criticalItem != null ) {
                // Item was removed from warning items or critical items
                // so we need to notify that the error is now cleared.
                s_logger.finest("Adding a new warning-cleared item.  KEY = "+
                        key);
                addNormalAlert(sourceInfo,statusItem);
            }
        }
        else if ( status == 1 ) {
            // item now in a warning state, need to see if we should send
            // a warning or escalate it to a critical.
            s_logger.finest("Removing item from critical items.  KEY = "+key);
            // Coming down from critical clears the critical entry. The key is then absent from
            // m_warningItems, so a warning alert is sent. Repeated warnings send nothing.
            m_criticalItems.remove(key);
            IStatusItem warnItem = m_warningItems.get(key);
            if ( warnItem == null ) {
                s_logger.finest("Adding a new warning item.  KEY = "+key);
                m_warningItems.put(key,statusItem);
                addWarningAlert(sourceInfo,statusItem);
            }
        }
        else {
            // item now in CRITICAL state, need to see if we should send
            // a critical alert.
            s_logger.finest("Removing warning item.  KEY = "+key);
            // Escalating from warning clears the warning entry so a later drop back to warning
            // alerts again.
            m_warningItems.remove(key);
            IStatusItem critItem = m_criticalItems.get(key);
            if ( critItem == null ) {
                s_logger.fine("Adding new  critical item.  KEY = "+key);
                m_criticalItems.put(key,statusItem);
                addCriticalAlert(sourceInfo,statusItem);
            }
        }
    }
    
    /**
     * Adds a health confirmation to the alert queue.
     */
    private void addHealthConfirmation() {
        // health confirmation
        s_logger.finest("Health Confirmed");
        // Null source info and item make processAlert route this entry to sendHealthConfirmation.
        m_alertQueue.add(new HealthAlerterQueueEntry(
                HEALTH_CONFIRMATION,null,
                null));    
    }
    
    
    /**
     * Adds an item that indicates the status has returned to normal
     * that needs to be added to the alert queue.
     * @param sourceInfo
     * @param warningItem 
     */
    private void addNormalAlert(HealthSourceInfo sourceInfo,
            IStatusItem warningItem) {
        s_logger.fine("Adding a warning alert to be processed. " +
                warningItem.getName() + " "+ warningItem.getValueString());
        // type 0 with source info and item present is processed as a normal alert
        m_alertQueue.add(new HealthAlerterQueueEntry(
                HEALTH_CONFIRMATION,sourceInfo,warningItem));                
    }
    
    /**
     * Adds items that need to be added to the alert queue.
     * @param sourceInfo The source information for 
     * @param warningItem Item that contains the warning alert information
     */
    private void addWarningAlert(HealthSourceInfo sourceInfo,
            IStatusItem warningItem) {
        s_logger.fine("Adding a warning alert to be processed. " +
                warningItem.getName() + " "+ warningItem.getValueString());
        m_alertQueue.add(new HealthAlerterQueueEntry(
                WARNING_ALERT,sourceInfo,warningItem));                
    }
    
    /**
     * Adds items that need to be added to the alert queue.
     * @param sourceInfo The source information for 
     * @param criticalItem Item that contains the critical alert information
     */
    private void addCriticalAlert(HealthSourceInfo sourceInfo,
            IStatusItem criticalItem) {
        s_logger.fine("Adding a critical alert to be processed. " +
                 criticalItem.getName() + " "+ criticalItem.getValueString());
        m_alertQueue.add(new HealthAlerterQueueEntry(
                CRITICAL_ALERT,sourceInfo,criticalItem));                
    }
    
    /**
     * Sends a normal alert.
     * @param sourceInfo source info
     * @param item item
     */    
    private void sendNormalAlert(HealthSourceInfo sourceInfo,
            IStatusItem item) {
        s_logger.fine("Normal Alert from : " + sourceInfo.getSvcID());
        s_logger.fine( item.getName() + " " + item.getStatus());
        // Anything a receiver throws is caught and logged here so the processor thread keeps
        // running.
        try {
            synchronized ( m_synch ) {
                if ( m_alertReceiver2 != null ) {
                    m_alertReceiver2.normalAlert(sourceInfo,item);
                }
            }
        } catch (Throwable t) {
            s_logger.log(Level.WARNING,"Could not send Warning Alert.  Details: " + t,t);
        }
    }    
    
    /**
     * Sends a warning alert.
     * @param sourceInfo source info
     * @param item item
     */    
    private void sendWarningAlert(HealthSourceInfo sourceInfo,
            IStatusItem item) {
        s_logger.fine("Warning Alert from : " + sourceInfo.getSvcID());
        s_logger.fine( item.getName() + " " + item.getStatus());
        try {
            synchronized ( m_synch ) {
                if ( m_alertReceiver != null ) {
                    m_alertReceiver.warningAlert(sourceInfo,item);
                }
            }
        } catch (Throwable t) {
            s_logger.log(Level.WARNING,"Could not send Warning Alert.  Details: " + t,t);
        }
    }

    /**
     * Sends a critical alert.
     * @param sourceInfo  source info
     * @param item  item
     */    
    private void sendCriticalAlert(HealthSourceInfo sourceInfo,
            IStatusItem item) {
        s_logger.fine("Critical Alert from : " + sourceInfo.getSvcID());
        s_logger.fine( item.getName() + " " + item.getStatus());
        try {
            synchronized ( m_synch ) {
                if ( m_alertReceiver != null ) {
                    m_alertReceiver.criticalAlert(sourceInfo,item);
                }
            }
        } catch (Throwable t) {
            s_logger.log(Level.WARNING,"Could not send Warning Alert.  Details: " + t,t);
        }
    }

    /**
     * Sends a health confirmation.
     */
     private void sendHealthConfirmation() {
        try {
            synchronized ( m_synch ) {
                if ( m_alertReceiver != null ) {
                    m_alertReceiver.assureHealth();
                }
            }
        } catch (Throwable t) {
            // failures of the receiver are ignored
        }
    }    
     
    /**
     * Utility function used to extract correct participant information from the ServiceItem.
     * @param item
     * @return HealthSourceInfo - the service ID, product and host information
     * of the service
     */
    private HealthSourceInfo extractHealthSourceInfo(ServiceItem item) {
        // Fields with no matching attribute keep "Unknown". If an attribute type appears more than
        // once, the last one wins. A null serviceID or attributeSets throws NullPointerException.
        HealthSourceInfo sourceInfo = new HealthSourceInfo();
        sourceInfo.setSvcID(item.serviceID.toString());
        Entry[] atts = item.attributeSets;
        int maxAtts = atts.length;
        for ( int ik=0; ik < maxAtts; ik++ ) {
            if (atts[ik] instanceof AvidProductInfo ) {
                AvidProductInfo productInfo = (AvidProductInfo)atts[ik];
                sourceInfo.setProductName(productInfo.m_name);
                sourceInfo.setProductVersion(productInfo.m_version);
            }
            else if (atts[ik] instanceof HostName ) {
                HostName hostName = (HostName)atts[ik];
                sourceInfo.setHostName(hostName.m_hostName);
            }
            
            }
        return sourceInfo;
    }
    
    /**
     * Logs a message at the given log level.
     * @param logLevel The java.util.logging.Level at which to log the msg.
     * @param msg The message to log.
     */
    private static void logMsg(Level logLevel,String msg) {
        // Levels other than these six, such as CONFIG, log nothing.
        if ( logLevel.equals(Level.SEVERE) ) {
            s_logger.severe(msg);
        }
        else if ( logLevel.equals(Level.WARNING) ) {
            s_logger.warning(msg);
        }
        else if ( logLevel.equals(Level.INFO) ) {
            s_logger.info(msg);
        }
        else if ( logLevel.equals(Level.FINE) ) {
            s_logger.fine(msg);
        }
        else if ( logLevel.equals(Level.FINER) ) {
            s_logger.finer(msg);
        }
        else if ( logLevel.equals(Level.FINEST) ) {
            s_logger.finest(msg);
        }
    }
    
}
