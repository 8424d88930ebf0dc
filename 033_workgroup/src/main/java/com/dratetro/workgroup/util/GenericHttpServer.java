/*
 * Serves files and directory listings from a document root over HTTP. The constructor binds the
 * port and starts a daemon listener thread. For each accepted socket, that thread builds its own
 * protocol processor, handler registry and HttpService, then hands the connection to a pool of
 * eight worker threads. Each worker runs one request through GenericHttpRequestHandler, which maps
 * the URI to a file under the root. terminate() interrupts the listener, stops the pool and closes
 * the server socket.
 */
package com.dratetro.workgroup.util;

import com.sun.jini.thread.InterruptedStatusThread;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpExecutionContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * A minimal HTTP server that serves the files below a document root
 * and lists the contents of its directories.
 * 
 * 
 */
@Deprecated
public class GenericHttpServer {

	private static final Logger s_logger = Logger
			.getLogger(GenericHttpServer.class.getPackage().getName());

	/**
	 * Always holds an HttpRequestListener, which the casts in terminate() and getServerPort()
	 * depend on.
	 */
	private Thread t = null;

	public GenericHttpServer(int httpPort, String codebaseDir)
			throws IOException {
		// The ServerSocket is opened in the listener's constructor, so a bind failure such as a
		// port already in use reaches the caller before any thread starts.
		t = new HttpRequestListener(httpPort, codebaseDir);
		t.setDaemon(true);
		t.setName("HTTP listen thread.");
		t.start();
	}

	public void terminate() {
		((HttpRequestListener) t).terminate();
	}

	public int getServerPort() {
		// Returns the bound port, which is the one the system picked when the server was created
		// with port 0.
		return ((HttpRequestListener) t).serverSocket.getLocalPort();
	}

