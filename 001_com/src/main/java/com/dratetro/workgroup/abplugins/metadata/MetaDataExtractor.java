/*
 * Wraps a native library whose methods take file names, mob ids and output directories. Almost
 * every operation is native; the Java side adds only resolution sorting and error-code text. The
 * static block loads the library "getMetaData" and then hands the class logger to native code.
 * Native methods are therefore usable only after class initialization succeeds.
 */
package com.dratetro.workgroup.abplugins.metadata;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

public class MetaDataExtractor implements MetaDataExtractorInterface {

    private static final Logger LOG = Logger.getLogger(MetaDataExtractor.class.getName());

    public static final int METATYPEOMF = 10002;
    public static final int METATYPEAAF = 10001;

    /**
     * Indexed by error code, in the same order as the constants in MetaDataExtractorInterface:
     * index 0 is NoError through index 5, GHError.
     */
    @NonNls
	private static String[] errMsg = {
                                       "No Error",
                                       "Input file error",
                                       "Mobid not found",
                                       "Output file error",
                                       "Incorrect funtion input",
                                       "GenericHelper exception"
	};

    @NonNls private static final String LIBRARY_NAME = "getMetaData";

    static {
        // A missing library is logged at SEVERE and rethrown, so class initialization fails and
        // every later use of the class fails as well.
        try {
            System.loadLibrary(LIBRARY_NAME);
        }   catch ( UnsatisfiedLinkError ule ) {
            LOG.severe(ule.getMessage());
            throw ule;
        }

        // Runs only after the library has loaded, since initNativeLog is itself a native method.
        initNativeLog(LOG);
    }

    /**
     * @return an unmodifiable list of MetaDataExtractor.GHResolution objects, sorted by rank.
     */
    public static List<GHResolution> getResolutions() {
        // Arrays.sort uses GHResolution.compareTo, so order is by rank alone. The object sort is
        // stable, so equal ranks keep the order the native call returned. The unmodifiable list
        // wraps the sorted array without copying it.
        GHResolution[] result = getGlobalResolutionsEx();
        Arrays.sort(result);
        List<GHResolution> resolutions = Collections.unmodifiableList(Arrays.asList(result));
        // The guard avoids building one message per resolution when FINE logging is off.
        if (LOG.isLoggable(Level.FINE)) {
            for (GHResolution r : resolutions) {
                LOG.log(Level.FINE, "Added resolution " + r);
            }
        }
        return resolutions;
    }

    /**
     * Delegates to the private native getXMLICS with the same arguments.
     */
    public String getXML(String name, String outdir) {
        return getXMLICS(name, outdir);
    }

    private native String getXMLICS(String name, String outdir);

    public native String getXMLAndSplitAMA(String name, String outdir, String ama) throws java.io.IOException;

    public native String echo2(String text);

    @Deprecated
	public native int editMobsAttributes(String name, String[] mobids, String[] fields, String[] new_values, String outdir);

	public native int cloneMobs(String name, String[] mobids, String outdir);
	
	public native int dupMob(String name, String mobid, String outname, String outmobid, String outdir);
	
	public native int editFrameLocators(String name, String[] frameLocators, String outdir);
	
	public native int editMobsMetadata(String name, String mobids, String[] fields, String[] new_values, String[] annotations, String[] postions, String outdir);
	public native int editMobsMetadataEx(String name, String mobids, String[] fields, String[] new_values,
                                         String[] annotations, String[] postions, String[] userdatas,
                                         String outdir);

	public native void createSubClip(String name, String subClipMobId, String cutClipMobId, long start, long duration, String[] infoStringsOut) throws java.io.IOException;

    native static GHResolution[] getGlobalResolutionsEx();
    private native static void initNativeLog(Logger LOG);

    /**
     * Example: 2 returns "Mobid not found", while 6 falls outside 0..5 and returns "unknown error
     * (6)".
     */
    public String getErrorString(int code) {
        if ( code >= 0 && code < errMsg.length ) {
            return errMsg[code];
        } else {
            return "unknown error (" + code + ")";
        }
    }

    public static final Object LOCK = new Object();

    /**
     * Instances come from getGlobalResolutionsEx or the package-private constructor. compareTo
     * looks only at rank, so two resolutions with different names but the same rank compare as 0.
     */
    public static final class GHResolution implements Comparable<GHResolution> {

        private final String name;
        private final int vcid;
        private final int rank;
        private final float aspectRatio;

        /**
         * @return the name of this resolution.
         */
        public String getName() {
            return this.name;
        }

        /**
         * @return the VCID that MetaDataExtractor associates with this resolution.
         */
        public int getVCID() {
            return this.vcid;
        }

        /**
         * @return the rank of this resolution, used to order resolutions.
         */
        public int getRank() {
            return this.rank;
        }

        /**
         * @return the aspect ratio of this resolution.
         */
        public float getAspectRatio() {
            return this.aspectRatio;
        }

        /**
         * Rejects a null name; the other fields are taken as given, with no range checks.
         */
        GHResolution(@NonNls String name, int vcid, int rank, float aspectRatio) {
            if ( name == null ) {
                throw new NullPointerException("name");
            }
            this.name = name;
            this.vcid = vcid;
            this.rank = rank;
            this.aspectRatio = aspectRatio;
        }

        public int compareTo(GHResolution o) {
            if ( this.rank < o.getRank() )
                return -1;
            if ( this.rank > o.getRank() )
                return 1;
            return 0;
        }

        @Override public String toString()
        {
            return new ToStringHelper(this).appendProperties(this).toString();
        }
    }

}
