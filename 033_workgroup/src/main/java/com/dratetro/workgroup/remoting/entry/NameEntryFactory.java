package com.dratetro.workgroup.remoting.entry;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import net.jini.lookup.entry.Name;

final public class NameEntryFactory {
    private static ProductInfo s_productInfo = null;

    private NameEntryFactory() {}

    /**
     * Creates a Name Entry.  If product info has been set, its product name will be used as the "Name",
     * with the argument serviceName appended after " - ".
     *
     * @param serviceName Full name of the service.  May be {@code null}.
     *
     * @return A {@code net.jini.lookup.entry.Name} Entry.  <em>Not</em> {@code null}.
     *
     * @see #setProductInfo(ProductInfo)
     */
    public static Name getName(@CheckForNull String serviceName) {
        String name = serviceName;
        
        // Read once through the synchronized getter, so the check and the use below see the same
        // value even if setProductInfo runs concurrently.
        ProductInfo productInfo = getProductInfo();
        
        if (productInfo != null) {
            // Product name "P" with service "S" gives "P - S", and a null service gives "P" alone.
            // Without product info, serviceName is used as is, even if null.
            name = productInfo.m_name;
            
            if (serviceName != null) {
                name += " - " + serviceName;
            }
        }
        
        return new AvidName(name);
    }

    /**
     * @param productInfo Product info to use when creating names.  May be {@code null}.
     */
    public static synchronized void setProductInfo(ProductInfo productInfo) {
        s_productInfo = productInfo;
    }

    /**
     * @return Product info.
     * 
     * @see #setProductInfo(ProductInfo)
     */
    private static synchronized ProductInfo getProductInfo() {
        return s_productInfo;
    }
}
