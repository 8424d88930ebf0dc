/*
 * Runs privileged launchctl commands through sudo for the daemon property-list files in
 * /Library/LaunchDaemons, as one shared instance. authenticate primes sudo by answering its
 * password prompt and, on success, starts a background thread that rebuilds the set of loaded job
 * labels every five seconds, which isLoaded reads. start and stop load or unload a plist by file
 * name and wait for the command. One ProcessBuilder serves every command, and locking on it
 * serializes the commands with the listing runs and guards the loaded set.
 */
package com.dratetro.workgroup.activation.macos;

import com.dratetro.workgroup.activation.IActivatable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DaemonControlManager {

	public static DaemonControlManager getInstance() {
		return s_this;
	}

	/**
	 * Runs sudo -S -v so the password is read from standard input, with the prompt arriving on the
	 * merged output because stderr is redirected. If the process ends with no output, sudo asked
	 * for nothing and this counts as success. Otherwise the first read must be exactly the prompt
	 * text, or the result is false.
	 */
	public boolean authenticate(String password) {
		synchronized (m_processBuilder) {
			m_processBuilder.command("sudo", "-S", "-v");
			try {
				Process p = m_processBuilder.start();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(p.getInputStream()));
				PrintStream envoy = new PrintStream(p.getOutputStream());
	
				char[] c = new char[100];
				int amountRead = reader.read(c, 0, 100);
				if (-1 == amountRead) {
					// Success starts the polling thread that fills the loaded-label set.
					startListThread();
					return true;
				}
				if (!new String(c, 0, amountRead).equals("Password:")) {
					p.destroy();
					return false;
				}
	
				if (null == password) {
					p.destroy();
					return false;
				}

				// After the password is sent, reads holding only a newline are skipped. End of
				// stream means success, and any other output kills the process and returns false.
				envoy.println(password);
				envoy.flush();
				while (true) {
					amountRead = reader.read(c, 0, 100);
					if (-1 == amountRead) {
						startListThread();
						return true;
					}
					if (amountRead == 1 && c[0] == lineSeparator) {
						continue;
					}
					break;
				}
				p.destroy();
			} catch (Exception e) {
			}
			return false;
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("DMI")
	public List<IActivatable> getSystemActivatables() {
		// Built on the first call and then reused, so plist files added later are not picked up.
		if (null != m_activatables) {
			return m_activatables;
		}
		m_activatables = new ArrayList<IActivatable>();
		File[] files = new File("/Library/LaunchDaemons")
				.listFiles(new AvidNameFilter());
		for (int i = 0; i < files.length; ++i) {
			MacDaemon daemon = new MacDaemon(files[i]);
			m_activatables.add(daemon);
		}
		return m_activatables;
	}

	public void start(String plistName) {
		loadUnload("load", plistName);
	}

	public void stop(String plistName) {
		loadUnload("unload", plistName);
	}

	public boolean isLoaded(String label) {
		boolean isLoaded = false;
		// Holding the builder lock keeps callers from seeing the set while the listing thread has
		// just cleared it. Before authenticate succeeds the set stays empty, so every label
		// reports not loaded.
		synchronized (m_processBuilder) {
			if (m_loaded.contains(label)) {
				isLoaded = true;
			}
		}
		return isLoaded;
	}

	private static DaemonControlManager s_this = new DaemonControlManager();

	private ProcessBuilder m_processBuilder;
	private List<IActivatable> m_activatables;
	private Set<String> m_loaded = new HashSet<String>();
	
	private final static int LIST_INTERVAL = 5000;

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("DMI")
	private DaemonControlManager() {
		m_processBuilder = new ProcessBuilder();
		m_processBuilder.directory(new File("/Library/LaunchDaemons"));
		m_processBuilder.redirectErrorStream(true);
	}

	/**
	 * Blocks until launchctl exits, and any failure to run it is ignored.
	 */
	private void loadUnload(String command, String plistName) {
		synchronized(m_processBuilder) {
			m_processBuilder.command("sudo", "launchctl", command, "-w", plistName);
			try {
				m_processBuilder.start().waitFor();
			} catch (Exception e) {
			}
		}
	}
	
	private class ListThread extends Thread {
		
		@Override
		public void run() {
			while (true) {
				synchronized (m_processBuilder) {
					// Cleared inside the lock, so readers see either the previous full set or the
					// new one.
					m_loaded.clear();
					
					m_processBuilder.command("sudo", "launchctl", "list");
					try {
						Process p = m_processBuilder.start();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(p.getInputStream()));
						while (true) {
							String line = reader.readLine();
							if (null == line) {
								break;
							}
							// Only the last (label) column is stored, so isLoaded matches only a
							// label that equals it exactly.
							String[] columns = line.split("\t");
							String jobLabel = columns[columns.length - 1];
							// Keeps only jobs whose label has the same prefix the file filter
							// accepts.
							if (jobLabel.startsWith("com.dratetro.interplay")) {
								m_loaded.add(jobLabel);
							}
						}
					} catch (Exception e) {
					}
				}

				// Sleeps outside the lock so start, stop and isLoaded can run between listings,
				// and an interrupt ends the thread.
				try {
					sleep(LIST_INTERVAL);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}
	
	private void startListThread() {
		new ListThread().start();
	}

	private static class AvidNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith("com.dratetro.interplay")
					&& name.endsWith(".plist");
		}
	}
	
	/**
	 * First character of the platform line separator, used to skip reads holding only a newline
	 * after the password is sent.
	 */
	private static final char lineSeparator = System.getProperty("line.separator").charAt(0);

	public static void main(String[] args) {
		DaemonControlManager.getInstance().authenticate("");
	}
}
