package com.dratetro.workgroup.health.alerter;

/**
 * Container class for simple information about the host name, product name, and 
 * product version.  Also contains the SVC ID.
 */
public class HealthSourceInfo {

    // Member Variables
    private String m_hostName = "Unknown";
    /**
     * Every field starts as "Unknown" and keeps it unless set. Setting null replaces the default
     * with null.
     */
    private String m_productName = "Unknown";
    private String m_productVersion = "Unknown";
    private String m_svcID = "Unknown";
    
    // Set Methods
    public HealthSourceInfo setHostName( String hostName ) {
        // Setters return this so calls can be chained.
        m_hostName = hostName;
        return this;
    }
    
    public HealthSourceInfo setProductName( String productName ) {
        m_productName = productName;
        return this;        
    }
    
    public HealthSourceInfo setProductVersion( String productVersion ) {
        m_productVersion = productVersion;
        return this;
    }
        
    public HealthSourceInfo setSvcID( String svcID ) {
        m_svcID = svcID;
        return this;
    }
    
    // Get Methods
    public String getHostName() {
        return m_hostName;
    }
    
    public String getProductName() {
        return m_productName;
    }
    
    public String getProductVersion() {
        return m_productVersion;
    }
    
    public String getSvcID() {
        return m_svcID;
    }
}
