package com.dratetro.central.services.rest.console.resources;

import com.dratetro.central.services.authentication.um.UserSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.eclipse.osgi.framework.console.ConsoleSession;
import org.osgi.framework.BundleContext;

@Path("/osgi/console")
public class ConsoleResource {

	private static final int DELAY = 1000;
	private BundleContext context;

	public ConsoleResource(BundleContext context) {
		this.context = context;
	}

	@GET
	@Produces("text/plain")
	@Path("cmd/{cmd}")
	public Response runCommand(@PathParam("cmd") String cmd, UserSession userSession) throws InterruptedException {

		if (!userSession.hasRole("Administrator")) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}

		Console console = new Console(cmd);

		context.registerService(ConsoleSession.class.getName(), console, null);

		Thread.sleep(DELAY);

		return Response.ok(console.pullResponse()).build();
	}

	class Console extends ConsoleSession {
		private ByteArrayOutputStream baos = new ByteArrayOutputStream();
		private String cmd;

		public Console(String cmd) {
			this.cmd = cmd;
		}

		@Override
		protected void doClose() {
		}

		@Override
		public InputStream getInput() {
			// the console shell runs a line only once it ends
			return new ByteArrayInputStream((cmd + "\n").getBytes());
		}

		@Override
		public OutputStream getOutput() {
			return baos;
		}

		public String pullResponse() {
			return new String(baos.toByteArray());
		}

	};
}
