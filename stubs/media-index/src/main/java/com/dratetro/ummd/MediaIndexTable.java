/*
 * Part of the media-indexer stand-in: an in-memory index of media files (data sources) on storage roots, with the
 * quality descriptors they are encoded in. Filled by the caller (register/addDataSource); Global queries it.
 * register() announces it to a Jini lookup service the way a media indexer of a workgroup does; the service object
 * found there stands for this table in the same JVM.
 */
package com.dratetro.ummd;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;
import com.dratetro.workgroup.remoting.entry.HostName;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.lookup.entry.Name;

public class MediaIndexTable implements IUMMDTable, IUMMDServer, IUMMDDebug, Serializable {
    private static final Map<String, MediaIndexTable> LIVE = new LinkedHashMap<String, MediaIndexTable>();
    private static final Map<UMID, IUMMDQualityDescriptor> QUALITIES = new LinkedHashMap<UMID, IUMMDQualityDescriptor>();

    private final List<File> roots = new ArrayList<File>();
    final List<UMMDDataSource> dataSources = new ArrayList<UMMDDataSource>();

    public static synchronized void registerQuality(UMID qid, IUMMDQualityDescriptor descriptor) {
        QUALITIES.put(qid, descriptor);
    }

    static synchronized IUMMDQualityDescriptor quality(UMID qid) {
        return QUALITIES.get(qid);
    }

    public synchronized void addRoot(File root) {
        roots.add(root);
    }

    public synchronized void addDataSource(UMMDDataSource ds) {
        dataSources.add(ds);
    }

    synchronized List<UMMDDataSource> snapshot() {
        return new ArrayList<UMMDDataSource>(dataSources);
    }

    public synchronized UMMDStorageDescriptor[] getStorageDescriptors() {
        UMMDStorageDescriptor[] d = new UMMDStorageDescriptor[roots.size()];
        for (int i = 0; i < d.length; i++) {
            d[i] = new UMMDStorageDescriptor(roots.get(i));
        }
        return d;
    }

    /** Registers this table as the media indexer of the group, on the host, with the lookup service. */
    public void register(ServiceRegistrar registrar, String group, String hostName) throws IOException {
        synchronized (LIVE) {
            LIVE.put(id(), this);
        }
        RedundantServiceEntry nation = new RedundantServiceEntry(Constants.UMMD_NATION_PREFIX + group);
        registrar.register(new ServiceItem(null, this, new Entry[] { new Name("IUMMDServer-HAG"), nation,
                new HostName(hostName.toLowerCase()) }), Lease.FOREVER);
    }

    private String id() {
        return String.valueOf(System.identityHashCode(this));
    }

    private Object writeReplace() {
        return new Ref(id());
    }

    /** What the lookup service holds for a registered table: the table of this JVM it names. */
    private static final class Ref implements Serializable {
        private final String id;

        Ref(String id) {
            this.id = id;
        }

        private Object readResolve() {
            synchronized (LIVE) {
                return LIVE.get(id);
            }
        }
    }

    public IUMMDTable getUMMDTable(String name) {
        return this;
    }

    public Object invoke(int code, Object arg) {
        return null;
    }
}
