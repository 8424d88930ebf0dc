package com.dratetro.workgroup.remoting.entry;

/**
 * Product info whose manufacturer is always {@link #MANUFACTURER}.
 */
public class AvidProductInfo extends ProductInfo {
    private static final long serialVersionUID = 0;

    /**
     * Package-private so that ProductInfo.read can compare a stored manufacturer against it and
     * choose this subclass.
     */
    static final String MANUFACTURER = "avid technology incorporated";

    /**
     * Constructs an {@code AvidProductInfo} with null values.
     * 
     * Jini says the fields of an entry can be null for wildcarding purposes.
     */
    public AvidProductInfo() {
        super();
    }

    /**
     * Constructs an AvidProductInfo for a product of {@link #MANUFACTURER}.  Sets the full version string.
     * @param product Product name.
     * @param formalFileVersion Full version string, without a trailing build number.
     */
    public AvidProductInfo(String product, String formalFileVersion) {
        // Build stays null here, so the whole string goes into m_version unsplit. For example,
        // "1.2.3" is not divided into version and build.
        super(product, MANUFACTURER, formalFileVersion);
    }

    /**
     * Constructs an AvidProductInfo for a product of {@link #MANUFACTURER}.
     * @param product Product name.
     * @param formalVersion Version string.
     * @param build Build number, without a leading '.'.  Can be {@code null}.
     */
    public AvidProductInfo(String product, String formalVersion, String build) {
        super(product, MANUFACTURER, formalVersion, build);
    }

}
