/*
 * Keeps the live user processes, indexed by ID in insertion order, and prepares each one before
 * storing it. Preparation gives it a PooledProcessManager on one shared executor and, if it has no
 * notifier, a ClientNotifier built from the current ServerPush. submitUserProcess stores and
 * starts a process, while createProcess builds one through ProcessClassesRegistry and leaves
 * starting to the caller. Until a pusher is set, preparing a process without its own notifier
 * fails. Lookups scan the map under its lock and filter by criteria.
 */
package com.dratetro.central.services.process.registry;

import com.dratetro.central.pushnotification.api.ServerPush;
import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.process.AbstractProcess;
import com.dratetro.central.services.process.UserProcess;
import com.dratetro.central.services.process.criteria.ByIdProcess;
import com.dratetro.central.services.process.criteria.ProcessCriteria;
import com.dratetro.central.services.process.manager.PooledProcessManager;
import com.dratetro.central.services.process.push.ClientNotifier;
import com.dratetro.central.services.process.threads.ExecutorServiceFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class UserProcessRegistry implements UserProcessFactory {

    private static final Logger LOG = Logger.getLogger(UserProcessRegistry.class.getName());

    /**
     * The synchronized wrapper covers single put and remove calls; iterating still needs an
     * explicit lock on this map, which findProcesses takes.
     */
    private final Map<String, UserProcess> mapById = Collections.synchronizedMap(new LinkedHashMap<String, UserProcess>());

    /**
     * One executor shared by every process manager this registry creates.
     */
    private ExecutorService executorService = new ExecutorServiceFactory().newExecutorService();

    private ServerPush push;

    public synchronized void setPusher(ServerPush pusher) {
        push = pusher;
    }

    public synchronized void unsetPusher(ServerPush pusher) {
        push = null;
    }

    /**
     * Order matters: the manager exists only after setupProcess, and the process is stored before
     * run starts it.
     */
    public void submitUserProcess(@Nonnull UserProcess process) {
        LOG.finest("Submitted new background process: " + process);
        setupProcess(process);
        addProcess(process);
        process.getManager().run();
    }

    private void addProcess(@Nonnull UserProcess process) {
        mapById.put(process.getId(), process);
    }

    private void setupProcess(@Nonnull UserProcess process) {
        process.setManager(new PooledProcessManager(this, process, executorService));
        if (process.getNotifier() == null) {
            ServerPush currentPush;
            // The pusher is read under the same lock that setPusher and unsetPusher hold, so a
            // concurrent unset cannot slip between the null check and its use.
            synchronized (this) {
                currentPush = this.push;
                if (currentPush == null) {
                    throw new IllegalStateException("ProcessService is not ready to submit jobs. Pusher isn't available.");
                }
            }
            process.setNotifier(new ClientNotifier(currentPush));
        }
    }

    @Override
    @Nonnull
    public UserProcess createProcess(@Nonnull String className, @Nonnull UserInfo userInfo)
            throws ClassNotFoundException {
        if (userInfo == null) {
            throw new IllegalArgumentException("userInfo");
        }

        ProcessClassesRegistry classRegistry = ProcessClassesRegistry.getInstance();

        if (!classRegistry.isClassRegistered(className)) {
            throw new ClassNotFoundException("The requested process class is not found in registry");
        }

        UserProcess process = (UserProcess) classRegistry.getProvider(className).createInstance();
        process.setUserInfo(userInfo);
        setupProcess(process);

        LOG.finest("Created new process instance: " + process);
        addProcess(process);
        return process;
    }

    public boolean removeProcess(@Nonnull AbstractProcess process) {
        // Returns false when the ID is not stored, for example when the process was already
        // removed.
        boolean result = mapById.remove(process.getId()) != null;
        if (result) {
            LOG.finest("Removed process instance: " + process);
        }
        return result;
    }

    public List<AbstractProcess> findProcesses(@Nonnull ProcessCriteria criteria) {
        List<AbstractProcess> result = new LinkedList<AbstractProcess>();
        synchronized (mapById) {
            for (AbstractProcess p : mapById.values()) {
                if (criteria.matches(p)) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    public AbstractProcess getProcess(@Nonnull String id) {
        List<AbstractProcess> processes = findProcesses(new ByIdProcess(id));
        // Zero matches gives null; more than one match for a single ID counts as a broken
        // invariant instead of picking one.
        if (processes.size() == 0) {
            return null;
        }
        if (processes.size() > 1) {
            throw new IllegalStateException("Several processes found with the given ID");
        }
        return processes.get(0);
    }
}
