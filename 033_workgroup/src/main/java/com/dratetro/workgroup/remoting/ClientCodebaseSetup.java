package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.remoting.codebase.CodebaseServer;
import com.dratetro.workgroup.remoting.codebase.DigestFileToUrlStrategy;
import com.dratetro.workgroup.util.HostUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.loader.CodebaseAccessClassLoader;

/**
 * Tool to provide support for an internal codebase: serves the jars of a local
 * directory over an embedded HTTP class server and appends their URLs to the
 * codebase annotation.
 * 
 */
public class ClientCodebaseSetup implements ICodebaseSetup, ICodebaseSetupUrl {
	private static final Logger s_logger = Logger.getLogger(ClientCodebaseSetup.class.getName());
	private static final String NL = System.getProperty("line.separator");

	/**
	 * Prepares to do server-side class loading but does not do any work until
	 * {@link #install()} is called.
	 * 
	 * @param localDir
	 *            directory specifying code that should be hosted internally
	 * @return fully configured ICodebaseSetup ready for install
	 * @throws ConfigurationException
	 *             for a null, missing or non-directory spec
	 */
	public static ClientCodebaseSetup useLocalAndRemoteCodebases(
			File localDir) throws ConfigurationException {
		// A missing or non-directory path is rejected here, so m_directoryToServe is non-null for
		// every instance.
		if (null == localDir) {
			throw new ConfigurationException("Codebase directory must not be null.");
		} else {
			if (!localDir.exists()) {
				throw new ConfigurationException("Codebase directory does not exist: "
						+ localDir.getAbsolutePath() + ".");
			}
			if (!localDir.isDirectory()) {
				throw new ConfigurationException("Expected directory, but received "
						+ localDir.getAbsolutePath() + ".");
			}
		}
		return new ClientCodebaseSetup(localDir);
	}

	private final File m_directoryToServe;

    private File[] m_filesOnCodebase;

	private ClientCodebaseSetup(File locDir) {
		m_directoryToServe = locDir;
	}

	public void install() throws ConfigurationException, IOException {
		if (null != m_directoryToServe) {
			s_logger.config("Annotating class files with external codebase");
			doClientInstall();
			s_logger.config("Location of remote codebases completed.");
		} else {
			s_logger.warning("Install skipped because directory list was null.");
		}
	}

