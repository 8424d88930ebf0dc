package com.dratetro.central.security;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mortbay.jetty.security.Password;

/**
 * Makes a keystore with a self-signed certificate through the JDK's keytool. The passwords are
 * resolved the way Jetty's SSL connector resolves them, so the keystore opens with them.
 */
public final class KeystoreGenerator {

	private static final Logger LOG = Logger.getLogger(KeystoreGenerator.class.getName());

	private KeystoreGenerator() {
	}

	/**
	 * @return true if the keystore was written
	 */
	public static boolean generate(DefaultCertificateParams params) {
		final File keystore = params.getKeystore();
		final List<String> command = Arrays.asList(
				new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"-genkeypair", "-storetype", "JKS", "-keystore", keystore.getAbsolutePath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"-alias", params.getAlias(), "-keyalg", params.getKeyAlgorithm(), "-keysize", "2048", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"-validity", Integer.toString(params.getValidityDays()), //$NON-NLS-1$
				"-dname", "CN=" + params.getCommonName(), //$NON-NLS-1$ //$NON-NLS-2$
				"-storepass:env", "KEYSTORE_PASSWORD", "-keypass:env", "KEY_PASSWORD"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("KEYSTORE_PASSWORD", new Password(params.getPassword()).toString()); //$NON-NLS-1$
		builder.environment().put("KEY_PASSWORD", new Password(params.getKeyPassword()).toString()); //$NON-NLS-1$
		try {
			final Process process = builder.start();
			final String output = new String(process.getInputStream().readAllBytes());
			if (process.waitFor() != 0 || !keystore.isFile()) {
				LOG.severe("keytool failed: " + output);
				return false;
			}
			LOG.info("Generated keystore " + keystore);
			return true;
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Cannot run keytool", e);
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
