package com.dratetro.workgroup.prefs;

import com.dratetro.workgroup.remoting.entry.ProductInfo;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Locale;

import net.jcip.annotations.Immutable;

/**
 * A class representing the path to a specific table in the workgroup 
 * process's preferences tree.
 */
@Immutable
public class PreferencesPath
{
    /**
     * Root of all workgroup-related entries in the preferences tree.
     */
    static final String AVID_WORKGROUPS_PATH = "avid/workgroups";
    
    /**
     * Final element of the preferences tree path, appended to the path
     * defined by the {@link PreferencesType}, {@link ProductInfo}, and profile name.
     * <p>
     * It is optional.  Leading and trailing slashes are removed; it is
     * pathified when the full path is built.
     */
    private final String m_pathTail;
    
    /**
     * Part of the preferences tree path, defining what type of information
     * this path will lead to. Determines which product and profile fields
     * are used in the path.
     * @see #getPathFromRoot()
     */
    private final PreferencesType m_type;
    
    /**
     * Info to use in determining the creation and access path of one or more
     * tables in avid/workgroups.
     */
    private final ProductInfo m_productInfo;
    
    /**
     * Table suffix for data provided for different reasons or uses.
     */
    private final String m_profile;
    
    // Construction
    //
    
    /**
     * Constructs a new instance of {@code PreferencesPath}.
     */
    private PreferencesPath(@NonNull PreferencesType type,
                            @NonNull ProductInfo productInfo, 
                            @NonNull String profile,
                            @CheckForNull String pathTail)
    {
        // No checks here; all instances come from the four-argument makePath, which validates and
        // normalizes the arguments.
        m_type = type;
        m_productInfo = productInfo;
        m_profile = profile;
        m_pathTail = pathTail;
    }
    

    /**
     * Creates a {@code PreferencesPath} according to the given element suffixes and
     * the current {@link PreferencesSetup#getProductInfo()} and 
     * {@link PreferencesSetup#getProfile()}.
     * 
     * @param element class object, given current {@link PreferencesSetup} set 
     * up for product info and profile. 
     * @param schemaName optional identifier for data based on the element itself.
     * @return prefs path for obtaining prefs node for given element and schema.
     * @throws PreferencesException if no product info is set in {@link PreferencesSetup}.
     * @see PreferencesNodeFactory for a general discussion of how this method and other factory methods 
     * typically work.
     */
    public static @NonNull PreferencesPath makePath(@NonNull Class<?> element, @CheckForNull String schemaName)
        throws PreferencesException
    {
        return makePath(element, schemaName, PreferencesType.productProfile);
    }
    
    /**
     * Creates a {@code PreferencesPath} according to the given element suffixes and
     * the current {@link PreferencesSetup#getProductInfo()} and 
     * {@link PreferencesSetup#getProfile()}.
     * 
     * @param element class object, given current {@link PreferencesSetup} set 
     * up for product info and profile. 
     * @param schemaName optional identifier for data based on the element itself.
     * @param type type of {@link PreferencesType} to use in deriving the path (which reduction of the
     * full product profie path is referred to)
     * @return prefs path for obtaining prefs node for given element and schema.
     * @throws PreferencesException if no product info is set in {@link PreferencesSetup}.
     * @see PreferencesNodeFactory for a general discussion of how this method and other factory methods 
     * typically work.
     */
    public static @NonNull PreferencesPath makePath(@NonNull Class<?> element, @CheckForNull String schemaName,
        @NonNull PreferencesType type)
        throws PreferencesException
    {
        // Missing product info is a checked PreferencesException here, unlike the
        // NullPointerException of the four-argument overload.
        ProductInfo productInfo = PreferencesSetup.getInstance().getProductInfo();
        if (null == productInfo)
        {
            throw new PreferencesException("Product info not yet set in PreferencesSetup.");
        }
        
        // The binary class name forms the tail; schemaName is trimmed and lower-cased, e.g. class
        // p.Widget with schema " V2 " gives "p.Widget.v2", later pathified to "p/widget/v2".
        String path = element.getName();
        if (null != schemaName)
            path += "." + lowercase(schemaName.trim());
        
        return makePath(path, type, productInfo, PreferencesSetup.getInstance().getProfile());
    }

    
    /**
     * Creates a {@code PreferencesPath} according to the given {@code pathTail},
     * {@code type}, and {@code productInfo}. The profile stored in the 
     * returned {@link PreferencesPath} is {@link PreferencesSetup#getProfile()}.
     * @see PreferencesNodeFactory for a general discussion of how this method and other factory methods 
     * typically work.
     */
    public static @NonNull PreferencesPath makePath(@CheckForNull String pathTail, @NonNull PreferencesType type,
        @NonNull ProductInfo productInfo)
    {
        return makePath(pathTail, type, productInfo, PreferencesSetup.getInstance().getProfile());
    }
    

