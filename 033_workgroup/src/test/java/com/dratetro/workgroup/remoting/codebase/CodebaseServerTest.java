package com.dratetro.workgroup.remoting.codebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dratetro.workgroup.remoting.command.ICommand;
import com.dratetro.workgroup.remoting.command.ICommandable;
import com.dratetro.workgroup.remoting.command.RemoteCommandTest;
import com.dratetro.workgroup.remoting.command.RemoteCommandTest.UpperCommand;
import com.dratetro.workgroup.remoting.command.RemoteCommandTest.UpperService;
import com.dratetro.workgroup.remoting.command.client.RemoteClient;
import com.dratetro.workgroup.testsupport.LookupService;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.loader.pref.PreferredClassLoader;
import net.jini.lookup.entry.Name;

/**
 * The codebase server serves a jar by digest; a client loads a class from it; a wrong digest is refused; a class
 * only the service has reaches a RemoteClient under the security manager.
 */
public class CodebaseServerTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private File makeJar() throws Exception
	{
		final File src = m_tmp.newFile("Hello.java");
		Files.write(src.toPath(), "public class Hello implements java.io.Serializable { public String toString() { return \"hi\"; } }".getBytes("US-ASCII"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", m_tmp.getRoot().getPath(), src.getPath()));
		final File jar = m_tmp.newFile("hello.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("Hello.class"));
			out.write(Files.readAllBytes(new File(m_tmp.getRoot(), "Hello.class").toPath()));
		}
		return jar;
	}

	@Test
	public void servesJarByDigest() throws Exception
	{
		final File jar = makeJar();
		final CodebaseServer server = new CodebaseServer(new DigestFileToUrlStrategy("SHA1"), new File[] { jar });
		server.start("codebase");
		try {
			final URL url = server.getURLs("127.0.0.1")[0];
			assertTrue(url.getPath(), DigestFileToUrlStrategy.validate(url.getPath()));
			try (URLClassLoader loader = new URLClassLoader(new URL[] { url }, null)) {
				assertEquals("hi", loader.loadClass("Hello").getDeclaredConstructor().newInstance().toString());
			}
			DigestFileToUrlStrategy.validate(url.getPath(), Files.readAllBytes(jar.toPath()));
			try {
				DigestFileToUrlStrategy.validate(url.getPath(), "other content".getBytes("US-ASCII"));
				fail("content with another digest accepted");
			} catch (DigestFileToUrlStrategy.DigestValidationException expected) {
				// refused
			}
			final String path = url.getPath();
			final int dash = path.indexOf('-');
			final String wrong = path.substring(0, dash + 1) + (path.charAt(dash + 1) == '0' ? '1' : '0') + path.substring(dash + 2);
			final HttpURLConnection c = (HttpURLConnection) new URL("http", "127.0.0.1", server.getPort(), wrong).openConnection();
			assertEquals("wrong digest not served", 404, c.getResponseCode());
		} finally {
			server.stop();
		}
	}

	@Test
	public void serviceOnlyClassReachesRemoteClient() throws Exception
	{
		LookupService.shared();
		final File jar = makeJar();
		final CodebaseServer server = new CodebaseServer(new DigestFileToUrlStrategy("SHA1"), new File[] { jar });
		server.start("codebase");
		final String codebase = server.getURLs("127.0.0.1")[0].toString();
		final Object hello = new PreferredClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader(), codebase, false)
				.loadClass("Hello").getDeclaredConstructor().newInstance();
		final String name = "hello-" + System.nanoTime();
		final UpperService service = new UpperService(name) {
			@Override
			public Object runCommand(final ICommand<Object> cmd)
			{
				return hello;
			}
		};
		service.register();
		final RemoteClient client = new RemoteClient(new ServiceTemplate(null, new Class[] { ICommandable.class }, new Entry[] { new Name(name) }));
		client.connect();
		try {
			assertEquals("hi", RemoteCommandTest.beginOnceFound(client, new UpperCommand("x")).end().toString());
		} finally {
			client.disconnect();
			service.unregister();
			server.stop();
		}
	}
}
