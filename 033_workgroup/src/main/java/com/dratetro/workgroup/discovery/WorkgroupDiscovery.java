package com.dratetro.workgroup.discovery;

import com.dratetro.workgroup.framework.concurrent.AsyncSerialExecutor;
import com.dratetro.workgroup.framework.concurrent.IAsyncExecutor;
import com.dratetro.workgroup.framework.concurrent.ICallable;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;

/**
 * A discovery agent that uses net.jini.discovery.DiscoveryManagement to find Jini registrars and then groups the found
 * registrars according to the groups they represent. Groups are used by Avid apps to represent the workgroup in which
 * the app lives.
 * <p>
 * An app creates a single instance of this class and passes it a DiscoveryManagement instance (e.g. an instance of
 * net.jini.discovery.LookupDiscoveryManager). Listeners are added and then the app waits for listener methods to be
 * fired as workgroups/registrars are discovered and discarded.
 */
public final class WorkgroupDiscovery {

    private static final Logger s_logger = Logger.getLogger(WorkgroupDiscovery.class.toString());

    /**
     * Given in the constructor. This class only registers a listener on it and never starts or
     * stops it.
     */
    private final DiscoveryManagement m_dm;

    /**
     * Returns the set of workgroups for which registrars have been discovered and which have not all been subsequently
     * discarded.
     */
    public WorkgroupID[] getWorkgroups() {
        synchronized (m_workgroupsLock) {
            // The copy is taken under the lock, so callers get a snapshot that later discovery
            // threads cannot change.
            return m_workgroups.keySet().toArray(new WorkgroupID[m_workgroups.size()]);
        }
    }

    /**
     * Adds a listener to be notified of workgroup discovery events.
     * <p>
     * If workgroups have already been discovered before the listener is added then the "discovered" method is fired on
     * the added listener with the groups discovered.
     * <p>
     * The "discovered" method will not be called again until all the registrars for a workgroup have been subsequently
     * discarded.
     * 
     * @param listener
     *            An implementation of the WorkgroupDiscovery.IListener interface. The listener is added to the list of
     *            listeners and it is notified when any group of registrars is first discovered and when any group of
     *            registrars is subsequently discarded (i.e. when all registrars in that group have been discarded).
     * @throws NullPointerException
     *             if listener is null
     */
    public void addListener(@NonNull IListener listener) {
        if (null == listener) {
            throw new NullPointerException();
        }
        // The listener is added and the snapshot taken under the workgroups lock, so each group is
        // reported once, either by the snapshot or by the discovery task, and is not missed.
        WorkgroupID[] currentGroups;
        synchronized (m_workgroupsLock) {
            m_listeners.add(listener);
            currentGroups = getGroupsArray();
        }
        if (0 < currentGroups.length) {
            // Called on the caller's thread, outside the workgroups lock.
            listener.discovered(currentGroups);
        }
    }

    private WorkgroupID[] getGroupsArray() {
        synchronized (m_workgroupsLock) {
            return m_workgroups.keySet().toArray(new WorkgroupID[m_workgroups.size()]);
        }
    }

    /**
     * Removes a listener of workgroup discovery events.
     * 
     * @param listener
     *            The listener to be removed.
     * @throws NullPointerException
     *             if listener is null
     */
    public void removeListener(@NonNull IListener listener) {
        if (null == listener) {
            throw new NullPointerException();
        }
        m_listeners.remove(listener);
    }

    /**
     * Creates an instance with the given dm.
     * 
     * @param dm
     *            A discovery manager
     * @throws NullPointerException
     *             if dm is null
     */
    public WorkgroupDiscovery(@NonNull DiscoveryManagement dm) {
        if (null == dm) {
            throw new NullPointerException();
        }
        // The listener is registered at the end of the constructor. Field initializers have run by
        // then, so an event arriving at once finds the map, lock and listener set ready.
        m_dm = dm;
        // start receiving discovery events
        m_dm.addDiscoveryListener(new WorkgroupDiscoveryListener());
    }

    /**
     * Copy-on-write: notification iterates a snapshot, so listeners may add or remove themselves
     * during a callback without error. Adding the same listener twice keeps one entry.
     */
    private final Set<IListener> m_listeners = new CopyOnWriteArraySet<IListener>();

    /** Locking policy: claim m_workgroupsLock before accessing */
    @GuardedBy("m_workgroupsLock")
    private final Map<WorkgroupID, Set<ServiceID>> m_workgroups = new HashMap<WorkgroupID, Set<ServiceID>>();

    /**
     * A private lock rather than this, so outside code cannot hold it and stall discovery threads.
     */
    private final Object m_workgroupsLock = new Object();

    private final class WorkgroupDiscoveryListener implements DiscoveryListener {

        /** Runs the event tasks one at a time, in arrival order. */
        private final IAsyncExecutor m_executor = new AsyncSerialExecutor(WorkgroupDiscovery.class.getSimpleName());

        public void discovered(DiscoveryEvent e) {
            // Each event is queued on the serial executor, so the Jini callback returns at once
            // and events are processed in arrival order.
            startInOrder(new WorkgroupDiscoveredTask(e));
        }

        public void discarded(DiscoveryEvent e) {
            startInOrder(new WorkgroupDiscardedTask(e));
        }

        private void startInOrder(final Runnable task) {
            m_executor.begin(new ICallable<Void>() {
                public Void call() {
                    task.run();
                    return null;
                }
            }, null);
        }
    }

