// Stand-in for the workgroup time synchronization service that 033's time-sync consumer listens to
// (it has no peer in this project): a Jini IAvidTimeSynchronizationService that acts as time master
// with this machine's clock, sends a time stamp notification every period and answers latency
// checks with a latency check notification.
package com.dratetro.stubs.timesync;

import com.dratetro.workgroup.notification.AbstractNotification;
import com.dratetro.workgroup.notification.INotificationProducer;
import com.dratetro.workgroup.notification.NotificationException;
import com.dratetro.workgroup.notification.NotificationProducerFactory;
import com.dratetro.workgroup.notification.NotificationTransportType;
import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.timesync.common.AvidTimeSynchronizationLatencyCheckNotification;
import com.dratetro.workgroup.timesync.common.AvidTimeSynchronizationTimeStampNotification;
import com.dratetro.workgroup.timesync.common.IAvidTimeSynchronizationService;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

public class TimeSynchronizationServiceStandIn extends AbstractServiceImpl implements IAvidTimeSynchronizationService {

    /** Milliseconds between two time stamp notifications. */
    public static final String PROPERTY_PERIOD = "com.dratetro.stubs.timesync.period";

    private static final Logger s_logger = Logger.getLogger(TimeSynchronizationServiceStandIn.class.getName());

    private final INotificationProducer m_producer;
    private final Timer m_timer = new Timer("time stamp sender", true);

    @SuppressWarnings("unchecked")
    public TimeSynchronizationServiceStandIn() throws ConfigurationException, NotificationException {
        super();
        m_producer = NotificationProducerFactory.createProducer(NotificationTransportType.UDP, new Class[] {
                AvidTimeSynchronizationTimeStampNotification.class, AvidTimeSynchronizationLatencyCheckNotification.class });
    }

    /** Sends time stamps every period until the process ends. */
    public void start() {
        long period = Long.getLong(PROPERTY_PERIOD, 1000L);
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AvidTimeSynchronizationTimeStampNotification n = new AvidTimeSynchronizationTimeStampNotification();
                n.getNotificationPayload().m_timeStamp = new Date();
                send(n);
            }
        }, 0, period);
    }

    private void send(AbstractNotification notification) {
        try {
            m_producer.trigger(notification);
        } catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not send " + notification, e);
        }
    }

    @Override
    public Date getCurrentTime() {
        return new Date();
    }

    @Override
    public void requestLatencyCheck(Serializable requestID) throws RemoteException {
        AvidTimeSynchronizationLatencyCheckNotification n = new AvidTimeSynchronizationLatencyCheckNotification();
        n.getNotificationPayload().m_requestID = requestID;
        send(n);
    }

    /**
     * Starts the workgroup daemon in the workgroup set on this machine, or in the group and at the
     * lookup service given: [group [host port]]; registers the service and sends time stamps until killed.
     */
    public static void main(String[] args) throws Exception {
        WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();
        setup.addProductEntry(new ProductInfo("TimeSynchronizationService", "stand-in", "1.0"));
        setup.setDaemon();
        if (args.length > 0) {
            setup.getRemotingSetup().setGroup(args[0]);
        }
        if (args.length > 2) {
            setup.getRemotingSetup().addLookupServiceHost(args[1], Integer.parseInt(args[2]));
        }
        setup.install();
        TimeSynchronizationServiceStandIn service = new TimeSynchronizationServiceStandIn();
        service.register();
        service.start();
        s_logger.info("Time synchronization service stand-in registered.");
        Thread.sleep(Long.MAX_VALUE);
    }
}
