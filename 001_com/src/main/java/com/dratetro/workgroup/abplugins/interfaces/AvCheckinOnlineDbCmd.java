/*
 * Extends the check-in command so that, before the inherited check-in runs, it records which
 * shared storage servers the project uses and can answer whether a server name is one of them.
 * executeCheckIn calls initSSServerName for the cached project node. That method fills a
 * per-project cache shared by all instances on first use and copies the set into this instance.
 * Server names are the first path component of each workspace reported by the media indexer
 * connection. If that lookup fails, the project's shared storage server property is used instead.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.DefaultMediaIndexerConnection;
import com.dratetro.workgroup.abplugins.util.MediaIndexerConnection;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.ArrayUtilities;

/**
 * Check-in command that determines the shared storage servers of the project <br>
 * before performing the check-in.
 */
@SuppressWarnings({"ClassWithoutLogger"})
public class AvCheckinOnlineDbCmd extends AvCheckinCmd {
    private static final Logger LOG = Logger.getLogger(AvCheckinOnlineDbCmd.class.getName());

    /** Static cache of storage server names per project. Implemented as a weak map as not to prevent unloading  */
    private static final Map<ProjectNode, Set<String>> ssServerNames = new WeakHashMap<ProjectNode, Set<String>>();

    // Empty until initSSServerName runs, so IsOnSameSSServer returns false for every name before
    // the first check-in.
    private Set<String> ssServerName = Collections.emptySet();

    @Override
    public boolean IsOnSameSSServer(String servername) {
        // Null or empty names are rejected first; the case-insensitive comparator makes "SERVER1"
        // match a stored "server1".
        return servername != null && servername.length() != 0
                && ArrayUtilities.contains(ssServerName, servername, String.CASE_INSENSITIVE_ORDER);
    }

    protected void initSSServerName(ProjectNode project) throws CommandFailedException {
        synchronized (ssServerNames) {
            // The first call for a project computes and stores an unmodifiable set; later calls
            // reuse it, so the list is not refreshed while the project node stays in the map.
            if (ssServerNames.get(project) == null) {
                ssServerNames.put(project, Collections.unmodifiableSet(getStorageServers(project)));
            }

            ssServerName = ssServerNames.get(project);
            LOG.log(Level.FINE, "Found Shared Storage server=" + ssServerName);
        }
    }

    private static Set<String> getStorageServers(ProjectNode project) throws CommandFailedException {
        try {
            final MediaIndexerConnection mi = DefaultMediaIndexerConnection.getConnection(project);
            Set<String> names = new HashSet<String>();
            for (String path : mi.getWorkspaces()) {
                // StringTokenizer skips leading separators, so with "/" as separator the path
                // "/server1/ws/a" yields "server1" as its first token.
                final StringTokenizer tokenizer = new StringTokenizer(path, File.separator);
                final List<Object> pathComponents = Collections.list(tokenizer);
                // A path that is empty or made only of separators gives no tokens and is skipped;
                // repeated server names collapse in the set.
                if (!pathComponents.isEmpty()) {
                    names.add((String) pathComponents.get(0));
                }
            }
            return names;
        } catch (CommandFailedException e) {
            LOG.log(Level.WARNING, "Failed to get storage servers from MI. Fallback to server property", e);
            // The fallback gives a one-element set with the configured name, or an empty set when
            // the property is missing or empty.
            final String name = project.properties().getString(AvPropertyKeys.SHARED_STORAGE_SERVER_NAME, "");
            return name != null && name.length() != 0 ? Collections.singleton(name) : Collections.<String>emptySet();
        }
    }

    @Override
    protected Object executeCheckIn(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // Server names are loaded before delegating so that IsOnSameSSServer reflects this project
        // for the rest of the check-in.
        initSSServerName(getProjectNode());
        return super.executeCheckIn(handler, node);
    }
}