    /**
     * Creates a {@code PreferencesPath} according to the given {@code pathTail},
     * {@code type}, {@code productInfo}, and {@code profile}.
     * @see PreferencesNodeFactory for a general discussion of how this method and other factory methods 
     * typically work.
     */
    public static @NonNull PreferencesPath makePath(@CheckForNull String pathTail, @NonNull PreferencesType type,
        @NonNull ProductInfo productInfo, @NonNull String profile)
    {
        if (null == type)
            throw new NullPointerException("type");
        if (null == productInfo)
            throw new NullPointerException("productInfo");
        if (null == profile)
            throw new NullPointerException("profile");

        // The trimmed profile is stored, so " x " and "x" address the same node; a blank profile
        // is rejected.
        profile = profile.trim();
        if (0 == profile.length())
            throw new IllegalArgumentException("profile+");

        // strip one leading and one trailing slash
        String rawTail = pathTail;
        // Only one slash is stripped at each end: "//a/" becomes "/a", which after pathify yields
        // a double slash in the full path that Preferences.node rejects.
        if (pathTail != null)
        {
            int startidx = 0;
            if (pathTail.startsWith("/"))
                startidx++;
            int endidx = pathTail.length();
            if (endidx > startidx && pathTail.endsWith("/"))
                endidx -= 1;
            rawTail = pathTail.substring(startidx, endidx);
        }

        return new PreferencesPath(type, productInfo, profile, rawTail);
    }

    // Accessors
    
    public @CheckForNull String getPathTail() {
        return m_pathTail;
    }

    public @NonNull PreferencesType getPreferencesType()
    {
        return m_type;
    }

    public @NonNull ProductInfo getProductInfo()
    {
        return m_productInfo;
    }

    public @NonNull String getProfile()
    {
        return m_profile;
    }

    public @NonNull String getPathFromRoot()
    {
        return getPath(m_pathTail, m_type, m_productInfo, m_profile);
    }
    
    
    // Utilities
    //
    
    /**
     * Concatenates this path with {@code childPath}.
     * 
     * @param childPath child path to append.  It may be null or empty.
     * @return new instance of the concatentated {@link PreferencesPath}.
     */
    public @NonNull PreferencesPath concat(@CheckForNull String childPath)
    {
        StringBuilder newPath = new StringBuilder();
        if (null == m_pathTail)
        {
            if (null != childPath)
                newPath.append(childPath);
        }
        else
        {
            newPath.append(m_pathTail);
            if (null != childPath)
                newPath.append("/" + childPath);
        }
        
        // The child keeps this path's profile. A leading slash from an empty tail, as in
        // "" + "/c", is stripped by makePath.
        return makePath(newPath.toString(), m_type, m_productInfo, m_profile);
    }
    
    // Implementation
    //
    

    /**
     * Returns the path for the suffix, scope, and profile indicated by the information
     * provided, starting with the root (which is not part of the returned element).
     */
    private @NonNull String getPath(@CheckForNull String pathTail, @NonNull PreferencesType type,
                                    @NonNull ProductInfo productInfo, @NonNull String profile)
    {
        String path = getPath(type, productInfo, profile);
        
        // A tail that pathifies to the empty string adds no element, so a null and an empty tail
        // address the same node.
        if (null != pathTail) {
            pathTail = pathify(pathTail);
            if (0 != pathTail.length())
                path += "/" + pathTail;
        }

        return path;
    }


    private @NonNull String getPath(@NonNull PreferencesType type, @NonNull ProductInfo productInfo,
        @NonNull String profile)
    {
        // Notice the lack of a root specifier.  That is because this method
        // tries to make the path as portable as possible across different
        // implementatins. That said, all the Preferences objects are based here.
        String path = AVID_WORKGROUPS_PATH;
        
        // Manufacturer and product levels end in "data" while the profile level ends in the
        // profile name, so a profile named "data" in any case maps to the same node as the product
        // level.
        switch (type.getValue())
        {
            case PreferencesType.MANUFACTURER:
            {
                path += "/" + makePathElement(productInfo.m_manufacturer) + "/data";
                break;
            }
            case PreferencesType.PRODUCT:
            {
                path += 
                    "/" + makePathElement(productInfo.m_manufacturer) +
                    "/" + makePathElement(productInfo.m_name) + "/data";

                break;
            }
            case PreferencesType.PRODUCT_PROFILE:
            {
                path +=
                    "/" + makePathElement(productInfo.m_manufacturer) +
                    "/" + makePathElement(productInfo.m_name) +
                    "/" + makePathElement(profile);

                break;
            }
            default:
                // Unreachable with the only three PreferencesType instances.
                assert false;
        }
        
        return path;
    }


    /**
     * Returns the {@code id} pathified and in a form that might work on all
     * platforms--e.g., as a file name element.
     */
    static @NonNull String makePathElement(@NonNull String id) {
        // A null id becomes the element "null".
        if (null == id)
            return "null";
        // '/' is replaced so an id cannot add path levels; ® and ™ become spaces, e.g. "A/B™"
        // gives "a_b ". Locale.ENGLISH keeps lower-casing independent of the default locale.
        return lowercase(id.replace('/', '_').replace('\u00AE', ' ').replace('\u2122', ' '));
    }

    /**
     * Turns dots into slashes; only if there are none, "::" separators are used instead.
     */
    static @NonNull String pathify(@NonNull String p) {
        // String.replace returns the same object when no dot occurs, so the identity check detects
        // a dot-free input: "a.b::c" becomes "a/b::c", "a::b" becomes "a/b".
        String pth = p.replace('.', '/');
        if (isSameObject(pth, p))
            pth = p.replaceAll("::", "/");
        return lowercase(pth);
    }

    private static @NonNull String lowercase(@NonNull String p) {
        return p.toLowerCase(Locale.ENGLISH);
    }

    private static boolean isSameObject(@CheckForNull Object lhs, @CheckForNull Object rhs)
    {
        return lhs == rhs;
    }
}
