package com.dratetro.workgroup.ui.components.discoverytree;

import com.dratetro.workgroup.remoting.entry.AvidProductInfo;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

/**
 * This abstract node class provides a base class for all of the out service types,
 * capabilities, processes.  Each provides a tool tip renderer which pull of of the information
 * from its attributes. (i.e.  the 'SimpleProductType', etc.)
 */
public abstract class WorkgroupNode {

	/**
	 * This class gathers and contains information about a discovered service 
	 * which is important from a Configuration Manager relationship standpoint
	 */
	public static final class ServiceDetails {

		/**
		 * Null when the service carries no AvidProductInfo entry or the node has no service.
		 */
		private final String m_version;
		/**
		 * Null when the service carries no SimpleProductType entry or the node has no service.
		 */
		private final String m_description;
		
		/**
		 * 
		 * @param version version of the CM that is running the service
		 * @param description the friendly name of the service
		 */
		private ServiceDetails(String version, String description) {
			m_version =  version;
			m_description = description;
		}

		public String getVersion() {
			return m_version;
		}

		public String getDescription() {
			return m_description;
		}

	}

	/** optional <code>m_service</code>, if associated with this instance */
	protected ServiceItem m_service;

	/** actual string to display representing the items name */
    private String m_strDisplayString;

    /** each entry in the work group tress has associated with it user related indicator data */
    private DefaultIndicatorData m_defaultIndicatorData = new DefaultIndicatorData();

    /** string representation of the tool tip shown on hover for the node */
    protected String m_strToolTip;

    /**
     * Constructor.
     * @param service optional <code>ServiceItem</code>; occasionally a node in the tree does not represent
     * a service and as such has no service item
     * @param strDisplayString string to display in the Tree representing the node
     */
    public WorkgroupNode(@CheckForNull ServiceItem service, String strDisplayString) {
        m_service = service;
        m_strDisplayString = strDisplayString;
    }

    /**
     * Returns the be service ID associated with this tree node or <null/>; the service id
     * is a string generated and used  on and between protocols to identify a unique service
     * instance.  It is the least common denominator across all protocols.
     * @return optional service Id string
     */
    @CheckForNull
    public String getServiceID() {
    	if (null == m_service) { 
    		return null;
    	} else {
    		// m_service is non-null here, so the node's ID is the Jini ServiceID in its string
    		// form.
    		return m_service.serviceID.toString();
    	}
    }

	/**
	 * Returns the optional <code>ServiceItem</code> associated with the node;
	 * when non-null the tree node represents a specific services
	 * @return optional <code>ServiceItem</code>
	 */
	@CheckForNull
    public ServiceItem getServiceItem() {
    	return m_service;
    }

    /**
     * Returns indicator information for this tree node
     * @return
     */
    public DefaultIndicatorData getIndicatorData() {
        return m_defaultIndicatorData;
    }

    /**
     * Associates indicator information for this tree node
     * @param defaultIndicatorData
     */
    public void setIndicatorData(DefaultIndicatorData defaultIndicatorData) {
        m_defaultIndicatorData = defaultIndicatorData;
    }

    /**
     * @return the string used to display the node within the tree
     */
    @Override
	public String toString() {
    	return m_strDisplayString;
    }

    /**
     * Returns the string rendered as this nodes tool tip, which is dynamically generated based
     * on the <code>ServiceItem</code>, if present, associated with the node.
     * @return tool tip string for this node
     */
    public String getToolTipString() {
    	// The tool tip is built on first request and then cached. The base build leaves it null,
    	// so base nodes rebuild it on every call and return null.
    	if (null == m_strToolTip) {
    		buildToolTipString();
    	}
    	
    	return m_strToolTip;
    }

    /** 
     * This is the method called to dynamically build the tool tip string; derived classes
     * override it, the default leaves no tool tip
     */
    protected void buildToolTipString() {
        m_strToolTip = null;
    }
    
    /**
     * Returns a string which can be safely used within html; the characters
     * '&', '<' and '>' have been individually encoded.
     * @param strSource source string
     * @return encoded string
     */
    protected String getHtmlSafeString(String strSource) {
    	// '&' must be encoded first; otherwise the '&' in "&lt;" would be encoded again into
    	// "&amp;lt;". For example "a<b&c" becomes "a&lt;b&amp;c". A null source throws
    	// NullPointerException.
    	String s = strSource.replaceAll("&", "&amp;");
    	s = s.replaceAll("<", "&lt;");
    	s = s.replaceAll(">", "&gt;");
    	return s;
    }

    /**
     * Returns an instance of <code>ServiceDetails</code> containing details about
     * this node's associated <code>ServiceItem</code> (<code>m_service</code>).
     * @return <code>ServiceDetails</code> instance; its values are null when <code>m_service</code>
     * is null, as in the case of this <code>WorkgroupNode</code>
     * referencing a capability or processor (which are fixed name tree items).
     */
    protected ServiceDetails getServiceDetails() {
        String versionString = null;
        String descriptionString = null;
    
        if (null != m_service) {
        	// If several entries of the same type are present, the last one in attributeSets wins.
        	// Entries of any other type are ignored.
        	for (Entry e : m_service.attributeSets) {
        		if (e instanceof SimpleProductType) {
        			descriptionString = ((SimpleProductType)e).getShortDescription();
        		} else if (e instanceof AvidProductInfo) {
        			versionString = ((AvidProductInfo)e).getFullVersion();
        		}
        	}
        }
        
        // Never returns null. Either field is null when there is no service or no matching
        // attribute entry.
        return new ServiceDetails(versionString, descriptionString);
    
    }
}
