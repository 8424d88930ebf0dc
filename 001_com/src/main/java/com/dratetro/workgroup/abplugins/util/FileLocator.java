/*
 * Parses a file locator string into an immutable value that can report a server and a workspace
 * taken from its first two path segments. valueOf maps null or blank input to one shared offline
 * instance; otherwise it parses tokens and picks the constructor with or without the parsed
 * Internal part. Backslashes are treated as slashes both when parsing and when comparing. Equality
 * and hashing depend only on that slash-normalized string, which is cached lazily in a volatile
 * field.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FileLocator {

    @Nonnull
    private final String fileLocator;
    @Nullable
    private final Internal internal;
    /**
     * Cache for normalize(); it stays null for the offline instance, so two offline locators
     * compare equal through the null branch of equals.
     */
    private volatile String normalized = null;

    private static final String FILE_PROTOCOL = "file:";

    /**
     * Shared instance for null or blank input; its locator string is null, so getFileLocator
     * returns null for it while toString returns an empty string.
     */
    private static FileLocator OFFLINE = new FileLocator();
    private static Logger LOG = Logger.getLogger(FileLocator.class.getName());

    public static FileLocator offline() {
        return OFFLINE;
    }

    public static @Nonnull FileLocator valueOf(@Nullable String locator) {
        if (offline(locator)) {
            return FileLocator.offline();
        }

        @Nullable
        Internal internal = parse(locator);
        // A locator with fewer than two path segments, such as "srv", still yields a non-offline
        // FileLocator, just without a workspace.
        return internal == null ? new FileLocator(locator) : new FileLocator(locator, internal);
    }

    private FileLocator() {
        this.fileLocator = null;
        this.internal = null;
    }

    private FileLocator(@Nonnull String fileLocator) {
        if (offline(fileLocator)) {
            throw new IllegalArgumentException("locator: " + fileLocator);
        }
        this.fileLocator = fileLocator;
        this.internal = null;
    }

    private FileLocator(@Nonnull String fileLocator, @Nonnull Internal internal) {
        if (offline(fileLocator) || internal == null) {
            throw new IllegalArgumentException("locator or internal: " + fileLocator);
        }
        this.fileLocator = fileLocator;
        this.internal = internal;
    }

    public boolean isOffline() {
        return offline(fileLocator);
    }

    public boolean hasWorkspace() {
        return internal != null;
    }

    public String getServer() {
        return internal != null ? internal.getServer() : null;
    }

    public String getWorkspace() {
        return internal != null ? internal.getWorkspace() : null;
    }

    public String getFileLocator() {
        return fileLocator;
    }

    @Override
    public String toString() {
        return isOffline() ? "" : fileLocator;
    }
    
    /**
     * Usually computed once; a racing thread would only compute the same string again. For example
     * "\\srv\ws" becomes "//srv/ws", keeping any "file:" prefix and the letter case, unlike
     * parsing.
     */
    private String normalize() {
    	if (!isOffline() && normalized == null) {
    		normalized = fileLocator.replace("\\", "/");
    	}
    	return normalized;
    }

    private static @Nonnull String[] parseTokens(@Nonnull String locator) {
        String normalized = locator.replace("\\", "/");

        if (normalized.startsWith(FILE_PROTOCOL)) {
            normalized = normalized.substring(FILE_PROTOCOL.length());
        }

        while (normalized.startsWith("/")) {
            // A string made only of slashes, such as "/" or "//", ends here with no tokens.
            if (normalized.length() < 2) {
                return new String[0];
            }
            normalized = normalized.substring(1);
        }
        return normalized.split("/");
    }

    private static @Nullable Internal parse(@Nullable String locator) {
        if (offline(locator)) {
            LOG.log(Level.FINEST, "Invalid FileLocator: empty or null", locator);
            return null;
        }
        
        String[] tokens = parseTokens(locator);

        // Only the first two tokens are used; the rest of the path is ignored.
        if (tokens.length < 2) {
            LOG.log(Level.FINEST, "Invalid FileLocator {0}", locator);
            return null;
        }
        return new Internal(tokens[0], tokens[1]);
    }

    private static boolean offline(@Nullable String locator) {
        return locator == null || locator.trim().length() <= 0;
    }

    private static final class Internal {
        @Nonnull
        private String server;
        @Nonnull
        private String workspace;

        public Internal(@Nonnull String server, @Nonnull String workspace) {
            this.server = server;
            // Only the workspace is lowercased, so "SRV/WS" reports server SRV and workspace ws.
            this.workspace = workspace.toLowerCase();
            if (LOG.isLoggable(Level.FINEST)) {
                LOG.log(Level.FINEST, "FileLocator - Server {0}, Workspace {1}", new String[]{server, workspace} );
            }
        }

        public String getServer() {
            return server;
        }

        public String getWorkspace() {
            return workspace;
        }
    }

    
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FileLocator that = (FileLocator) o;

		// Compares normalized strings only, so "a\b" equals "a/b", but "file:a/b" and "a/b"
		// differ, as do strings that differ only in case.
		if (normalize() != null ? !normalize().equals(that.normalize()) : that.normalize() != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Must agree with equals, which compares only the normalized locator
		return normalize() != null ? normalize().hashCode() : 0;
	}

}