	private static class HttpRequestListener extends InterruptedStatusThread {
		private final String docRoot;
		public final ServerSocket serverSocket;
		public final HttpParams params;
		/**
		 * Holds at most eight daemon workers; connections beyond that wait in the executor's queue
		 * until a worker is free.
		 */
		private final ExecutorService executor = Executors.newFixedThreadPool(
				8, new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, GenericHttpServer.class
								.getName()
								+ "job");
						t.setDaemon(true);
						return t;
					}
				});
		private volatile boolean isTerminated = false;

		public HttpRequestListener(int httpPort, String codebaseDir)
				throws IOException {
			super();
			this.docRoot = codebaseDir;
			this.serverSocket = new ServerSocket(httpPort);
			this.params = new BasicHttpParams();
			// Connections get a 5000 ms read timeout, 8 KiB buffers, no stale-connection check and
			// TCP_NODELAY, and responses carry the given server name.
			this.params.setIntParameter("http.socket.timeout", 5000)
					.setIntParameter("http.socket.buffer-size",
							8 * 1024).setBooleanParameter(
							"http.connection.stalecheck", false)
					.setBooleanParameter("http.tcp.nodelay",
							true).setParameter("http.origin-server",
							"Byrd-Generic/1.1");
		}

		@Override
		public void run() {
			s_logger.info("HTTP server starting.");
			s_logger.config("HTTP server listening on port "
					+ this.serverSocket.getLocalPort());

			// accept() blocks. terminate() closes the socket, which makes accept() throw an
			// IOException that is logged, and the loop then sees the interrupt status and exits.
			while (!hasBeenInterrupted()) {
				try {
					final Socket socket = this.serverSocket.accept();
					final DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
					conn.bind(socket, this.params);

					// Set up the HTTP protocol processor
					final BasicHttpProcessor httpproc = new BasicHttpProcessor();
					httpproc.addInterceptor(new ResponseDate());
					httpproc.addInterceptor(new ResponseServer());
					httpproc.addInterceptor(new ResponseContent());
					httpproc.addInterceptor(new ResponseConnControl());

					// Set up request handlers
					HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
					// The "*" pattern sends every request URI to the same handler bound to
					// docRoot.
					reqistry.register("*", new GenericHttpRequestHandler(
							docRoot));

					// Set up the HTTP service
					HttpService httpService = new HttpService(httpproc,
							new DefaultConnectionReuseStrategy(),
							new DefaultHttpResponseFactory());
					httpService.setParams(this.params);
					httpService.setHandlerResolver(reqistry);

					Runnable r = new GenericRequestTask(httpService, conn);
					// Handing the connection to the pool lets the accept loop go straight back to
					// waiting for the next socket.
					executor.execute(r);

				} catch (IOException e) {
					s_logger
							.warning("Unable to process incoming request.");
				}
			}
			terminate();
		}

		public void terminate() {
			if (this.isTerminated) {
				return;
			}
			// The interrupt ends the accept loop, shutdownNow interrupts busy workers, and closing
			// the socket unblocks a pending accept().
			interrupt();
			if (this.executor != null) {
				this.executor.shutdownNow();
			}
			if (this.serverSocket != null) {
				try {
					this.serverSocket.close();
				} catch (IOException e) {
					s_logger
							.warning("Unable to close server socket.");
				}
			}
			s_logger.info("HTTP server stopped.");
		}
	}

	private static final class GenericRequestTask implements Runnable {
		private final HttpService service;
		private final DefaultHttpServerConnection connection;

		public GenericRequestTask(HttpService httpService,
				DefaultHttpServerConnection conn) {
			this.service = httpService;
			this.connection = conn;
		}

		public void run() {
			s_logger.finest("Handling new http connection.");
			final HttpExecutionContext context = new HttpExecutionContext(null);
			try {
				// Closing the connection after the first request makes isOpen() false, so each
				// connection serves exactly one request.
				while (!Thread.interrupted() && this.connection.isOpen()) {
					this.service.handleRequest(this.connection, context);
					this.connection.close();
				}
			} catch (ConnectionClosedException ex) {
				s_logger.log(Level.WARNING, "I/O error", ex);
			} catch (SocketTimeoutException ex) {
				s_logger.log(Level.WARNING, "I/O error", ex);
			} catch (IOException ex) {
				s_logger.log(Level.WARNING, "I/O error", ex);
			} catch (HttpException ex) {
				s_logger.log(Level.WARNING, "HTTP protocol violation", ex);
			} finally {
				try {
					// Runs on every path, normal or failed, so the socket is released even after a
					// protocol or I/O error.
					this.connection.shutdown();
				} catch (IOException ignore) {
				}
			}
		}

	}

	private static class GenericHttpRequestHandler implements
			HttpRequestHandler {

		private static final String DEFAULT_CHARSET = "UTF-8";
		private final String docRoot;

		public GenericHttpRequestHandler(final String docRoot) {
			super();
			this.docRoot = docRoot;
		}

		/**
		 * Replaces the five HTML-special characters so file names and URIs can be placed in markup
		 * and attributes; for example a<b&c becomes a&lt;b&amp;c.
		 */
		private static String escapeHtml(final String s) {
			final StringBuilder sb = new StringBuilder(s.length());
			for (final char c : s.toCharArray()) {
				switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
				}
			}
			return sb.toString();
		}

		public void handle(final HttpRequest request,
				final HttpResponse response, final HttpContext context)
				throws HttpException, IOException {
			// POST is treated the same as GET and HEAD. Any other method raises
			// MethodNotSupportedException, which goes up to HttpService.
			String method = request.getRequestLine().getMethod()
					.toUpperCase();
			if (!method.equals("GET") && !method.equals("HEAD")
					&& !method.equals("POST")) {
				throw new MethodNotSupportedException(method
						+ " method not supported");
			}
			final String target = request.getRequestLine().getUri();

			// The URI is URL-decoded as UTF-8 and resolved against docRoot, so %20 in a request
			// becomes a space in the file name.
			final File file = new File(this.docRoot, URLDecoder.decode(target,
					DEFAULT_CHARSET));
			// refuse requests that resolve to a location outside the document root
			if (this.docRoot != null) {
				final String rootPath = new File(this.docRoot).getCanonicalPath();
				final String filePath = file.getCanonicalPath();
				// Both paths are canonical, so ".." parts are resolved. With root /srv/cb, a
				// request for /../etc/x resolves to /srv/etc/x and is refused. Adding the
				// separator stops /srv/cb2 from passing as a child of /srv/cb.
				if (!filePath.equals(rootPath)
						&& !filePath.startsWith(rootPath + File.separator)) {
					response.setStatusCode(403);
					s_logger.finest("Rejected request outside document root: " + target);
					return;
				}
			}
			if (!file.exists()) {

				response.setStatusCode(404);
				// The EntityTemplate body is produced only when the response is written out, so
				// writeTo runs later on the worker thread.
				EntityTemplate body = new EntityTemplate(new ContentProducer() {
					public void writeTo(final OutputStream outstream)
							throws IOException {
						OutputStreamWriter writer = new OutputStreamWriter(
								outstream, DEFAULT_CHARSET);
						writer.write("<html><body><h1>");
						writer.write("File ");
						writer.write(escapeHtml(file.getPath()));
						writer.write(" not found");
						writer.write("</h1></body></html>");
						writer.flush();
					}
				});
				body.setContentType("text/html; charset=" + DEFAULT_CHARSET);
				response.setEntity(body);
				s_logger.finest("File " + file.getPath()
						+ " not found.");

			} else if (!file.canRead()) {

				// An existing but unreadable file gets a bare 403 with no body.
				response.setStatusCode(403);
				s_logger.finest("Cannot open file "
						+ file.getPath());

			} else if (file.isDirectory()) {

				response.setStatusCode(200);
				EntityTemplate body = new EntityTemplate(new ContentProducer() {
					public void writeTo(final OutputStream outstream)
							throws IOException {
						OutputStreamWriter writer = new OutputStreamWriter(
								outstream, DEFAULT_CHARSET);
						File[] files = file.listFiles();
						writer.write("<html><body>");
						writer
								.write("<title>Directory Listing For Codebase</title>");
						writer
								.write("<body><h1>Directory Listing For Codebase</h1><HR size=\"1\" noshade><table width=\"100%\" cellspacing=\"0\" cellpadding=\"5\" align=\"center\">");
						writer.write("<tr>");
						writer
								.write("<td align=\"left\"><font size=\"+1\"><strong>Filename</strong></font></td>");
						writer
								.write("<td align=\"center\"><font size=\"+1\"><strong>Size</strong></font></td>");
						writer
								.write("<td align=\"right\"><font size=\"+1\"><strong>Last Modified</strong></font></td>");
						writer.write("</tr>");

						// The parent link is the target up to its last slash: /lib/sub links to
						// /lib, while /lib and / produce an empty href.
						writer.write("<tr><td align=\"left\">&nbsp;&nbsp;<a href=\""
								+ escapeHtml(target.substring(0, target.lastIndexOf("/")))
								+ "\">..</a>" + "</td></tr>");
						File f = null;
						// listFiles() can return null, for example on an I/O error; the guard then
						// leaves the table with only the header and parent rows.
						for (int i = 0; files != null && i < files.length; i++) {
							f = files[i];
							String length = f.length() + " bytes";
							// The mb test runs second and overrides the kb text. For example, 1536
							// bytes shows as 1.5 kb and 2097152 bytes as 2.0 mb.
							if (f.length() >= 1024) {
								length = ((double) f.length() / 1024) + " kb";
							}
							if (f.length() >= (1024 * 1024)) {
								length = ((double) f.length() / (1024 * 1024))
										+ " mb";
							}
							writer.write("<td align=\"left\">&nbsp;&nbsp;");
							// When the target's only slash is the leading one, as in /lib, that
							// slash is dropped, giving the link lib/x.jar. Otherwise the whole
							// target is used, as in /lib/sub/x.jar.
							writer
									.write("<a href=\""
											+ escapeHtml(target.lastIndexOf('/') == 0 ? target
													.substring(1)
													: target)
											+ "/"
											+ escapeHtml(f.getName())
											+ "\"><tt>"
											+ escapeHtml(f.getName()) + "</tt></a>" + "</td>");
							writer.write("<td align=\"right\"><tt>" + length
									+ "</tt></td>");
							// Modification times use the JVM's default locale and time zone
							// format.
							writer.write("<td align=\"right\"><tt>"
									+ DateFormat.getDateTimeInstance()
											.format(new Date(f.lastModified()))
									+ "</tt></td>");
							writer.write("</tr>"
									+ System
											.getProperty("line.separator"));
						}
						writer.write("</table></body></html>");
						writer.flush();
					}
				});
				body.setContentType("text/html; charset=" + DEFAULT_CHARSET);
				response.setEntity(body);
				s_logger.finest("Cannot open file "
						+ file.getPath());

			} else {
				response.setStatusCode(200);
				// The file is streamed as the body with an empty content type string.
				FileEntity body = new FileEntity(file, "");
				response.setEntity(body);
			}

		}

	}
}
