/*
 * Resolves a workgroup name to a remote IUMMDServer through Jini lookup discovery, caches that
 * server per workgroup, and wraps its table in a connection that answers path, data source,
 * channel, workspace and media availability queries. getConnection calls getServerForWorkgroup,
 * which reuses a cached server only while a ping succeeds; otherwise it terminates the old
 * discovery manager and runs connect. connect builds a ServiceDiscoveryManager and waits for a
 * lookup service, then takes the first redundancy group and the first machine in it, and returns a
 * service on that host that answers a ping. Every remote call goes through withTiming, which
 * records the activity and turns failures into CommandFailedException, while cleanupOnFailure
 * terminates discovery resources whenever a step fails.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.qm.MasterClipInfo;
import com.dratetro.qm.MasterClipMediaAvailability;
import com.dratetro.qm.MediaAvailabilityHelpers;
import com.dratetro.ummd.Constants;
import com.dratetro.ummd.Global;
import com.dratetro.ummd.IEnumDataSource;
import com.dratetro.ummd.IUMMDDebug;
import com.dratetro.ummd.IUMMDServer;
import com.dratetro.ummd.IUMMDTable;
import com.dratetro.ummd.UMID;
import com.dratetro.ummd.UMMDDataSource;
import com.dratetro.ummd.UMMDStorageDescriptor;
import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorSetting;

import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.entry.Name;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.connection.ActivityInfo;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Configuration;

import org.jetbrains.annotations.NonNls;

/**
 * A connection to the Media Indexer for a workgroup.
 *
 */
