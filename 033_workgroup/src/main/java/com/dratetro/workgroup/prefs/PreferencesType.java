package com.dratetro.workgroup.prefs;

/*
 * Actually only a semi-scope since the current product and profile values
 * are always used in concert with this value.
 * <p>
 * Closed type-safe-enum pattern based on private constructor and selected values.
 *  
 */
public class PreferencesType
{
    private final int m_value;
    
    /**
     * Private, so the three constants below are the only instances and can be compared by
     * identity.
     */
    private PreferencesType(int value)
    {
        m_value = value;
    }
    
    public int getValue()
    {
        return m_value;
    }
    
    /**
     * Manufacturer-wide data.
     */
    public static final int MANUFACTURER = 1;
    
    /**
     * Product-wide data.
     */
    public static final int PRODUCT = 2;

    /**
     * Data of a product profile.
     */
    public static final int PRODUCT_PROFILE = 4;

    /**
     * Values 1, 2 and 4 are what PreferencesPath dispatches on to pick the path shape.
     */
    public static final PreferencesType manufacturer = new PreferencesType(MANUFACTURER);
    public static final PreferencesType product = new PreferencesType(PRODUCT);
    public static final PreferencesType productProfile = new PreferencesType(PRODUCT_PROFILE);
}
