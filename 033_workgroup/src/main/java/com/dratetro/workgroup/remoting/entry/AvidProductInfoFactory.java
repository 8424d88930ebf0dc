package com.dratetro.workgroup.remoting.entry;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helps create {@link AvidProductInfo} objects.  If version information cannot be found then
 * the version will be {@link #UNKNOWN_VERSION}.
 */
public class AvidProductInfoFactory {
    private static final Logger s_logger = Logger.getLogger(AvidProductInfoFactory.class.getPackage().getName());

    /** Version of the object produced when version information cannot be found. */
    public static final String UNKNOWN_VERSION = "0";

	private static final String DEFAULT_VERSION_MSG =
			" Version will be the default: " + UNKNOWN_VERSION + ".";

    /**
     * Creates a new AvidProductInfoFactory.
     */
    public AvidProductInfoFactory() {
    }

    /**
     * Replaces the spaces in {@code name} with "%20" character sequences.
     *
     * All spaces in {@code name} will be replaced with %20 character sequences.
     * Use this method to sanitize a code source location before turning it into a URI.
     *
     * @param name String to return all to spaces of.  Must not be {@code null}.
     *
     * @return Given a {@code name} that may have spaces within it, an equivalent string with %20 in each spot that
     * had a space.
     *
     * @throws IllegalArgumentException if {@code name} is {@code null}.
     */
    public static @NonNull String escapeSpaces(@NonNull String name) {
        // Checked explicitly because the @NonNull annotation is not enforced at run time.
        if (name == null) {
            throw new IllegalArgumentException("name == null");
        }

        // isAllSpaces turns false at the first non-space character. hasNonSpaceCharacter turns
        // true whenever a space has been escaped.
        boolean isAllSpaces = true;
        boolean hasNonSpaceCharacter = false;
        final StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); ++i) {
            final char c = name.charAt(i);
            if (c == ' ') {
                sb.append("%20");
                isAllSpaces &= true;
                hasNonSpaceCharacter |= true;

            } else {
                sb.append(c);
                isAllSpaces &= false;
            }
        }

        // If any character in name is not a space, we should replace
        // spaces at the end of name with "%20" as well.
        if (!isAllSpaces) {
            // Each trailing space already sits in sb as one three-character "%20", so deleting
            // spaceCount * 3 characters stops right after the last non-space character. For
            // example, "a b  " gives "a%20b%20%20".
            int spaceCount = 0;

            // Count the spaces at the end of \p name.
            for (int i = name.length() - 1; i >= 0; --i) {
                if (name.charAt(i) == ' ') {
                    spaceCount += 1;
                } else {
                    break;
                }
            }

            // Replace those spaces with %20.
            sb.delete(sb.length() - spaceCount * "%20".length(), sb.length());
            for (int i = 0; i < spaceCount; ++i) {
                sb.append("%20");
                hasNonSpaceCharacter |= true;
            }
        }

        // False only when name held no spaces, including the empty string; the argument itself is
        // then returned.
        if (hasNonSpaceCharacter) {
            return sb.toString();
        } else {
            return name;
        }
    }

    /**
     * Creates a new AvidProductInfo instance.
     *
     * Tries to get the release version of the software product from the product's JAR manifest.
     * Otherwise sets the {@code m_version} field to {@link #UNKNOWN_VERSION}.
     * <p>
     * It is expected that the given product name will be returned exactly as is, per the API for
     * {@link AvidProductInfo#AvidProductInfo(String, String)}.
     *
     * @param productNameExact Exact product name.
     * @param mainClass The {@code Class} whose jar file contains this product's version information.
     * @return An AvidProductInfo object for the current product.  Does <em>not</em> return {@code null}.
     */
	public @NonNull AvidProductInfo create(@NonNull String productNameExact, @NonNull Class<?> mainClass) {
        if (null == productNameExact) throw new NullPointerException("productName");

        try {
            // Try to get the version from the manifest directly, if the main class is in a jar
            // file.
            final Package mainPackage = mainClass.getPackage();
            // getPackage can return null, and getImplementationVersion returns null when the
            // version is unknown. A null version makes createFromVersionString throw
            // NullPointerException. Every such failure is caught below, and the code falls back to
            // reading the jar manifest.
            final String version = mainPackage.getImplementationVersion();
            return createFromVersionString(productNameExact, version);

        } catch (Throwable t) {
            // Do nothing, go to the next level of heroic version recovery.
        }

        // We couldn't get Package.getImplementationVersion() for some reason.
        // Go to the next level of heroic version recovery.
        try {
            // A null protection domain, code source or location throws here and ends in the
            // unknown-version result below.
            final URL uRoot = mainClass.getProtectionDomain().getCodeSource().getLocation();
            final String sRoot = uRoot.getPath();
            if (sRoot.endsWith(".jar")) {

                // mainClass is in a jar file.
                // Now we need the version info in the jar file's manifest.

                s_logger.finer("Seeking version in manifest of " + uRoot);

                // The URL text can contain raw spaces, which the URI constructor rejects. Escaping
                // them first lets File(URI) open a path such as "/opt/my app/x.jar".
                final URI uRootUri = new URI(escapeSpaces(uRoot.toString()));
                final JarFile jarFile = new JarFile(new File(uRootUri));
                // The jar is closed only after create has read its manifest. A failure while
                // closing does not change the returned result.
                try {
                    s_logger.finest("Trying to create AvidProductInfo object for JarFile");
                    return create(productNameExact, jarFile);

                } finally {
                    try {
                        jarFile.close();
                    } catch (IOException e) {
                        // Best effort.
                    }
                }

            } else {
                /*
                 * mainClass is not in a jar file.  Its version cannot be found.
                 */
                s_logger.info("Cannot obtain version: main class is not in jar file." + DEFAULT_VERSION_MSG);

                return createWithUnknownVersion(productNameExact);
            }

		} catch (Throwable t) {
            // Catches Throwable so that even errors yield a product info with UNKNOWN_VERSION
            // instead of propagating.
            s_logger.log(Level.WARNING, "Cannot obtain version." + DEFAULT_VERSION_MSG, t);

			return createWithUnknownVersion(productNameExact);
		}
    }

	/**
     * Creates a new AvidProductInfo instance from the jarFile's manifest.
     * @param productNameExact Exact name to create with.  Must not be {@code null}.
	 * @param jarFile Jar file containing Implementation-Version attribute in manifest.
	 * @return An AvidProductInfo for the given {@code jarFile}.  Not {@code null}.
     */
    public @NonNull AvidProductInfo create(@NonNull String productNameExact, @NonNull JarFile jarFile) {
        if (null == productNameExact) throw new NullPointerException("productName");

		// jarFile is never closed here; the caller owns it.
		try {
			s_logger.fine("Getting Manifest for " + jarFile.getName());
			final Manifest mf = jarFile.getManifest();
			if (null == mf) {
	            s_logger.warning("Cannot obtain version: jar has no manifest." + DEFAULT_VERSION_MSG);
				return createWithUnknownVersion(productNameExact);
			}

			return create(productNameExact, mf);

		} catch (Throwable t) {
            s_logger.log(Level.WARNING, "Cannot obtain version from jar file's manifest." + DEFAULT_VERSION_MSG, t);
			return createWithUnknownVersion(productNameExact);
		}
	}

    /**
     * Creates a new AvidProductInfo instance from the given mf.
     * @param productNameExact Exact name to create with.  Must not be {@code null}.
     * @param mf Manifest with Implementation-Version attribute.
     * @return An AvidProductInfo for the given {@code mf}.  Not {@code null}.
     */
    @NonNull AvidProductInfo create(@NonNull final String productNameExact, @NonNull final Manifest mf) {
		try {
			final Attributes mainAttrs = mf.getMainAttributes();
			final Attributes.Name version = Attributes.Name.IMPLEMENTATION_VERSION;
			if (mainAttrs.containsKey(version)) {
				final String fullVersion = mainAttrs.getValue(version);

				return createFromVersionString(productNameExact, fullVersion);

			} else {
				s_logger.warning("Cannot obtain version: manifest lacks attribute " + version + ". " + DEFAULT_VERSION_MSG);

				return createWithUnknownVersion(productNameExact);
			}

		} catch (Throwable t) {
            s_logger.log(Level.WARNING, "Cannot obtain version from manifest." + DEFAULT_VERSION_MSG, t);

			return createWithUnknownVersion(productNameExact);
		}
	}

	/**
	 * Parses the given fullVersion string and separates it into main and build versions strings.
	 * Creates a new AvidProductInfo instance from the parsed fullVersion string.
     *
     * @param productNameExact Exact name to create with.  Must not be {@code null}.
	 * @param fullVersion Full version string.  Must not be {@code null}.
	 *
	 * @return An AvidProductInfo created from the given {@code fullVersion}.  Not {@code null}.
	 */
	private @NonNull AvidProductInfo createFromVersionString(@NonNull final String productNameExact, @NonNull final String fullVersion) {
		final String main;
		final String build;

		// Splits at the last period. "1.2.3" gives version "1.2" and build "3"; "7" gives "7" with
		// no build; ".5" gives UNKNOWN_VERSION and build "5"; "1.2." gives build "". A null
		// fullVersion throws NullPointerException.
		final int lastPeriodIndex = fullVersion.lastIndexOf('.');
		if (0 > lastPeriodIndex) {
			// fullVersion has no period in it.  Treat all of it as mainVersion.
			main = fullVersion;
			build = null;

		} else {
			build = fullVersion.substring(lastPeriodIndex+1);

			if (0 < lastPeriodIndex) {
				main = fullVersion.substring(0, lastPeriodIndex);
			} else {
				main = UNKNOWN_VERSION;
			}
		}

		return new AvidProductInfo(productNameExact, main, build);
	}

	private @NonNull AvidProductInfo createWithUnknownVersion(@NonNull String productNameExact) {
		// Build is left null, so getFullVersion reports just "0".
		return new AvidProductInfo(productNameExact, UNKNOWN_VERSION);
	}
}
