package com.dratetro.central.jetty;

import com.dratetro.central.monitoring.performance.impl.domain.http.jetty.JettyPerformanceMonitoringHandler;
import com.dratetro.central.security.DefaultCertificateParams;
import com.dratetro.central.security.KeystoreGenerator;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.equinox.http.jetty.JettyCustomizer;
import org.mortbay.jetty.AbstractConnector;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.NCSARequestLog;
import org.mortbay.jetty.handler.ErrorHandler;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.handler.RequestLogHandler;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.FilterHolder;
import org.mortbay.jetty.servlet.SessionHandler;
import org.mortbay.servlet.GzipFilter;

public class Customizer extends JettyCustomizer {

	private static final Logger LOG = Logger.getLogger(Customizer.class.getName());

	private static final File LOG_DIRECTORY = new File("./logs");

	// ports for http(s) access if enabled
	private static final int HTTP_PORT = Integer
			.parseInt(System.getProperty("org.osgi.service.http.port", "8182")); //$NON-NLS-1$ //$NON-NLS-2$
	static final int HTTPS_PORT = Integer
			.parseInt(System.getProperty("org.osgi.service.https.port", Integer.toString(HTTP_PORT + 363))); //$NON-NLS-1$ //$NON-NLS-2$
	static final boolean HTTPS_ENABLED = Boolean
			.parseBoolean(System.getProperty("org.osgi.service.https.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
	static final boolean HTTPS_ONLY =
			Boolean.parseBoolean(System.getProperty("org.osgi.service.https.only", "false")); //$NON-NLS-1$ //$NON-NLS-2$

	static final boolean GZIP_ENABLED = Boolean
			.parseBoolean(System.getProperty("org.osgi.service.rest.gzip.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$

	// SSL configuration values
	static final String SSL_PASSWORD = System.getProperty("org.osgi.service.ssl.password", //$NON-NLS-1$
			"OBF:1lfc1n7n1l1618qm18qo1kxw1n3v1lc6"); //$NON-NLS-1$
	static final String SSL_KEYPASSWORD = System.getProperty("org.osgi.service.ssl.keypassword", //$NON-NLS-1$
			"OBF:1lfc1n7n1l1618qm18qo1kxw1n3v1lc6"); //$NON-NLS-1$
	static final String SSL_ALGORITHM = System.getProperty("org.osgi.service.ssl.algorithm", "RSA"); //$NON-NLS-1$ //$NON-NLS-2$

	static final String JETTY_KEYSTORE_PATH = System.getProperty("org.osgi.service.https.keystore.path", "./jetty.keystore");

	// List of special property names used as a directory path prefix
	private static final List<String> DIR_PREFIX_MACROS = Collections
			.unmodifiableList(Arrays.asList("user.home", "user.dir", "java.io.tmpdir"));

	private final CustomThreadPoolFactory threadPoolFactory;

	public Customizer() {
		threadPoolFactory = new CustomThreadPoolFactory();
	}

	/**
	 * Resolves property name macros enclosed in "${name}" in the given path.
	 *
	 * @param path
	 *            value where to resolve the macro.
	 * @return modified path value
	 */
	private static String resolvePathMacros(String path) {
		for (String propname : DIR_PREFIX_MACROS) {
			path = path.replace("${" + propname + "}", System.getProperty(propname, "."));
		}
		return path;
	}

	@Override
	public Object customizeContext(Object context, Dictionary settings) {
		Context ctx = (Context) context;
		settings.put("http.port", HTTP_PORT); //$NON-NLS-1$
		configureFilterChain(ctx);
		configureHandlerChain(ctx);

		return context;
	}

	/**
	 * SSL specific settings.
	 *
	 * @param settings
	 */
	private void setupSSL(Dictionary settings) {
		settings.put("https.enabled", HTTPS_ENABLED); //$NON-NLS-1$

		// now check if jetty keystore should be there, but is not
		final File defaultKeyFile = new File(JETTY_KEYSTORE_PATH);
		final File keyFileDirectory = getAppDataSubDir("ssl", defaultKeyFile.getAbsoluteFile().getParentFile());
		final File file = new File(keyFileDirectory, defaultKeyFile.getName());

		if (HTTPS_ENABLED && !file.exists()) {
			try {
				// no key file, and HTTPS enabled, therefore create a key file
				if (!KeystoreGenerator.generate(new DefaultCertificateParams(file))) {
					// failed to create, delete key file if partially created
					file.delete();
				}
			} catch (UnknownHostException e) {
				LOG.log(Level.SEVERE, "Error generating certificate.", e);
			}
		}

		// if key file now exists, then use it
		if (HTTPS_ENABLED && file.exists()) {
			settings.put("https.port", HTTPS_PORT); //$NON-NLS-1$
			settings.put("ssl.algorithm", SSL_ALGORITHM); //$NON-NLS-1$
			settings.put("ssl.keystore", file.getAbsolutePath()); //$NON-NLS-1$
			settings.put("ssl.password", SSL_PASSWORD); //$NON-NLS-1$
			settings.put("ssl.keypassword", SSL_KEYPASSWORD); //$NON-NLS-1$
			settings.put("ssl.protocol", "SSL"); //$NON-NLS-1$ //$NON-NLS-2$
			settings.put("ssl.wantclientauth", false); //$NON-NLS-1$
			settings.put("ssl.needclientauth", false); //$NON-NLS-1$
		} else {
			LOG.warning("Keystore jetty.keystore couldn't be found.");
			if (HTTPS_ONLY) {
				throw new IllegalAccessError("Keystore jetty.keystore couldn't be found.");
			}
		}
	}

	@Override
	public Object customizeHttpConnector(Object connector, Dictionary settings) {
		setThreadPool((Connector) connector);
		setupSSL(settings);
		return connector;
	}

	@Override
	public Object customizeHttpsConnector(Object aConnector, Dictionary settings) {
		setThreadPool((Connector) aConnector);
		return aConnector;
	}

	private void setThreadPool(Connector connector) {
		if (connector instanceof AbstractConnector) {
			((AbstractConnector) connector).setThreadPool(threadPoolFactory.newThreadPool());
		}
	}

	private void configureFilterChain(Context context) {
		if (GZIP_ENABLED) {
			GzipFilter gzipFilter = new GzipFilter();
			FilterHolder filterHolder = new FilterHolder(gzipFilter);
			context.addFilter(filterHolder, "/api/*", 0);
		}
	}

	private void configureHandlerChain(Context context) {
		JettyPerformanceMonitoringHandler performanceMonitoringHandler = new JettyPerformanceMonitoringHandler();
		ErrorHandler errorPageErrorHandler = new CustomErrorHandler();
		SessionHandler sessionHandler = context.getSessionHandler();
		Handler handler = sessionHandler.getHandler();
		HandlerCollection handlers = new HandlerCollection();
		RequestLogHandler requestLogHandler = new RequestLogHandler();
		StaticResourcesCachingHandler staticResourcesCachingHandler = new StaticResourcesCachingHandler();

		context.setErrorHandler(errorPageErrorHandler);

		if (HTTPS_ONLY) {
			Handler redirectHandler = new HttpsRedirectHandler();
			handlers.setHandlers(
					new Handler[] { redirectHandler, staticResourcesCachingHandler, handler, requestLogHandler });
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("Adding HttpsRedirectHandler...");
			}
		} else {
			handlers.setHandlers(new Handler[] { staticResourcesCachingHandler, handler, requestLogHandler });
		}

		performanceMonitoringHandler.setHandler(handlers);
		sessionHandler.setHandler(performanceMonitoringHandler);

		setupAccessLog(requestLogHandler);
	}

	private void setupAccessLog(RequestLogHandler requestLogHandler) {
		if (LOG.isLoggable(Level.FINE)) {
			LOG.fine("Adding RequestLogHandler to Server...");
		}
		// request log
		try {
			requestLogHandler.start();
		} catch (Exception e) {
			LOG.log(Level.SEVERE, e.getMessage(), e);
		}
		File logdir = getAppDataSubDir("log", LOG_DIRECTORY);
		NCSARequestLog requestLog = new NCSARequestLog(new File(logdir, "jetty-yyyy_mm_dd.request.log").getPath());
		requestLog.setRetainDays(90);
		requestLog.setAppend(true);
		requestLog.setExtended(true);
		requestLog.setLogServer(true);
		requestLog.setLogLatency(true);
		requestLog.setLogCookies(true);
		requestLog.setLogTimeZone("GMT");
		requestLogHandler.setRequestLog(requestLog);
	}

	/**
	 * Returns the sub folder of appdatadir or a default directory if this system
	 * property isn't specified. The given sub directory is created if it doesn't
	 * exist.
	 *
	 * @param name
	 *            sub directory name
	 * @param defaultDir
	 *            will be used if system property isn't specified.
	 * @return the sub-directory
	 */
	private File getAppDataSubDir(String name, File defaultDir) {
		File dir = defaultDir;
		final String appdatadir = System.getProperty("com.dratetro.workgroup.appdatadir");
		if (null != appdatadir) {
			dir = new File(resolvePathMacros(appdatadir), name);
		}
		checkAndCreateDirectory(dir);
		return dir;
	}

	private void checkAndCreateDirectory(File directory) {
		if (!directory.exists()) {
			if (!directory.mkdirs() && !directory.exists()) {
				throw new IllegalAccessError("Unable to create log directory.");
			}
		}
	}

}
