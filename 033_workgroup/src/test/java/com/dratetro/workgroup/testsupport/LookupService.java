package com.dratetro.workgroup.testsupport;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.dratetro.workgroup.notification.NotificationSetup;
import com.dratetro.workgroup.remoting.RemotingSetup;
import com.dratetro.workgroup.util.HostUtil;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;

/**
 * Test helper: a real Jini lookup service (reggie 2.2.3, {@code com.sun.jini.reggie.TransientRegistrarImpl})
 * started in this JVM on 127.0.0.1, on a free unicast port, with its own unique group and (unless
 * asked) no multicast.
 * <p>
 * Use from a test:
 * <pre>
 *   LookupService lus = LookupService.shared();   // starts it once per JVM and installs RemotingSetup
 *   // ... RemoteClient, notification producers/consumers, services ... now discover it
 *   lus.getGroup(); lus.getPort(); lus.getLocator();
 * </pre>
 * {@link #shared()} also sets java.security.policy to an all-permission policy (services install
 * an RMISecurityManager when they register), installs {@link RemotingSetup} (group = the LUS
 * group, locator = 127.0.0.1:port) and {@link NotificationSetup}. A process can install each only
 * once, so every test of the module that needs remoting or notifications goes through
 * {@link #shared()} and installs neither itself. Tests in one surefire JVM share that lookup
 * service; use unique topics/names to keep them apart. The test JVM needs the surefire argLine of
 * 033's pom (java.rmi.activation stand-in patched into java.rmi).
 * {@link #start(String, int)} starts a separate one (stop it with {@link #stop()}).
 * <p>
 * From a shell: {@code java -cp <test class path> com.dratetro.workgroup.testsupport.LookupService [group [port]] [multicast] [javaspace]}
 * (defaults {@code workgroup 4160}) runs one until killed; {@code multicast} lets it answer multicast discovery,
 * {@code javaspace} starts beside it the JavaSpace that the JavaSpace notification producer of this host looks for.
 */
public final class LookupService
{
	private static LookupService s_shared;

	private final Object m_registrar;
	private final String m_group;
	private final int m_port;

	private LookupService(final Object registrar, final String group, final int port)
	{
		m_registrar = registrar;
		m_group = group;
		m_port = port;
	}

	/**
	 * @return the lookup service of this JVM, started on first use, with RemotingSetup installed to use it
	 */
	public static synchronized LookupService shared() throws Exception
	{
		if (s_shared == null) {
			grantAllPermissions();
			final String group = "test-" + UUID.randomUUID().toString().substring(0, 8);
			final int port = freePort();
			final RemotingSetup setup = RemotingSetup.getInstance();
			setup.setGroup(group);
			setup.addLookupServiceHost("127.0.0.1", port);
			setup.install();	// before the lookup service's first RMI use, so that its class loader provider is in force
			final LookupService lus = start(group, port);
			if (!NotificationSetup.getInstance().isInstalled())
				NotificationSetup.getInstance().install();
			s_shared = lus;
		}
		return s_shared;
	}

	/**
	 * Services install an RMISecurityManager when they register (ServiceRegistrantImpl), as Jini
	 * services do; like a deployment's -Djava.security.policy, the tests grant all permissions.
	 */
	private static void grantAllPermissions() throws Exception
	{
		if (System.getProperty("java.security.policy") == null) {
			final File policy = File.createTempFile("all", ".policy");
			policy.deleteOnExit();
			Files.write(policy.toPath(), "grant { permission java.security.AllPermission; };".getBytes("US-ASCII"));
			System.setProperty("java.security.policy", policy.getAbsolutePath());
		}
	}

	/**
	 * Starts a lookup service for the group on 127.0.0.1:port.
	 */
	public static LookupService start(final String group, final int port) throws Exception
	{
		return start(group, port, false);
	}

