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

/** The codebase server serves a jar by digest; a client loads a class from it; a wrong digest is refused. */
public class CodebaseServerTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private File makeJar() throws Exception
	{
		final File src = m_tmp.newFile("Hello.java");
		Files.write(src.toPath(), "public class Hello { public String toString() { return \"hi\"; } }".getBytes("US-ASCII"));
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
}