@SuppressWarnings({"InstanceVariableMayNotBeInitialized"})
public class DefaultMediaIndexerConnection
    implements MediaIndexerConnection
{
    private static final Logger LOG = Logger.getLogger(
            DefaultMediaIndexerConnection.class.getName());
    // Read from Configuration under the MediaIndexerConnection class name plus a suffix,
    // defaulting to 10000 ms; waitForLookupService divides it by its 100 ms poll interval, so the
    // default allows 100 polls.
    private static final int LOOKUP_SERVICE_DISCOVERY_TIMEOUT = 
        Configuration.getInstance().getInt(
            MediaIndexerConnection.class.getName() + ".lookupServiceDiscoveryTimeout", 
                10 * 1000);
    // Wait in milliseconds for each service lookup made by the two-argument
    // getMediaIndexerServiceItems; the default is 3000.
    private static final int SERVICE_DISCOVERY_TIMEOUT = 
        Configuration.getInstance().getInt(
            MediaIndexerConnection.class.getName() + ".serviceDiscoveryTimeout", 
                3 * 1000);

    // Workgroup name to server proxy; it is read and written only inside the synchronized
    // getServerForWorkgroup, through getFromCache and the put after connect.
    private static final Map<String, IUMMDServer> SERVERS;

    // Discovery manager kept running for each cached server, so it can be terminated when the
    // workgroup is reconnected. Guarded like SERVERS.
    private static final Map<String, ServiceDiscoveryManager> DISCOVERY_MANAGERS =
        new HashMap<String, ServiceDiscoveryManager>();
    
    static {
        // Installs an RMI security manager once per class load, and only if none is set, so an
        // existing manager is kept.
        if(System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }

        SERVERS = new HashMap<String, IUMMDServer>();
    }

    // Remote table fetched with getUMMDTable(null); every query method and the inner iterator run
    // against it.
    private final IUMMDTable itable;

    // Instances come only from getConnection; a null table is rejected here so later remote calls
    // cannot fail on it.
    private DefaultMediaIndexerConnection(IUMMDTable itable) {
        if(itable == null) throw new NullPointerException("itable");
        this.itable = itable;
    }

    // Runs the closure through ActivityInfo timing under the given activity name and input. A
    // CommandFailedException cause is rethrown unchanged, and any other cause is wrapped in a new
    // CommandFailedException, so callers deal with one checked type. The result is cast unchecked
    // to T.
    private static <T> T withTiming(@NonNls final String activityName,
                                    final Object input,
                                    final Callable<T> closure)
        throws CommandFailedException 
    {
        try {
            return (T) ActivityInfo.getInstance().withTiming(activityName, input, closure);
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();

            if(cause instanceof CommandFailedException) {
                throw (CommandFailedException)cause;
            } else {
                throw new CommandFailedException(e.getCause());
            }
        }
    }
    
    // Passes the clip list straight to MediaAvailabilityHelpers against this table, timed as
    // "getClipsMediaAvailability".
    public List<MasterClipMediaAvailability> getClipsMediaAvailability(
        final List<MasterClipInfo> infos)
            throws CommandFailedException
    {
        return withTiming("getClipsMediaAvailability",
                          infos,
                          new Callable<List<MasterClipMediaAvailability>>() {
            public List<MasterClipMediaAvailability> call()
                throws Exception
            {
                return MediaAvailabilityHelpers.getClipsMediaAvailability(itable, infos);
            }
        });
    }
    
    // Parses each string into a UMID, then reuses getPathByUMID, so the result lines up with the
    // input ids.
    public List<String> getPathById(final List<String> ids)
        throws CommandFailedException
    {
        return getPathByUMID(toUMID(ids));
    }

    // Keeps input order so that position i of the result belongs to ids[i].
    private List<UMID> toUMID(final List<String> ids) {
        final List<UMID> result = new ArrayList<UMID>(ids.size());

        for(final String id : ids) {
            result.add(new UMID(id));
        }

        return result;
    }
    
    // Fetches every path for each id in one remote call and keeps only the first path of each. For
    // example, path lists [[a, b], [], null] give [a, null, null], so an id without a path still
    // takes a slot.
    public List<String> getPathByUMID(final List<UMID> ids)
        throws CommandFailedException
    {
        final List<?>[] pathLists =
            withTiming("getPathsFromId",
                       ids,
                       new Callable<List<?>[]>() {
                public List<?>[] call()
                    throws RemoteException
                {
                    return Global.getPathsFromId(itable,
                                                 ArrayUtilities.createArray(ids, UMID.class));
                }
            });

        final List<String> results = new ArrayList<String>();
        
        for(final List<?> paths : pathLists) {
            results.add((paths == null || paths.isEmpty()) ? null : (String)paths.get(0));
        }

        return results;
    }
    
    // Package-private; returns the per-id data source lists exactly as the server gave them, with
    // no reduction to one value.
    @SuppressWarnings({"ReturnOfCollectionOrArrayField"})
    List<?>[] getDataSrouceByUMID(final List<UMID> ids)
        throws CommandFailedException
    {
        final List<?>[] lists = withTiming("getDataSrouceByUMID",
                                           ids,
                                           new Callable<List<?>[]>() {
                public List<?>[] call()
                    throws Exception 
                {
                    return Global.getDataSourcesFromId(
                                                itable,
                                                ids.toArray(new UMID[ids.size()]));
                }
            });
        
        return lists;
    }
    
    // Package-private; returns the per-id channel collections from the server, timed as
    // "getChannelsFromId".
    @SuppressWarnings({"ReturnOfCollectionOrArrayField"})
    Collection<?>[] getChannelsFromId(final List<UMID> ids)
        throws CommandFailedException 
    {
        final Collection<?>[] collection = 
                    withTiming("getChannelsFromId", ids, new Callable<Collection<?>[]>() {
            public Collection<?>[] call()
                throws Exception
            {
                Global.getChannelsFromId(itable, ids.toArray(new UMID[ids.size()]));

                return
                    Global.getChannelsFromId(itable, ids.toArray(new UMID[ids.size()]));
            }
        });
        
        return collection;
    }
    
    // The iterator's constructor opens the remote enumeration at once, so a failed query shows up
    // here and not on the first nextChunk.
    public DataSourceIterator dataSourceIterator(final String basePath,
                                                 final int blockSize)
        throws CommandFailedException 
    {
        return new PathDataSourceIterator(basePath, blockSize);
    }
    
    // Lists the root path of each storage descriptor on the server; null descriptors are skipped,
    // so the list can be shorter than the array.
    public List<String> getWorkspaces()
        throws CommandFailedException
    {
        final UMMDStorageDescriptor[] descriptors =
            withTiming("getStorageDescriptors",
                       null,
                       new Callable<UMMDStorageDescriptor[]>() {
                public UMMDStorageDescriptor[] call()
                    throws RemoteException
                {
                    return itable.getStorageDescriptors();
                }
            });

        final List<String> result = new ArrayList<String>(descriptors.length);

        for(final UMMDStorageDescriptor descriptor : descriptors) {
            if(descriptor != null) {
                result.add(descriptor.getRoot().getPath());
            }
        }

        return result;
    }

    // Looks up the workgroup named on the node's project, then connects as the String overload
    // does.
    public static MediaIndexerConnection getConnection(final Node node) 
        throws CommandFailedException 
    {
        return getConnection(getWorkgroup(node));
    }
    
    // Each call yields a new wrapper object, but the server behind it comes from the shared cache.
    // A RemoteException from getUMMDTable is rethrown as a CommandFailedException that carries the
    // remote exception's cause.
    public static MediaIndexerConnection getConnection(final String workgroupName)
        throws CommandFailedException
    {
        try {
            return new DefaultMediaIndexerConnection(
                getServerForWorkgroup(workgroupName).getUMMDTable(null));
        } catch(RemoteException re) {
            throw new CommandFailedException(re.getCause());
        }
    }
    
    // Reads WORKGROUPNAMEDIRECT from the project's direct properties; a missing value becomes a
    // localized noWorkgroupName error, not a null.
    public static String getWorkgroup(final Node node) 
        throws CommandFailedException
    {
        final ProjectNode project = JXDKUtilities.getProjectNode(node);
        final String workGroupName = project.properties().direct().getString(
            AvPropertyKeys.WORKGROUPNAMEDIRECT, null);
        
        if(workGroupName == null) {
            throw CommandFailedException.format(
                    InterplayLegacyLocalization.getInstance(),
                    "com.dratetro.workgroup.abplugins.commands.noWorkgroupName.error");
        }

        return workGroupName;
    }

    // Synchronized on the class, so lookups and reconnects for all workgroups run one at a time
    // and one workgroup never gets two discovery managers at once.
    private static synchronized IUMMDServer getServerForWorkgroup(final String workgroupName)
        throws CommandFailedException
    {
        LOG.log(Level.FINE, "Getting MI server for workgroup {0}", workgroupName);
        
        // Returns null both on a cache miss and when the cached server fails its ping, and both
        // cases reconnect.
        IUMMDServer server = getFromCache(workgroupName);
        
        if(server == null) {
            // The manager that found the dead server is terminated before a new one is made, so it
            // does not keep running once its map entry is replaced.
            final ServiceDiscoveryManager oldMgr = DISCOVERY_MANAGERS.remove(workgroupName);
            if(oldMgr != null) {
                oldMgr.terminate();
            }
            server = withTiming("MIConnect", workgroupName, new Callable<IUMMDServer>() {
                public IUMMDServer call()
                    throws Exception
                {
                    return connect(workgroupName);
                }
            });
            
            // Overwrites any stale entry left by getFromCache; if connect throws, this line is not
            // reached and the old entry stays.
            SERVERS.put(workgroupName, server);
        }
        
        return server;
    }
    
    // The discovery manager is built first and then used for every step: groups, then the first
    // group's machines, then the first machine's server.
    private static IUMMDServer connect(final String workgroupName)
        throws CommandFailedException
    {
        final ServiceDiscoveryManager svcDiscMgr = getServiceDiscoveryManager(workgroupName);

        // On failure the new discovery manager is terminated. On success it is kept running and
        // recorded below, because the returned proxy was found through it.
        final IUMMDServer connected = cleanupOnFailure(
            new Callable<IUMMDServer>() {
                public IUMMDServer call()
                    throws ConfigurationException, IOException, InterruptedException, CommandFailedException
                {
                    final String[] groups = getMediaIndexerGroups(svcDiscMgr);

                    LOG.log(Level.FINE, "Media indexer groups: {0}", Arrays.toString(groups));

                    // No group found means no IUMMDServer-HAG service with a
                    // RedundantServiceEntry, and that is reported as GetMIGroupError.
                    if(groups == null || groups.length <= 0) {
                        throw CommandFailedException.format(
                                InterplayLegacyLocalization.getInstance(),
                                "com.dratetro.workgroup.abplugins.commands.MIFilemobQuery.GetMIGroupError");
                    } else {
                        LOG.log(Level.FINE, "Primary media indexer group: {0}", groups[0]);

                        // Only the first group is used. Groups come out of a HashSet, so when
                        // there are several, which one is first follows set iteration order.
                        final String[] machineNames = getMediaIndexersInGroup(svcDiscMgr, groups[0]);

                        LOG.log(Level.FINE, "Machines in primary media index group {0}", Arrays.toString(machineNames));

                        // machineNames[0] is null when the first matching service item carries no
                        // HostName entry.
                        if(machineNames == null || machineNames.length <= 0 || machineNames[0] == null) {
                            throw CommandFailedException.format(
                                    InterplayLegacyLocalization.getInstance(),
                                    "com.dratetro.workgroup.abplugins.commands.MIFilemobQuery.GetMIError", groups[0]);
                        } else {
                            LOG.log(Level.FINE, "Using media indexer server: {0}", machineNames[0]);

                            // getServer pings each service on that host and returns the first that
                            // answers.
                            final IUMMDServer currentServer = getServer(svcDiscMgr, machineNames[0]);

                            if(currentServer == null) {
                                throw new AssertionError("MediaIndexer error: getServer return null! MediaIndexer not found on: " + machineNames[0]);
                            }
                            return currentServer;
                        }
                    }
                }
            },

            // cleanup (close the ServiceDiscoveryManager if anything goes wrong). We
            // don't do this to the successfully returned server, only the ServiceDiscoveryManager

            new Runnable() {
                public void run() {
                    svcDiscMgr.terminate();
                }
            }
        );
        // Recorded so the next reconnect for this workgroup can terminate it.
        DISCOVERY_MANAGERS.put(workgroupName, svcDiscMgr);
        return connected;
    }
    
    // Leaves an unreachable server in the map and returns null, so the caller reconnects and
    // overwrites the entry.
    private static IUMMDServer getFromCache(final String workgroupName) {
        final IUMMDServer server = SERVERS.get(workgroupName);

        return isAvailable(server) ? server : null;
    }

    // Pings with a remote invoke through the IUMMDDebug view of the proxy, so the proxy must also
    // implement that interface. Any RemoteException counts as unavailable and is logged at FINE;
    // other exceptions propagate.
    private static boolean isAvailable(final IUMMDServer currentServer) {
        if(null == currentServer) {
            return false;
        }
        
        LOG.log(Level.FINEST, "Ping MI Server {0}", currentServer);
        
        final IUMMDDebug dbg = (IUMMDDebug)currentServer;
        
        try {
            dbg.invoke(5, null);
            return true;
        } catch(RemoteException re) {
            LOG.log(Level.FINE, "Ping failed", re.getCause());
            return false;
        }
    }
    
    // Non-static inner class, so it queries through the enclosing connection's itable. It holds
    // one remote enumeration, opened in the constructor, and each nextChunk advances it.
    private class PathDataSourceIterator
        implements DataSourceIterator
    {
        private final IEnumDataSource dataSourceEnum;
        private final int blockSize;
        
        public PathDataSourceIterator(final String path, final int blockSize)
            throws CommandFailedException
        {
            this.dataSourceEnum = withTiming(
                "getDataSourceInPath",
                path,
                new Callable<IEnumDataSource>() {
                    public IEnumDataSource call()
                        throws RemoteException
                    {
                        return Global.getDataSourceInPath(itable, path);
                    }
                });

            this.blockSize = blockSize;
        }
        
        /**
         * Asks the enumeration for up to blockSize entries. A null array or a null first element
         * means the end and gives an empty list. Otherwise the result holds m_fmobid of each
         * non-null entry, so blockSize 3 with a reply of [a, b, null] yields two ids.
         */
        public List<String> nextChunk()
            throws CommandFailedException
        {
            final UMMDDataSource[] uds = withTiming(
                    "IEnumDataSource.next",
                    blockSize,
                    new Callable<UMMDDataSource[]>() {
                        public UMMDDataSource[] call()
                            throws RemoteException
                        {
                            return dataSourceEnum.next(blockSize);
                        }
                    });

            if(uds == null || uds[0] == null) {
                return Collections.emptyList();
            } else {
                final List<String> result = new ArrayList<String>(blockSize);
                
                for(final UMMDDataSource ud : uds) {
                    if(ud != null) {
                        result.add(ud.m_fmobid.toString());
                    }
                }
                
                return result;
            }
        }
    }
    
    // Finds the redundancy groups of all services registered as IUMMDServer under the name
    // "IUMMDServer-HAG". For each item, the first RedundantServiceEntry gives a group: the text
    // after the last dot of m_nation, or the whole string if there is no dot. The set removes
    // duplicates, and the method returns null when there are no items or no such entries.
    private static String[] getMediaIndexerGroups(final ServiceDiscoveryManager svcDiscMgr)
        throws ConfigurationException, IOException, InterruptedException
    {
        final ServiceTemplate st = new ServiceTemplate(
                null,
                new Class[]{IUMMDServer.class},
                new Entry[]{new Name("IUMMDServer-HAG")});

        final ServiceItem[] sis = getMediaIndexerServiceItems(svcDiscMgr, st);

        if(null == sis) {
            return null;
        } else {
            final Set<String> groups = new HashSet<String>(sis.length);
            
            for(final ServiceItem si : sis) {
                for(final Entry entry : si.attributeSets) {
                    
                    if(entry instanceof RedundantServiceEntry) {
                        final RedundantServiceEntry redundant = (RedundantServiceEntry)entry;
                        final int i = redundant.m_nation.lastIndexOf('.');
                        final String group = redundant.m_nation.substring(i+1);

                        groups.add(group);
                        break;
                    }
                }
            }
            
            if(groups.isEmpty()) {
                return null;
            } else {
                final String[] groupNames = new String[groups.size()];
                
                groups.toArray(groupNames);
                
                return groupNames;
            }
        }
    }

    // Default lookup with no practical cap on results, waiting up to SERVICE_DISCOVERY_TIMEOUT.
    private static ServiceItem[] getMediaIndexerServiceItems(
        final ServiceDiscoveryManager sdm,
        final ServiceTemplate st)
        throws IOException, ConfigurationException, InterruptedException
    {
        return getMediaIndexerServiceItems(
            sdm, st, Integer.MAX_VALUE, SERVICE_DISCOVERY_TIMEOUT);
    }
    
    // Looks up at least one and at most maxItems matches, where 0 means no limit, waiting up to
    // timeout ms. While the lookup runs, the thread's context class loader is switched to the one
    // that loaded Global so downloaded IUMMDServer proxies can resolve. The finally block restores
    // the caller's loader even when the lookup throws.
    private static ServiceItem[] getMediaIndexerServiceItems(
        final ServiceDiscoveryManager svcDiscMgr,
        final ServiceTemplate st,
        final int maxItems,
        final int timeout) 
        throws IOException, ConfigurationException, InterruptedException
    {
        ServiceItem[] items = null;

        final ClassLoader clientCL = Thread.currentThread().getContextClassLoader();

        try {
            // set context class loader to the proxy loader (MediaIndexer IUMMDServer)
            final ClassLoader proxyCL = Global.class.getClassLoader();

            Thread.currentThread().setContextClassLoader(proxyCL);

            items = svcDiscMgr.lookup(st, 1, 0 == maxItems ? Integer.MAX_VALUE : maxItems, null, timeout);
        } finally {
            // reset context class loader back to the client loader
            Thread.currentThread().setContextClassLoader(clientCL);
        }

        return items;
    }
    
    // Creates a LookupDiscoveryManager that discovers the group named after the workgroup, plus
    // any unicast locators cached in prefs, with IUMMDServer's class loader as context during
    // creation. If building the ServiceDiscoveryManager fails, the LookupDiscoveryManager is
    // terminated. Configuration and I/O failures are wrapped in CommandFailedException, and the
    // old context loader is always restored.
    private static ServiceDiscoveryManager getServiceDiscoveryManager(
            final String workgroup)
        throws CommandFailedException
    {
        final ClassLoader oldContext = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(IUMMDServer.class.getClassLoader());

            final DiscoveryManagement management =
                new LookupDiscoveryManager(new String[]{workgroup}, getLookupLocators(workgroup), null);
        
            return cleanupOnFailure(
                new Callable<ServiceDiscoveryManager>() {
                    public ServiceDiscoveryManager call()
                        throws CommandFailedException, IOException
                    {
                        return createServiceDiscoveryManager(management, workgroup);
                    }
                },
                new Runnable() {
                    public void run() {
                        management.terminate();
                    }
                });
        
        } catch (ConfigurationException e) {
            throw new CommandFailedException(e);
        } catch (IOException e) {
            throw new CommandFailedException(e);
        } finally {
            Thread.currentThread().setContextClassLoader(oldContext);
        }
    }

    // Builds the ServiceDiscoveryManager and blocks until a lookup service is known; the registrar
    // found is not used, only the wait. If the wait fails, this manager is terminated, and the
    // outer cleanupOnFailure in getServiceDiscoveryManager then terminates the underlying
    // discovery too.
    private static ServiceDiscoveryManager createServiceDiscoveryManager(
            final DiscoveryManagement management,
            final String workgroup) 
        throws CommandFailedException, IOException
    {
        final ServiceDiscoveryManager discoveryManager = 
            new ServiceDiscoveryManager(management, null);
        
        cleanupOnFailure(
            new Callable<Void>() {
                public Void call()
                    throws ConfigurationException, InterruptedException
                {
                    waitForLookupService(discoveryManager, workgroup);
                    return null;
                }
            },
            new Runnable() {
                public void run() {
                    discoveryManager.terminate();
                }
            });
        
        return discoveryManager;
    }

    // Runs block and, on any failure, runs cleanup once before rethrowing; cleanup never runs on
    // success. Interruption becomes InterruptedCommandException, while CommandFailedException,
    // RuntimeException and Error pass through unchanged. Any other checked exception is wrapped in
    // CommandFailedException. CommandFailedException is caught before the general Exception clause
    // so it is not wrapped twice.
    private static <T> T cleanupOnFailure(
        final Callable<T> block,
        final Runnable cleanup)
        throws CommandFailedException
    {
        try {
            return block.call();
            
        } catch (InterruptedException e) {
            cleanup.run();
            
            throw new InterruptedCommandException(e);
            
        } catch (CommandFailedException e) {
            cleanup.run();
            
            throw e;
            
        } catch (RuntimeException e) {
            cleanup.run();
            
            throw e;
            
        } catch (Exception e) {
            cleanup.run();
            
            throw new CommandFailedException(e);
        
        } catch (Error e) {
            cleanup.run();
            
            throw e;
        }
    }
        
    // Lowercases the machine name to build the HostName entry the template matches on. No matching
    // items gives GetMIServerError. Otherwise each item is pinged in order and the first that
    // answers is returned; if every ping fails, the last RemoteException is thrown.
    private static IUMMDServer getServer(final ServiceDiscoveryManager sdm,
                                         final String machinename)
        throws IOException, ConfigurationException, InterruptedException, CommandFailedException 
    {
        final HostName hostname = new HostName(machinename.toLowerCase());

        final ServiceTemplate svcTemplate = new ServiceTemplate(
                null, new Class[]{IUMMDServer.class}, new Entry[]{hostname});

        final ServiceItem[] svcItems = getMediaIndexerServiceItems(sdm, svcTemplate);

        if(svcItems == null || svcItems.length <= 0) {
            throw CommandFailedException.format(
                    InterplayLegacyLocalization.getInstance(),
                    "com.dratetro.workgroup.abplugins.commands.MIFilemobQuery.GetMIServerError", machinename);
        } else {
            LOG.log(Level.FINEST, "Got " + Arrays.toString(svcItems) + " as service items for " + machinename);

            RemoteException lastException = null;
            
            for(final ServiceItem svcItem : svcItems) {
                try {
                    final IUMMDServer server = (IUMMDServer)svcItem.service;

                    ((IUMMDDebug)server).invoke(5, null);

                    return server;
                } catch (RemoteException e) {
                    LOG.log(Level.WARNING,
                            "Failed to connect to server for service item " + svcItem,
                            e);
                    
                    lastException = e;
                }
            }
            
            // we haven't been able to connect to any of the MediaIndexers

            throw lastException;
        }
    }


    /*
     * Try to locate a lookup service for the given workgroup.
     */
    private static ServiceRegistrar waitForLookupService(ServiceDiscoveryManager discoveryManager,
            String workgroup) throws ConfigurationException, InterruptedException {
        // Polls the registrars every 100 ms, up to LOOKUP_SERVICE_DISCOVERY_TIMEOUT / 100 times,
        // and returns the first registrar as soon as any exists. With the default 10000 ms that is
        // 100 polls, so about 10 s of sleep at most. A timeout below 100 gives zero polls and
        // fails at once with the localized ConfigurationException below.
        final int RETRY_WAIT_TIME = 100;

        for (int retryCount = LOOKUP_SERVICE_DISCOVERY_TIMEOUT / RETRY_WAIT_TIME; retryCount > 0; retryCount--) {
            ServiceRegistrar[] lookupServices = discoveryManager.getDiscoveryManager().getRegistrars();

            if (lookupServices == null || lookupServices.length == 0) {
                LOG.log(Level.FINEST, "No lookup service found. Retring in {0} ms", RETRY_WAIT_TIME);
                Thread.sleep(RETRY_WAIT_TIME);
            } else {
                // Found at least one...
                if (LOG.isLoggable(Level.FINEST)) {
                    StringBuilder msg = new StringBuilder();
                    
                    msg.append("Found the following lookup services:\n");
                    for (ServiceRegistrar r : lookupServices) {
                        msg.append("  ").append(r).append("\n");
                    }
                    LOG.log(Level.FINEST, msg.toString());
                }

                return lookupServices[0];
            }
        }

        // Failed to find a lookup service
        LOG.log(Level.FINE, "No lookup services found within the timeout");
        String msg = InterplayLegacyLocalization.getInstance().formatMessage(
            "com.dratetro.workgroup.abplugins.util." + "DefaultMediaIndexerConnection.waitForLookupServiceError",
                workgroup);
        throw new ConfigurationException(msg);
    }

    /**
     * Get the list of machines which are registered against the specified group using the specified
     * lookup discovery manager.
     */
    private static String[] getMediaIndexersInGroup(
        final ServiceDiscoveryManager svcDiscMgr, 
        String group) throws ConfigurationException, IOException,
            InterruptedException 
    {
        // A null group falls back to "default".
        if (null == group) {
            group = "default";
        }

        // Builds the full nation as UMMD_NATION_PREFIX plus the group, so the template matches
        // servers whose RedundantServiceEntry carries that nation, the value whose last segment
        // getMediaIndexerGroups extracted.
        final String nation = Constants.UMMD_NATION_PREFIX + group;
        final RedundantServiceEntry redundant = new RedundantServiceEntry(nation);

        final ServiceTemplate st = new ServiceTemplate(null,
            new Class[] { IUMMDServer.class }, new Entry[] { redundant });

        return getMediaIndexers(svcDiscMgr, st);
    }

    /**
     * Return the lookup service MediaIndexers for a given service template
     */
    private static String[] getMediaIndexers(
        final ServiceDiscoveryManager svcDiscMgr, 
        final ServiceTemplate st) throws IOException, ConfigurationException,
        InterruptedException 
    {
        /* Get all media indexers which match the ServiceTemplate */
        final ServiceItem[] sis = getMediaIndexerServiceItems(svcDiscMgr, st);

        // Null when the lookup returns no array; otherwise the result has one slot per service
        // item.
        if (null == sis) {
            return null;
        }

        /* Find HostName entries in the ServiceItems */
        final String[] machines = new String[sis.length];

        // Slot j takes the host name of the first HostName entry on item j; an item without one
        // leaves its slot null.
        for (int j = 0; j < sis.length; j++) {
            final ServiceItem si = sis[j];
            
            for (final Entry entry : si.attributeSets) {
                if (entry instanceof HostName) {
                    HostName name = (HostName) entry;
                    
                    machines[j] = name.m_hostName;
                    break;
                }
            }
        }

        return machines;
    }
    
    /**
     * Returns the lookup locators for the group from the machine prefs,
     * or null if none are cached for the group.
     */
    private static LookupLocator[] getLookupLocators(String workgroup) 
        throws ConfigurationException 
    {
        // Returns null when prefs hold no locator cache for the group, so discovery then relies on
        // group discovery alone. A PreferencesException becomes a localized ConfigurationException
        // that keeps the original as its cause, and getServiceDiscoveryManager wraps that again in
        // CommandFailedException.
        try {
            if (!GroupLocatorsSetting.hasSystemCacheForGroup(workgroup)) {
                return null;
            }
            Preferences groupNode = GroupLocatorsSetting.getSystemCacheForGroup(workgroup);
            GroupLocatorsSetting groupSetting = GroupLocatorsSetting.read(groupNode);
            LookupLocatorSetting[] locatorSettings = groupSetting.getLocatorSettings();
            LookupLocator[] locators = new LookupLocator[locatorSettings.length];
            
            for (int index = 0; index < locatorSettings.length; index++) {
                locators[index] = locatorSettings[index].getLocator();
            }
            return locators;
        } catch (PreferencesException e) {
            String msg = InterplayLegacyLocalization.getInstance().formatMessage(
                "com.dratetro.workgroup.abplugins.util."
                    + "DefaultMediaIndexerConnection.getLookupLocatorError", workgroup);
            ConfigurationException ce = new ConfigurationException(msg);
            ce.initCause(e);
            throw ce;
        }
    }
}