	/**
	 * Starts a lookup service for the group on 127.0.0.1:port; with multicast it also announces
	 * itself and answers multicast discovery requests.
	 */
	public static LookupService start(final String group, final int port, final boolean multicast) throws Exception
	{
		final String reggie = "com.sun.jini.reggie";
		final Configuration config = ConfigurationProvider.getInstance(new String[] { "-",
				reggie + ".initialMemberGroups=new String[] {\"" + group + "\"}",
				reggie + ".initialLookupGroups=new String[] {}",
				reggie + ".initialUnicastDiscoveryPort=" + port,
				reggie + ".unicastDiscoveryHost=\"127.0.0.1\"",
				reggie + ".multicastInterfaces=" + (multicast ? "null" : "new java.net.NetworkInterface[] {}"),
				reggie + ".serverExporter=new net.jini.jeri.BasicJeriExporter("
						+ "net.jini.jeri.tcp.TcpServerEndpoint.getInstance(\"127.0.0.1\", 0), new net.jini.jeri.BasicILFactory())" },
				LookupService.class.getClassLoader());
		final Class<?> impl = Class.forName(reggie + ".TransientRegistrarImpl");
		final Constructor<?> ctor = impl.getDeclaredConstructor(Configuration.class, Class.forName("com.sun.jini.start.LifeCycle"));
		ctor.setAccessible(true);
		return new LookupService(ctor.newInstance(config, null), group, port);
	}

	/** Starts a transient outrigger JavaSpace that registers with this lookup service under the name. */
	public Object startSpace(final String name) throws Exception
	{
		final String outrigger = "com.sun.jini.outrigger";
		final String[] args = { "-", outrigger + ".initialLookupGroups=new String[] {\"" + m_group + "\"}",
				outrigger + ".initialLookupLocators=new net.jini.core.discovery.LookupLocator[] {new net.jini.core.discovery.LookupLocator(\"127.0.0.1\", "
						+ m_port + ")}",
				outrigger + ".initialLookupAttributes=new net.jini.core.entry.Entry[] {new net.jini.lookup.entry.Name(\"" + name + "\")}",
				outrigger + ".serverExporter=new net.jini.jeri.BasicJeriExporter(net.jini.jeri.tcp.TcpServerEndpoint.getInstance(\"127.0.0.1\", 0), new net.jini.jeri.BasicILFactory())" };
		ConfigurationProvider.getInstance(args); // fail early on a bad override
		final Constructor<?> ctor = Class.forName(outrigger + ".TransientOutriggerImpl").getDeclaredConstructor(String[].class,
				Class.forName("com.sun.jini.start.LifeCycle"));
		ctor.setAccessible(true);
		return ctor.newInstance(args, null);
	}

	/** Destroys the lookup service. */
	public void stop() throws Exception
	{
		m_registrar.getClass().getMethod("destroy").invoke(m_registrar);
	}

	public String getGroup()
	{
		return m_group;
	}

	public int getPort()
	{
		return m_port;
	}

	public LookupLocator getLocator() throws Exception
	{
		return new LookupLocator("127.0.0.1", m_port);
	}

	/** @return a TCP port that is free now */
	public static int freePort() throws Exception
	{
		final ServerSocket s = new ServerSocket(0);
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}

	public static void main(final String[] args) throws Exception
	{
		final String group = (args.length > 0) ? args[0] : "workgroup";
		final int port = (args.length > 1) ? Integer.parseInt(args[1]) : 4160;
		final List<String> options = Arrays.asList(args);
		final LookupService lus = start(group, port, options.contains("multicast"));
		System.out.println("Lookup service for group " + group + " on jini://127.0.0.1:" + port);
		if (options.contains("javaspace")) {
			final String name = HostUtil.getCachedHostName() + ".JavaSpace"; // the producer setup's default
			lus.startSpace(name);
			System.out.println("JavaSpace " + name);
		}
		Thread.sleep(Long.MAX_VALUE);
	}
}
