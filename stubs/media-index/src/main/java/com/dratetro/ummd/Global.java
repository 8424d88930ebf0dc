/* Stand-in for the media-indexer client API (Global): queries of an index table by media id and path. */
package com.dratetro.ummd;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public final class Global {
    private Global() {
    }

    private static List<UMMDDataSource> sources(IUMMDTable table) {
        return ((MediaIndexTable) table).snapshot();
    }

    public static List<?>[] getPathsFromId(IUMMDTable table, UMID[] ids) throws RemoteException {
        List<?>[] result = new List<?>[ids.length];
        for (int i = 0; i < ids.length; i++) {
            List<String> paths = new ArrayList<String>();
            for (UMMDDataSource ds : sources(table)) {
                if (ds.m_fmobid.equals(ids[i])) {
                    paths.add(ds.m_path);
                }
            }
            result[i] = paths;
        }
        return result;
    }

    public static List<?>[] getDataSourcesFromId(IUMMDTable table, UMID[] ids) throws RemoteException {
        List<?>[] result = new List<?>[ids.length];
        for (int i = 0; i < ids.length; i++) {
            List<UMMDDataSource> l = new ArrayList<UMMDDataSource>();
            for (UMMDDataSource ds : sources(table)) {
                if (ds.m_fmobid.equals(ids[i])) {
                    l.add(ds);
                }
            }
            result[i] = l;
        }
        return result;
    }

    public static Collection<?>[] getChannelsFromId(IUMMDTable table, UMID[] ids) throws RemoteException {
        Collection<?>[] result = new Collection<?>[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Collection<UMMDChannel> l = new LinkedHashSet<UMMDChannel>();
            for (UMMDDataSource ds : sources(table)) {
                if (ds.m_fmobid.equals(ids[i]) && ds.m_channel != null) {
                    l.add(ds.m_channel);
                }
            }
            result[i] = l;
        }
        return result;
    }

    public static IEnumDataSource getDataSourceInPath(IUMMDTable table, String path) throws RemoteException {
        final List<UMMDDataSource> found = new ArrayList<UMMDDataSource>();
        for (UMMDDataSource ds : sources(table)) {
            if (ds.m_path != null && ds.m_path.startsWith(path)) {
                found.add(ds);
            }
        }
        return new IEnumDataSource() {
            private int pos;

            public UMMDDataSource[] next(int count) {
                UMMDDataSource[] block = new UMMDDataSource[count];
                for (int i = 0; i < count && pos < found.size(); i++) {
                    block[i] = found.get(pos++);
                }
                return block;
            }
        };
    }

    public static IUMMDQualityDescriptor getQualityDescriptor(UMID qid) throws UMMDException, RemoteException {
        return MediaIndexTable.quality(qid);
    }
}
