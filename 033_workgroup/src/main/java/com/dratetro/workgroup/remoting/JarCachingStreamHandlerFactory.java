/*
 * Supplies URL stream handlers that route jar URLs through a local cache directory and load other
 * protocols' handlers by class name. Opening a jar connection passes its URL through the
 * registered URL filters, which may replace or reject it. When the connection asks for the jar
 * file location, a path that passes digest validation is downloaded once into the cache, checked,
 * then served as a file URL. The registered jar overrides may then rewrite that URL, each pass
 * using a fresh OverrideContext to read manifests. Filters and overrides are static and shared by
 * all factory instances, while the cache directory belongs to each instance.
 */
package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.remoting.codebase.DigestFileToUrlStrategy;
import com.dratetro.workgroup.util.HostUtil;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.net.www.protocol.file.FileURLConnection;
import sun.net.www.protocol.jar.Handler;
import sun.net.www.protocol.jar.JarURLConnection;

/**
 * A URL stream handler factory that caches jars to a local cache dir.
 */
public final class JarCachingStreamHandlerFactory implements URLStreamHandlerFactory {

    private static final Logger s_logger = Logger.getLogger( JarCachingStreamHandlerFactory.class.getPackage().getName() );

    /**
     * Filters run in registration order, each receiving the previous filter's result.
     */
    public interface IOverrideURLFilter {
        /**
         * @param url URL to consider filtering
         * @return null to reject the jar, or given URL for normal behaviour
         */
        @CheckForNull
        URL filter( @NonNull URL url );
    }

    /**
     * Lets an override inspect a jar before choosing a replacement: it opens each URL at most once
     * per context, keeps the connection only if it is a jar connection, and reads the manifest on
     * demand. applyOverrides makes a new context per call, so this cache lasts one pass over the
     * overrides.
     */
    public static final class OverrideContext {

        public static final class Version implements Comparable<Version> {

            /**
             * The lazy prefix makes the first dotted run of digits the version: "build
             * 2.10.3-beta" gives [2, 10, 3], while "12" has no dot and does not match.
             */
            private static final Pattern VERSION_REGEXP = Pattern.compile( "^.*?(\\d+(?:\\.\\d+)+).*$" );
            private final int[] m_nums;

            public Version( @NonNull String v ) {

                if ( null == v ) {
                    throw new IllegalArgumentException( "Null version" );
                }

                Matcher match = VERSION_REGEXP.matcher( v );
                if ( !match.matches() ) {
                    throw new IllegalArgumentException( "Not a valid version" );
                }

                String parts[] = match.group( 1 ).split( "\\." );
                m_nums = new int[parts.length];
                for ( int i = 0; i < parts.length; ++i ) {
                    // A part too large for int throws NumberFormatException, a subclass of
                    // IllegalArgumentException, so getImplementationVersion treats it like a
                    // non-matching string.
                    m_nums[i] = Integer.parseInt( parts[i] );
                }
            }

            public boolean isLaterThan( Version v ) {
                return compareTo( v ) > 0;
            }

            public boolean isEarlierThan( Version v ) {
                return compareTo( v ) < 0;
            }

            @Override
            public int compareTo( Version v ) {
                // Compares numerically part by part, so 1.10 is later than 1.9. When one version
                // is a prefix of the other, the longer is later, e.g. 1.2.0 beats 1.2; only
                // identical arrays compare as 0, which matches equals.
                int len = Math.min( m_nums.length, v.m_nums.length );

                for ( int i = 0; i < len; ++i ) {
                    if ( m_nums[i] < v.m_nums[i] ) {
                        return -1;
                    }
                    if ( m_nums[i] > v.m_nums[i] ) {
                        return 1;
                    }
                }

                if ( m_nums.length > len ) {
                    return 1;
                }
                if ( v.m_nums.length > len ) {
                    return -1;
                }

                return 0;
            }

            /**
             * Built from the array contents, so versions equal under equals hash alike.
             */
            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + Arrays.hashCode( m_nums );
                return result;
            }

            @Override
            public boolean equals( Object obj ) {
                if ( this == obj ) {
                    return true;
                }
                if ( obj == null ) {
                    return false;
                }
                if ( getClass() != obj.getClass() ) {
                    return false;
                }
                Version other = (Version) obj;
                if ( !Arrays.equals( m_nums, other.m_nums ) ) {
                    return false;
                }
                return true;
            }

        }

        private static final class Cache {

            /**
             * The manifest stays null until read; after a failed read it is null again and the
             * next getManifest retries.
             */
            private Manifest m_manifest = null;
            private final JarURLConnection m_conn;

