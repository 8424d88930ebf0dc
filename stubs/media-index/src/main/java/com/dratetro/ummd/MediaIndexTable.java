/*
 * Part of the media-indexer stand-in: an in-memory index of media files (data sources) on storage roots, with the
 * quality descriptors they are encoded in. Filled by the caller (register/addDataSource); Global queries it.
 */
package com.dratetro.ummd;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaIndexTable implements IUMMDTable, IUMMDServer, IUMMDDebug {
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

    public IUMMDTable getUMMDTable(String name) {
        return this;
    }

    public Object invoke(int code, Object arg) {
        return null;
    }
}