    /**
     * Records each registrar's ServiceID under every group it serves. It reports only groups that
     * had no registrars before this event.
     */
    private final class WorkgroupDiscoveredTask implements Runnable {

        private final DiscoveryEvent m_discoveryEvent;

        public WorkgroupDiscoveredTask(DiscoveryEvent de) {
            m_discoveryEvent = de;
        }

        public void run() {
            try {
                ServiceRegistrar[] registrars = m_discoveryEvent.getRegistrars();
                // A set, so a group first seen through two registrars in one event is reported
                // once.
                Set<WorkgroupID> workgroupsDiscovered = new HashSet<WorkgroupID>();
                IListener[] listeners;
                synchronized (m_workgroupsLock) {
                // for each registrar
                for (int i = 0; i < registrars.length; i++) {
                    // for each group the registrar was registered in
                    String[] groupsHandled = (String[]) m_discoveryEvent.getGroups().get(registrars[i]);
                    for (int j = 0; j < groupsHandled.length; j++) {
                        WorkgroupID wgid = new WorkgroupID(groupsHandled[j]);
                        ServiceID sid = registrars[i].getServiceID();
                        // add workgroup
                        synchronized (m_workgroupsLock) {
                            // Lookup and insert happen under one lock, so two concurrent tasks
                            // cannot both treat the same group as new.
                            Set<ServiceID> registrarsInGroup = m_workgroups.get(wgid);
                            if (null == registrarsInGroup) {
                                // new group so add it to m_workgroups and keep a track of the
                                // newly discovered workgroups so that we can fire the
                                // discovered event once for all registrars in the group
                                Set<ServiceID> sids = new HashSet<ServiceID>();
                                sids.add(sid);
                                m_workgroups.put(wgid, sids);
                                workgroupsDiscovered.add(wgid);
                            } else {
                                // group already exists in m_workgroups so just add
                                // the discovered registrar
                                registrarsInGroup.add(sid);
                            }
                        }
                    }
                }
                listeners = m_listeners.toArray(new IListener[0]);
                }
                // if any new workgroups discovered then notify listeners
                if (!workgroupsDiscovered.isEmpty()) {
                    // Listeners are called after the lock is released, so a callback may call
                    // getWorkgroups without deadlock. Each listener gets its own array.
                    for (IListener listener : listeners) {
                        listener.discovered(workgroupsDiscovered.toArray(new WorkgroupID[workgroupsDiscovered.size()]));
                    }
                }
            } catch (Throwable e) {
                // Any failure, including a runtime exception from a listener, is logged and ends
                // only this task. Listeners after the failing one are not called for this event.
                s_logger.log(Level.WARNING, "Problem while processing discovered event.", e);
            }
        }
    }

    /**
     * Removes each registrar's ServiceID from its groups and reports a group only when its last
     * registrar goes. Example: group A holds {r1, r2}. Discarding r1 leaves {r2} and fires
     * nothing; discarding r2 removes A and fires discarded([A]).
     */
    private final class WorkgroupDiscardedTask implements Runnable {

        private final DiscoveryEvent m_discoveryEvent;

        public WorkgroupDiscardedTask(DiscoveryEvent de) {
            m_discoveryEvent = de;
        }

        public void run() {
            try {
                ServiceRegistrar[] registrars = m_discoveryEvent.getRegistrars();
                Set<WorkgroupID> workgroupsRemoved = new HashSet<WorkgroupID>();
                // for each registrar
                for (int i = 0; i < registrars.length; i++) {
                    // for each group the registrar was registered in
                    String[] groupsHandled = (String[]) m_discoveryEvent.getGroups().get(registrars[i]);
                    for (int j = 0; j < groupsHandled.length; j++) {
                        WorkgroupID wgid = new WorkgroupID(groupsHandled[j]);
                        ServiceID sid = registrars[i].getServiceID();
                        // remove workgroup if no more registrars handle it
                        synchronized (m_workgroupsLock) {
                            Set<ServiceID> registrarsInGroup = m_workgroups.get(wgid);
                            // A group never recorded as discovered is ignored, so no discarded
                            // event fires for it.
                            if (null != registrarsInGroup) {
                                registrarsInGroup.remove(sid);
                                if (registrarsInGroup.isEmpty()) {
                                    m_workgroups.remove(wgid);
                                    workgroupsRemoved.add(wgid);
                                }
                            }
                        }
                    }
                }
                // if any workgroups removed then notify listeners
                if (!workgroupsRemoved.isEmpty()) {
                    // As with discovery, listeners run outside the lock.
                    for (IListener listener : m_listeners) {
                        listener
                                .discarded(workgroupsRemoved.toArray(new WorkgroupID[workgroupsRemoved.size()]));
                    }
                }
            } catch (Throwable e) {
                s_logger.log(Level.WARNING, "Problem while processing discarded event.", e);
            }
        }
    }

    /**
     * Listener for workgroup discovery events.
     * <p>
     * Listener methods are called when a new group of Jini registrars handling a workgroup is discovered and when
     * all registrars handling the group are subsequently discarded (as opposed to a single registrar becoming
     * discovered/discarded in the case of net.jini.discovery.DiscoveryListener).
     */
    public interface IListener {

        /**
         * New groups of registrars have been discovered.
         * 
         * @param workgroupIds
         *            The groups that have been discovered.
         */
        void discovered(WorkgroupID[] workgroupIds);

        /**
         * The last discoverable registrars in workgroups have been discarded.
         * 
         * @param workgroupIds
         *            The workgroups that have been discarded.
         */
        void discarded(WorkgroupID[] workgroupIds);
    }

}
