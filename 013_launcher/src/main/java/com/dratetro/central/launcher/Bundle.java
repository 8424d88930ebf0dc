/*
 * Models one OSGi bundle entry for an Equinox launch: a file path plus an optional argument suffix
 * such as "@4:start". parseConfigFile turns the comma-separated osgi.bundles property of a
 * config.ini into entries, resolving relative paths against the config file's folder. The
 * one-argument constructor builds entries for other files and inspects the manifest to decide
 * whether to add "@start". toString renders an entry in the reference:file: form, and identity,
 * ordering and hashing depend on the path alone. I/O problems are printed to stdout and treated as
 * "not found" rather than thrown.
 */
package com.dratetro.central.launcher;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Bundle implements Comparable<Bundle> {
    private static final Pattern BUNDLE_REGEX = Pattern.compile("\\A(.*?)(|@\\d+|@:?start|@\\d+:start)\\z");
    private final String FILE_SEP = System.getProperty("file.separator");
    private final File m_path;
    private final String m_bundleArgs;

    /**
     * Parse a standard equinox config.ini file.<br>
     * NOTE: any error is reported to stdout.
     */
    public static List<Bundle> parseConfigFile(File configFile) {
        final List<Bundle> out = new ArrayList<Bundle>();
        // A missing config file yields an empty list, and so does a file without osgi.bundles.
        if (configFile.exists()) {
            try {
                final InputStream is = new FileInputStream(configFile);

                try {

                    final Properties config = new Properties();
                    config.load(is);

                    final String bundles = config.getProperty("osgi.bundles");

                    if (null != bundles) {
                        for (String bundle : bundles.split(",")) {
                            String bundleFilename = bundle;
                            // Stays null only when the regex fails, e.g. on an entry containing a
                            // line break; an entry with no suffix gets the empty string instead.
                            String bundleArgs = null;

                            Matcher m = BUNDLE_REGEX.matcher(bundle);
                            if (m.matches()) {
                                bundleFilename = m.group(1);
                                bundleArgs = m.group(2);
                            }

                            File bundleFile = new File(bundleFilename);
                            if (!bundleFile.isAbsolute()) {
                                // Relative names are resolved against the config file's folder,
                                // not the working directory.
                                bundleFile = new File(configFile.getParentFile(), bundleFilename);
                            }

                            try {
                                // If canonicalising fails, the uncanonical path is kept so the
                                // entry is still added.
                                bundleFile = bundleFile.getCanonicalFile();
                            } catch (IOException e) {
                                System.out.println("Cannot get canonical file for bundle. Reason: ["
                                                   + e.getMessage() + "]");
                                e.printStackTrace();
                            }

                            out.add(new Bundle(bundleFile, bundleArgs));
                        }
                    }

                } finally {
                    // A failure while closing is reported by the outer catch, yet the entries
                    // already added are still returned.
                    is.close();
                }

            } catch (IOException e) {
                System.out.println("Problem accessing config file. Reason: [" + e.getMessage() + "]");
                e.printStackTrace();
            }
        }
        return out;
    }

    public static boolean isBundle(File candidate) {
        final Manifest mf = getManifest(candidate);
        if (null == mf) {
            return false;
        }
        // Either a Bundle-SymbolicName or a Bundle-Name main attribute qualifies; a candidate
        // without a readable manifest is not a bundle.
        return isBundleManifest(mf);
    }

    private static boolean isFragment(File candidate) {
        // Only jar files are checked, so a directory bundle is never a fragment and gets "@start".
        if (!candidate.getName().endsWith(".jar")) {
            return false;
        }

        final Manifest mf = getManifest(candidate);
        if (null == mf) {
            return false;
        }

        return isFragmentManifest(mf);
    }

    private static boolean isBundleManifest(Manifest mf) {
        Attributes mainAttributes = mf.getMainAttributes();

        return null != mainAttributes.getValue("Bundle-SymbolicName")
               || null != mainAttributes.getValue("Bundle-Name");
    }

    private static boolean isFragmentManifest(Manifest mf) {
        Attributes mainAttributes = mf.getMainAttributes();

        return null != mainAttributes.getValue("Fragment-Host");
    }

    /**
     * Fragments get no arguments, all other bundles are marked to start.
     */
    public Bundle(@NonNull File path) {
        this(path, isFragment(path) ? "" : "@start");
    }

    public Bundle(@NonNull File path, @CheckForNull String bundleArgs) {
        m_path = path;
        m_bundleArgs = bundleArgs;
    }

    public File getPath() {
        return m_path;
    }

    public int getStartLevel(int defaultLevel) {
        if (null != m_bundleArgs) {
            // Reads the digits after a leading '@': "@4:start" and "@4" give 4, while "@start", ""
            // and a null suffix give defaultLevel.
            Matcher m = Pattern.compile("^@(\\d+).*$").matcher(m_bundleArgs);
            if (m.matches()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return defaultLevel;
    }

    @Override
    public String toString() {
        // Absolute paths get an extra '/' after "file:"; on Windows C:\p\a.jar with suffix
        // "@start" becomes "reference:file:/C:/p/a.jar@start".
        String out = "reference:file:" + (m_path.isAbsolute() ? "/" : "") + m_path.getPath();
        if (!"/".equals(FILE_SEP)) {
            out = out.replaceAll(Pattern.quote(FILE_SEP), "/");
        }
        // A trailing '/' is dropped so the suffix attaches directly to the name.
        if (out.endsWith("/")) {
            out = out.substring(0, out.length() - 1);
        }
        if (null != m_bundleArgs) {
            out += m_bundleArgs;
        }
        return out;
    }

    @Override
    public int compareTo(Bundle o) {
        // Ordering, equality and hash all use only the path, so two entries for one file with
        // different suffixes count as equal.
        return this.m_path.compareTo(o.m_path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final Bundle bundle = (Bundle) o;

        if (!m_path.equals(bundle.m_path))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return m_path.hashCode();
    }

    @CheckForNull
    private static Manifest getManifest(File candidate) {
        // Exploded bundle folders are read from META-INF/MANIFEST.MF and jar files through
        // JarFile, whose manifest may itself be null; anything else yields null.
        if (candidate.isDirectory()) {
            final File manifest = new File(candidate, "META-INF/MANIFEST.MF");
            if (!manifest.exists()) {
                return null;
            }

            try {
                final FileInputStream fis = new FileInputStream(manifest);
                try {
                    return new Manifest(fis);

                } finally {
                    fis.close();
                }

            } catch (IOException e) {
                System.out.println("Problem accessing manifest. Reason: [" + e.getMessage() + "]");
                e.printStackTrace();
            }

        } else if (candidate.getName().endsWith(".jar")) {
            try {
                final JarFile jar = new JarFile(candidate);

                try {
                    return jar.getManifest();

                } finally {
                    jar.close();
                }

            } catch (IOException e) {
                System.out.println("Problem accessing JAR file. Reason: [" + e.getMessage() + "]");
                e.printStackTrace();
            }
        }

        return null;
    }

}