	private void doClientInstall() throws ConfigurationException {
        final FilenameFilter jarFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
            	// accept all jars except the ULS snapshot jar
                return name.endsWith(".jar")
                       && (!name.endsWith("cortex-uls-1.0-snapshot.jar"));
            }
        };
        // The result of listFiles is stored as returned. It may be null on an I/O error, and
        // getFilesOnCodebase then throws.
        m_filesOnCodebase = m_directoryToServe.listFiles(jarFilter);

		// Checked before the server starts, so appendUrlPathToCodebase has an installed class
		// loader SPI to reload.
		verifyRemoteClassLoaderSpi();

        String localAddress = null;
        try
        {
        	// If the host name lookup throws, the java.rmi.server.hostname property is never read
        	// and localAddress stays null.
        	localAddress = HostUtil.getCachedHostName();

            // if java.rmi.server.hostname is set, use it instead of value we computed
            final String rmiHostName = System.getProperty("java.rmi.server.hostname");
            if (rmiHostName != null && rmiHostName.length() > 0)
            {
                localAddress = rmiHostName;
            }
        }
		catch (final UnknownHostException ex)
		{
			s_logger.warning("Could not get host address(es). Cannot add URLs to codebase.");
			return;
		}

		try {
			// The URLs for the served jars come from this SHA1 digest strategy.
			final DigestFileToUrlStrategy f2uStrategy = new DigestFileToUrlStrategy("SHA1");
			CodebaseServer classServer;
			classServer = new CodebaseServer(f2uStrategy,
						m_filesOnCodebase);
			classServer.start("codebase");
			try {
				int port;
				port = classServer.getPort();
				s_logger.info("Started HTTP class server on " + localAddress
						+ ":" + port + " for codebase directory " + m_directoryToServe.getAbsolutePath() + ".");

				// External codebase must use hostname in URL
				m_embeddedCodebaseUrl = "http://" + localAddress + ":" + port;
				s_logger.info("Setting annotation string to " + m_embeddedCodebaseUrl);
				StringBuilder urlsAsBuilder = new StringBuilder();
				// Each URL is followed by a space, so the string ends in one. For URLs A and B
				// this builds "A B ", and appendUrlPathToCodebase trims the trailing space.
				final URL[] urls = classServer.getURLs(localAddress);
				for (URL url : urls) {
					urlsAsBuilder.append(url).append(" ");
				}

				appendUrlPathToCodebase(urlsAsBuilder.toString());
			} catch (Exception ex2) {
				throw new ConfigurationException(
						"Unexpected exception after starting class server", ex2);
			}
		} catch (Throwable t) {
			throw new ConfigurationException(
					"Unexpected exception while starting class server", t);
		}
	}

	/**
	 * Returns a copy of the array, so callers cannot change the stored list.
	 */
	public File[] getFilesOnCodebase() {
        if (m_filesOnCodebase == null)
        {
            throw new IllegalStateException("do not invoke before a successful install()");
        }
        return m_filesOnCodebase.clone();
    }

   private String m_localAnnotation = null;

	private String m_embeddedCodebaseUrl;

	public String getLocalAnnotationString() {
		return m_localAnnotation;
	}

	public String getServedCodebaseUrl() {
		return m_embeddedCodebaseUrl;
	}

	/**
	 * Either SPI satisfies the check, because appendUrlPathToCodebase can reload the codebase
	 * through either one.
	 */
	private static void verifyRemoteClassLoaderSpi()
			throws ConfigurationException {
		String errReason;
		if (RemoteClassLoaderSpi.isInstalled()
				|| NonPreferredRemoteClassLoaderSpi.isInstalled()) {
			errReason = null;
		} else {
			errReason = "The embedded class server requires one of com.dratetro.workgroup.remoting.RemoteClassLoaderSpi or ...NonPreferredRemoteClassLoaderSpi installed. One method is to include the following on the command line: -Djava.rmi.server.RMIClassLoaderSpi=com.dratetro.workgroup.remoting.RemoteClassLoaderSpi";
		}

		if (null != errReason) {
			s_logger.severe(errReason);
			throw new ConfigurationException(errReason);
		}
	}

	/**
	 * Append the given URL string onto the set of locations a client JVM
	 * would look for code. The net effect is:
	 * <ol>
	 * <li> The given string is separated from prior definitions by a single
	 * space and placed in the <tt>java.rmi.server.codebase</tt> property, if
	 * that property is not defined, or by appending to the <tt>java.rmi.server.codebase</tt>
	 * property if it already exists.
	 * <li> The installed class loader SPI reloads its codebase from that property.
	 * </ol>
	 * <p>
	 * This method must be invoked in the client VM. A null or blank input is ignored.
	 * @param urlString
	 *            space-separated URLs to append
	 * @throws ConfigurationException
	 *             if the resulting annotation does not match the new codebase
	 */
	public static void appendUrlPathToCodebase(String urlString)
			throws ConfigurationException {
		// Null, empty or all-whitespace input leaves the property untouched.
		if (null == urlString || 0 == urlString.trim().length()) {
            return;
        }
        String oldCodebase = System.getProperty("java.rmi.server.codebase");
        String base = null == oldCodebase ? "" : oldCodebase.trim();
        // Only one space separates the old value from the appended one. For an old value of " A "
        // and input "B " the result is "A B".
        String newBase = (0 < base.length() ? base + " " : base) + urlString;
        newBase = newBase.trim();
        System.setProperty("java.rmi.server.codebase", newBase);

        // reload the codebase into whichever class loader SPI is installed
        if (RemoteClassLoaderSpi.isInstalled()) {
			RemoteClassLoaderSpi.loadCodebaseFromProperty();
		} else {
			NonPreferredRemoteClassLoaderSpi.loadCodebaseFromProperty();
		}

		String newAnnotation = CodebaseAccessClassLoader
				.getClassAnnotation(ClientCodebaseSetup.class);
		if (null == oldCodebase) {
			s_logger.info("Added codebase annotation property."
					+ NL + "New annotation: " + newAnnotation);
		} else {
			s_logger.info("Modified codebase annotation property."
					+ NL + "Old path      : " + base
					+ NL + "Appended path : " + urlString
					+ NL + "New annotation: " + newAnnotation);
		}
		// The annotation of this class must equal the whole trimmed property value, so any
		// difference in order or spacing fails. The property stays modified even when this throws.
		if (!newAnnotation.equals(newBase)) {
			String errReason = "Unexpected failure to modify codebase annotation.";
			s_logger.severe(errReason);
			throw new ConfigurationException(errReason);
		}
	}
}
