package com.dratetro.workgroup.remoting.entry;

import java.util.prefs.Preferences;

import net.jini.entry.AbstractEntry;

/**
 * Product info to be advertised as part of a Services discovery entry set.
 */
public class ProductInfo extends AbstractEntry {
    private static final String PREF_CHILD_NODE_NAME = "product_info";

    private static final String PREF_KEY_MFG = "manufacturer";
    private static final String PREF_KEY_PRODUCT = "product";
    private static final String PREF_KEY_VERSION = "version";

    private static final long serialVersionUID = 0;

    /** User friendly name of the product, in no particular format. */
    public String m_name;

    /** Manufacturer name of the product.  Can be {@code null}, though usually it is not */
    public String m_manufacturer;

    /**
     * Release version of the product.
     * <p>
     * This field is just the "<version>" part of the full "<version>.<build>" version attribute.
     */
    public String m_version;

    /**
     * Build version, if any.
     * <p>
     * This field is just the "<build>" part of the full version attribute.
     */
    public String m_build;

    /**
     * Constructs an {@code ProductInfo} with null values.
     * Jini says the fields of an entry can be null for wildcarding purposes.
     */
    public ProductInfo() {
        super();

        // With all fields null, the entry works as a template that matches any product info.
        m_manufacturer = null;
        m_name = null;
        m_version = null;
        m_build = null;
    }

    /**
     * Constructs an {@code ProductInfo} with builds value as {@code null}.
     * @param product Product name.
     * @param manufacturer Manufacturer name.
     * @param versionMain Release version.  Can be {@code null}.
     */
    public ProductInfo(String product, String manufacturer, String versionMain) {
        super();

        m_name = product;
        m_manufacturer = manufacturer;
        m_version = versionMain;
        m_build = null;
    }

    /**
     * Value constructor.
     * @param product Product name.
     * @param manufacturer Manufacturer name.
     * @param versionMain Release version.  Can be {@code null}.
     * @param versionBuild Build number.  Can be {@code null}.
     */
    public ProductInfo(String product, String manufacturer, String versionMain, String versionBuild) {
        super();

        m_name = product;
        m_manufacturer = manufacturer;
        m_version = versionMain;
        m_build = versionBuild;
    }

    /** 
     * @param prefs preferences to read from.
     * @return A ProductInfo from the given prefs.
     * @deprecated Reading/writing a product info is not used anymore.
     * 
     * @see #write(Preferences)
     */
    public static @Deprecated ProductInfo read(Preferences prefs) {
        ProductInfo productInfo = null;

        try {
            Preferences prodPref = prefs.node(PREF_CHILD_NODE_NAME);
            String mfg = prodPref.get(PREF_KEY_MFG, null);
            String prod = prodPref.get(PREF_KEY_PRODUCT, null);
            String ver = prodPref.get(PREF_KEY_VERSION, null);

            // A missing manufacturer key leaves mfg null, which yields a plain ProductInfo
            // with a null manufacturer. The stored version is passed whole; no build is read.
            if (null != mfg && mfg.equals(AvidProductInfo.MANUFACTURER)) {
                productInfo = new AvidProductInfo(prod, ver);
            } else {
                productInfo = new ProductInfo(prod, mfg, ver);
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not read product info.", e);
        }

        return productInfo;
    }

    /**
     * Writes this product information into the given prefs.
     * 
     * @param prefs preferences to write to.
     * @deprecated Reading/writing a product info is not used anymore.
     * 
     * @see #read(Preferences)
     */
    public @Deprecated void write(Preferences prefs) {
        try {
            Preferences prodPref = prefs.node(PREF_CHILD_NODE_NAME);

            // Only non-null fields are stored, and m_build is never written, so read gets back the
            // version without its build.
            if (null != m_manufacturer) prodPref.put(PREF_KEY_MFG, m_manufacturer);
            if (null != m_name) prodPref.put(PREF_KEY_PRODUCT, m_name);
            if (null != m_version) prodPref.put(PREF_KEY_VERSION, m_version);

        } catch (Exception e) {
            throw new RuntimeException("Could not write product info.", e);
        }
    }

    /**
     * @return Full version string, including version & build (if present).  May be {@code null}.
     *
     */
    public String getFullVersion() {
        return getFullVersion(m_version, m_build);
    }

    /**
     * Returns the full version of the application, composed of the version and of the build numbers
     * if given.
     *
     * @param version String that is the version of the application.
     * @param build String that is the build number of the application.
     *
     * @return String containing the full version of the application.
     */
    static String getFullVersion(final String version, final String build) {
        final String fullVersion;

        // Both null gives null; otherwise a missing part becomes empty. ("1.2","3") gives "1.2.3",
        // ("1.2",null) gives "1.2", and (null,"3") gives ".3". Joining with "." undoes the split
        // in AvidProductInfoFactory, so "1.2.3" round-trips.
        if (null == version && null == build) {
            fullVersion = null;
        } else {
            fullVersion = new StringBuilder().append((null != version) ? version : "").append((null != build) ? ("." + build) : "").toString();
        }

        return fullVersion;
    }
}