            private Cache( JarURLConnection conn ) {
                m_conn = conn;
            }
        }

        private final Map<String, Cache> m_cache = new HashMap<String, Cache>();

        @CheckForNull
        public Version getImplementationVersion( @NonNull URL url ) {
            Manifest m = getManifest( url );
            if ( null != m ) {
                String version = m.getMainAttributes().getValue( Attributes.Name.IMPLEMENTATION_VERSION );
                if ( null != version ) {
                    try {
                        return new Version( version );
                    } catch ( IllegalArgumentException e ) {
                        return null;
                    }
                }
            }
            return null;
        }

        @CheckForNull
        public Manifest getManifest( @NonNull URL url ) {
            Cache cache = getCache( url );
            if ( cache == null ) {
                return null;
            }

            // An IOException leaves the manifest null, so a jar with no readable manifest is asked
            // again on every call.
            if ( null == cache.m_manifest ) {
                try {
                    cache.m_manifest = cache.m_conn.getManifest();
                } catch ( IOException e ) {
                    // swallow exception as it means there is no manifest available
                }
            }

            return cache.m_manifest;
        }

        @CheckForNull
        private Cache getCache( @NonNull URL url ) {
            // Keyed by the URL's string form. Non-jar connections are not stored and give null; an
            // IOException also gives null and is retried on the next lookup.
            Cache c = m_cache.get( url.toString() );

            if ( c == null ) {
                try {
                    URLConnection conn = url.openConnection();
                    if ( conn instanceof JarURLConnection ) {
                        c = new Cache( (JarURLConnection) conn );
                        m_cache.put( url.toString(), c );
                    }
                } catch ( IOException e ) {
                    // swallow exception
                }
            }

            return c;
        }
    }

    public interface IOverrideJarFilter {

        /**
         * This callback permits external influence over the resultant Jar URL
         * @param jarUrl the jar to be fetched from the network
         * @param context information about the jar being loaded
         * @return the overridden jar URL, or null if the jarUrl is what it should be
         */
        @CheckForNull
        URL override( @NonNull URL jarUrl, @NonNull OverrideContext context );
    }

  
    /**
     * Iteration over these lists works on a snapshot, so registering a filter during a pass does
     * not change that pass.
     */
    private static final List<IOverrideJarFilter> s_jarOverrides = new CopyOnWriteArrayList<IOverrideJarFilter>();
    private static final List<IOverrideURLFilter> s_urlOverrides = new CopyOnWriteArrayList<IOverrideURLFilter>();
    /**
     * This is to protect the cache from multiple threads creating a file at the same time by synchronising on the intended File.
     * The idea is multiple JARs could be downloading simultaneously but otherwise the cache does not need synchronising.
     */
    private static final Map<File, Object> s_locks = new HashMap<File, Object>();

    /**
     * Directory that holds cached jars, one flat file per jar path; it is created on demand by
     * getJarCacheFile.
     */
    private final File m_cacheDir;

    public JarCachingStreamHandlerFactory( @NonNull File cacheDir ) {
        m_cacheDir = cacheDir;
    }

    public static void addOverride( @NonNull IOverrideJarFilter override ) {
        s_jarOverrides.add( override );
    }

    public static void addURLFilter( @NonNull IOverrideURLFilter filter ) {
        s_urlOverrides.add( filter );
    }

    @Override
    public URLStreamHandler createURLStreamHandler( final String protocol ) {
        // Only the jar protocol gets the caching handler; each call makes a new handler bound to
        // this factory's cache directory.
        if ( "jar".equals( protocol ) ) {
            return new AvidJarURLStreamHandler();
        }

        /*
         * From the handler name construct the handler class
         */
        return AccessController.doPrivileged( new PrivilegedAction<URLStreamHandler>() {
            @Override
            public URLStreamHandler run() {
                Class<?> c;
                String className = "sun.net.www.protocol." + protocol + ".Handler";
                try {
                    c = Class.forName( className );
                    return (URLStreamHandler) c.newInstance();
                } catch ( ClassNotFoundException e ) {
                    return null;
                } catch ( InstantiationException | IllegalAccessException e ) {
                    throw new InternalError( "could not load " + protocol + "system protocol handler: " + e );
                }

            }
        } );
    }

    private final class AvidJarURLStreamHandler extends Handler {
        @Override
        protected URLConnection openConnection( URL url ) throws IOException {
            s_logger.finest( "NEW JAR URL CONNECTION FOR " + url );

            // apply filters. a rejection causes a FileNotFoundException

            URL working = url;
            // A null result throws FileNotFoundException, which is not a RuntimeException, so it
            // escapes the catch and fails the connection. A RuntimeException from a filter is
            // logged and leaves working at the last accepted URL.
            for ( IOverrideURLFilter filter : s_urlOverrides ) {
                try {
                    working = filter.filter( working );
                    if ( null == working ) {
                        throw new FileNotFoundException( "rejected jar, " + url );
                    }
                } catch ( RuntimeException e ) {
                    s_logger.log( Level.FINE, "Unexpected exception processing URL filters, ignoring", e );
                }

            }

            return new CachingJarURLConnection( working, this );
        }
    }

    private final class CachingJarURLConnection extends JarURLConnection {

        /**
         * Permission of the remote jar, set by getCachedUrl on a cache hit or after a download; it
         * stays null when caching was skipped or failed.
         */
        private Permission m_origPermission = null;

        public CachingJarURLConnection( @NonNull URL url, @NonNull Handler handler ) throws MalformedURLException, IOException {
            super( url, handler );
        }

        @Override
        public URL getJarFileURL() {
            // The cache lookup runs first and the overrides see its result; both run again on
            // every call to this method.
            URL rval = applyOverrides( transformUrl( super.getJarFileURL() ) );
            s_logger.finest( "JAR URL = " + rval );
            return rval;
        }

        @NonNull
        private URL applyOverrides( @NonNull URL jarUrl ) {
            // Overrides chain in registration order: a non-null result becomes the input of the
            // next one, and null keeps the current URL. A RuntimeException is logged at FINE and
            // skips only that override.
            URL previous = jarUrl;
            OverrideContext context = new OverrideContext();

            for ( IOverrideJarFilter ov : s_jarOverrides ) {
                try {
                    URL newUrl = ov.override( previous, context );
                    if ( null != newUrl ) {
                        s_logger.log( Level.FINE, "Override " + previous + " with " + newUrl );
                        previous = newUrl;
                    }
                } catch ( RuntimeException e ) {
                    s_logger.log( Level.FINE, "Unexpected exception processing jar URL overrides, ignoring", e );
                }

            }
            return previous;
        }

        @Override
        public Permission getPermission() throws IOException {
            // Once caching recorded the remote jar's permission, a cached jar reports that rather
            // than the local file's permission; otherwise the normal computation applies.
            if ( null == m_origPermission ) {
                return super.getPermission();
            }
            return m_origPermission;
        }

        // TODO consider if caching should be handled at a different layer, within the loader itself?

        /**
         * If the jar path passes digest validation, the jar is taken from the local cache, downloading it into
         * the cache first if it is not there yet, and a URL to the cached file is returned.
         * If caching fails, the failure is logged and the non-cached URL is returned.
         * 
         * @param jarUrl the jar URL to resolve
         * @return the cached jar URL, or the given URL
         */
        @NonNull
        private URL transformUrl( @NonNull final URL jarUrl ) {
            URL working = null;

            // Only paths accepted by the digest strategy are cached. Other paths, and any lookup
            // that returns null, fall back to the URL as given. doPrivileged runs the file and
            // network access under this class's own permissions rather than the caller's.
            if ( DigestFileToUrlStrategy.validate( jarUrl.getPath() ) ) {
                working = AccessController.doPrivileged( new PrivilegedAction<URL>() {
                    @Override
                    public URL run() {
                        try {
                            return getCachedUrl( jarUrl );
                        } catch ( MalformedURLException e ) {
                            return null;
                        }
                    }
                } );
            }
            if ( null == working ) {
                working = jarUrl;
            }
            s_logger.finest( "RESOLVE TO " + working );
            return working;
        }

        @CheckForNull
        private URL getCachedUrl( @NonNull URL jarUrl ) throws MalformedURLException {
            URL result = null;
            String name = jarUrl.getPath();

            // Null when the cache directory cannot be made, which leaves result null and sends the
            // caller to the remote URL.
            File jarFile = getJarCacheFile( name );
            if ( null != jarFile ) {
                // this protects us from multiple downloads
                synchronized( getJarFileLock( jarFile ) ) {

                    if ( jarFile.exists() ) {
                        try {
                            // On a hit the remote URL is still opened, but only to obtain its
                            // permission.
                            m_origPermission = new URL( jarUrl.toString() ).openConnection().getPermission();
                            result = jarFile.toURL();
                            s_logger.finer( "Cache hit: " + jarUrl );
                        } catch ( IOException e ) {
                            s_logger.log( Level.WARNING, "Failed to set up cache hit: " + jarUrl, e );
                        }

                    } else {
                        try {
                            s_logger.finer( "Cache miss: " + jarUrl );
                            m_origPermission = cacheJar( jarUrl, jarFile );
                            result = jarFile.toURL();
                            s_logger.info( "Cache miss now cached " + jarUrl );

                        } catch ( Throwable e ) {
                            // Any failure, digest problems included, is logged and leaves result
                            // null, so the caller falls back to the remote URL.
                            s_logger.log( Level.WARNING, "Failed to cache URL: " + jarUrl, e );
                        }
                    }
                }

                if ( null != result ) {
                    // file handler whose connections report the original jar's permission
                    final Permission perm = m_origPermission;
                    sun.net.www.protocol.file.Handler fh = new sun.net.www.protocol.file.Handler() {
                        @Override
                        protected URLConnection createFileURLConnection( URL url, File file ) {
                            return new FileURLConnection( url, file ) {
                                @Override
                                public Permission getPermission() throws IOException {
                                    return ( null == perm ) ? super.getPermission() : perm;
                                }
                            };
                        }
                    };
                    // Parsing the file URL string again with fh as the explicit handler makes
                    // every connection from the returned URL use the permission-reporting handler;
                    // a null perm falls back to the file's own permission.
                    result = new URL( null, result.toString(), fh );
                }

            }

            return result;
        }

        @NonNull
        private Object getJarFileLock( @NonNull File jarFile ) {
            synchronized( s_locks ) {
                Object lock = s_locks.get( jarFile );
                if ( null == lock ) {
                    lock = new Object();
                    s_locks.put( jarFile, lock );
                }
                return lock;
            }
        }

        @CheckForNull
        private File getJarCacheFile( @NonNull String name ) {
            // Example: path "/a/lib_x.jar" drops its leading slash, doubles underscores to
            // "a/lib__x.jar", then maps the slash to get "a_lib__x.jar". Doubling underscores
            // first keeps "/a_b" ("a__b") and "/a/b" ("a_b") apart.
            if ( !HostUtil.ensureDirExists( m_cacheDir ) ) {
                return null;
            }

            // TODO replace with a UUID-rewriter strategy?
            // drop initial slash
            // escape _ -> __
            // escape anything not alphanum/dash/dot -> _

            name = name.substring( 1 ).replaceAll( "_", "__" ).replaceAll( "[^\\w\\-\\.]", "_" );
            return new File( m_cacheDir, name );
        }

        @NonNull
        private Permission cacheJar( @NonNull URL jarUrl, @NonNull File jarFile ) throws IOException, DigestFileToUrlStrategy.DigestValidationException {
            // The whole jar is read into memory before the cache file is opened, so an exception
            // from the digest check leaves no cache file behind. 80000 is only the starting buffer
            // size; the buffer grows as needed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream( 80000 );

            URL url = new URL( jarUrl.toString() );
            URLConnection conn = url.openConnection();
            InputStream remoteIs = conn.getInputStream();
            try {
                InputStream is = new BufferedInputStream( remoteIs );
                try {
                    byte[] buf = new byte[4096];
                    // Reads until the stream reports end of data with -1; only the bytes actually
                    // read are kept.
                    while ( true ) {
                        int n = is.read( buf );
                        if ( n < 0 ) {
                            break;
                        }
                        if ( n > 0 ) {
                            baos.write( buf, 0, n );
                        }
                    }
                } finally {
                    is.close();
                }
            } finally {
                remoteIs.close();
            }

            DigestFileToUrlStrategy.validate( jarUrl.getPath(), baos.toByteArray() );

            // write out the jar file, deleting it again on failure
            boolean err = true;
            // err stays true unless every write and close completes, so a partly written file is
            // deleted and a later request downloads again instead of hitting a broken entry.
            try {
                FileOutputStream fos = new FileOutputStream( jarFile );
                try {
                    BufferedOutputStream bos = new BufferedOutputStream( fos );
                    try {
                        bos.write( baos.toByteArray() );
                    } finally {
                        bos.close();
                    }
                } finally {
                    fos.close();
                }
                err = false;

            } finally {
                if ( err ) {
                    if ( !jarFile.delete() ) {
                        s_logger.fine( "Failed to delete jar file after failure to cache, probably harmless " + jarFile );
                    }
                }
            }
            // The download connection's permission becomes m_origPermission in getCachedUrl.
            return conn.getPermission();
        }
    }

}
