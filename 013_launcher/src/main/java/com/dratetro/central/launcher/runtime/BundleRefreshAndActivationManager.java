package com.dratetro.central.launcher.runtime;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleException;
import org.osgi.framework.BundleListener;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Refreshes the framework's packages and starts the installed bundles: once when started, then
 * each time bundles are installed or updated (for example by the file installer), until stopped.
 * Fragments are never started.
 */
public class BundleRefreshAndActivationManager implements BundleListener {

    private static final Logger LOG = Logger.getLogger(BundleRefreshAndActivationManager.class.getName());

    /** Installs tend to come in bursts; one refresh follows the last of them. */
    private static final long SETTLE_MILLIS = 500;

    private final BundleContext context;
    private final Set<Bundle> pending = new LinkedHashSet<Bundle>();
    private ExecutorService executor;

    public BundleRefreshAndActivationManager(BundleContext context) {
        this.context = context;
    }

    public synchronized void start() {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "BundleRefreshAndActivationManager");
            t.setDaemon(true);
            return t;
        });
        context.addBundleListener(this);
        for (Bundle bundle : context.getBundles()) {
            pending.add(bundle);
        }
        schedule();
    }

    public synchronized void stop() {
        context.removeBundleListener(this);
        pending.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void bundleChanged(BundleEvent event) {
        if (event.getType() == BundleEvent.INSTALLED || event.getType() == BundleEvent.UPDATED) {
            synchronized (this) {
                if (executor != null && pending.add(event.getBundle())) {
                    schedule();
                }
            }
        }
    }

    private void schedule() {
        executor.execute(this::refreshAndActivate);
    }

    private void refreshAndActivate() {
        try {
            Thread.sleep(SETTLE_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        final List<Bundle> bundles;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            bundles = new ArrayList<Bundle>(pending);
            pending.clear();
        }
        refresh();
        for (Bundle bundle : bundles) {
            if (isStartable(bundle)) {
                try {
                    bundle.start();
                } catch (BundleException | RuntimeException e) {
                    LOG.log(Level.WARNING, "Cannot start bundle " + bundle.getSymbolicName() + ": " + e.getMessage(), e);
                }
            }
        }
    }

    /** Refreshes the bundles that wait for it (updated or uninstalled ones) and resolves the rest. */
    private void refresh() {
        final FrameworkWiring wiring = context.getBundle(0).adapt(FrameworkWiring.class);
        final CountDownLatch done = new CountDownLatch(1);
        wiring.refreshBundles(null, new FrameworkListener() {
            @Override
            public void frameworkEvent(FrameworkEvent event) {
                done.countDown();
            }
        });
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        wiring.resolveBundles(null);
    }

    private boolean isStartable(Bundle bundle) {
        if (bundle.getBundleId() == 0 || (bundle.getState() & (Bundle.INSTALLED | Bundle.RESOLVED)) == 0) {
            return false;
        }
        final BundleRevision revision = bundle.adapt(BundleRevision.class);
        return revision != null && (revision.getTypes() & BundleRevision.TYPE_FRAGMENT) == 0;
    }
}
