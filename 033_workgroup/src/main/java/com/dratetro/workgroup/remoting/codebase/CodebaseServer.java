package com.dratetro.workgroup.remoting.codebase;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The embedded HTTP server of a process's codebase: it serves the given jar files, each at the
 * path its file-to-URL strategy gives, on a free port of all interfaces. Any other path is
 * answered 404.
 */
public class CodebaseServer
{
	private static final Logger s_logger = Logger.getLogger(CodebaseServer.class.getPackage().getName());

	private final DigestFileToUrlStrategy m_strategy;
	private final File[] m_files;
	/** Served path to file, in the order of the files. */
	private final Map<String, File> m_paths = new LinkedHashMap<String, File>();
	private HttpServer m_server;

	public CodebaseServer(final DigestFileToUrlStrategy strategy, final File[] files)
	{
		if (strategy == null || files == null)
			throw new IllegalArgumentException("strategy and files must not be null");
		m_strategy = strategy;
		m_files = files.clone();
	}

	/**
	 * Starts serving the files below the context path.
	 */
	public synchronized void start(final String context) throws IOException
	{
		if (m_server != null)
			throw new IllegalStateException("already started");
		m_paths.clear();
		for (final File f : m_files)
			m_paths.put(m_strategy.getPath(context, f), f);
		final HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException
			{
				serve(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			final Thread t = new Thread(r, "CodebaseServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		m_server = server;
		s_logger.config("Codebase server serves " + m_paths.size() + " files on port " + getPort());
	}

	/** Stops the server. */
	public synchronized void stop()
	{
		if (m_server != null) {
			m_server.stop(0);
			m_server = null;
		}
	}

	/** @return the port the server listens on */
	public synchronized int getPort()
	{
		if (m_server == null)
			throw new IllegalStateException("not started");
		return m_server.getAddress().getPort();
	}

	/**
	 * @return the URL of each served file on the given host
	 */
	public synchronized URL[] getURLs(final String host) throws MalformedURLException
	{
		final int port = getPort();
		final URL[] urls = new URL[m_paths.size()];
		int i = 0;
		for (final String path : m_paths.keySet())
			urls[i++] = new URL("http", host, port, path);
		return urls;
	}

	private void serve(final HttpExchange exchange) throws IOException
	{
		try {
			final File file;
			synchronized (this) {
				file = m_paths.get(exchange.getRequestURI().getPath());
			}
			final String method = exchange.getRequestMethod();
			if (file == null || !("GET".equals(method) || "HEAD".equals(method))) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			final byte[] content = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/java-archive");
			if ("HEAD".equals(method)) {
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			exchange.sendResponseHeaders(200, content.length);
			final OutputStream os = exchange.getResponseBody();
			os.write(content);
			os.close();
		} finally {
			exchange.close();
		}
	}
}
