package com.dratetro.central.security;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Parameters of the self-signed certificate made for the HTTPS connector: the keystore file, the
 * local host name as common name, and the passwords the customizer hands to the SSL connector (the
 * same system properties and defaults).
 */
public class DefaultCertificateParams {

	private final File keystore;
	private final String commonName;
	private final String password = System.getProperty("org.osgi.service.ssl.password", //$NON-NLS-1$
			"OBF:1lfc1n7n1l1618qm18qo1kxw1n3v1lc6"); //$NON-NLS-1$
	private final String keyPassword = System.getProperty("org.osgi.service.ssl.keypassword", //$NON-NLS-1$
			"OBF:1lfc1n7n1l1618qm18qo1kxw1n3v1lc6"); //$NON-NLS-1$

	public DefaultCertificateParams(File keystore) throws UnknownHostException {
		this.keystore = keystore;
		this.commonName = InetAddress.getLocalHost().getHostName();
	}

	public File getKeystore() {
		return keystore;
	}

	public String getCommonName() {
		return commonName;
	}

	public String getAlias() {
		return "jetty"; //$NON-NLS-1$
	}

	public String getKeyAlgorithm() {
		return System.getProperty("org.osgi.service.ssl.algorithm", "RSA"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getValidityDays() {
		return 3650;
	}

	/** The store password as configured; an OBF: value is resolved by Jetty. */
	public String getPassword() {
		return password;
	}

	/** The key password as configured; an OBF: value is resolved by Jetty. */
	public String getKeyPassword() {
		return keyPassword;
	}
}
