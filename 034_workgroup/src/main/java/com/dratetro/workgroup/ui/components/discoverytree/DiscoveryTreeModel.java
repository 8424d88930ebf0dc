/*
 * Abstract Swing tree model base for discovery trees. It keeps the IWorkgroupDiscovery source and
 * names the root after the first configured group. It gives subclasses helpers that read host
 * name, display name and Location from a ServiceItem's attribute entries. insertSorted keeps
 * siblings in case-insensitive alphabetical order of their text, and handleRefresh empties the
 * root through model calls so that listeners are notified.
 */
package com.dratetro.workgroup.ui.components.discoverytree;

import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.ui.components.discoverytree.resources.DiscoveryTreeResources;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Location;
import net.jini.lookup.entry.Name;

@SuppressWarnings("nls")
public abstract class DiscoveryTreeModel extends DefaultTreeModel
{   
    private static final long serialVersionUID = 1L;
    
    private static Logger s_logger = Logger.getLogger( DiscoveryTreeModel.class.getPackage().getName() );
    
    private IWorkgroupDiscovery m_workgroupDiscovery = null;
        
    /**
     * This constructor keeps an empty-string root and does not look up the workgroup name.
     */
    public DiscoveryTreeModel( IWorkgroupDiscovery discovery )
    {
        super( new DefaultMutableTreeNode( "" ) );
        m_workgroupDiscovery = discovery;
    }

    /**
     * The root must be a DefaultMutableTreeNode, because its user object is replaced with the
     * workgroup name; an empty name keeps the root's own user object.
     */
    public DiscoveryTreeModel( IWorkgroupDiscovery discovery, TreeNode root, boolean asksAllowsChildren )
    {
        super( root, asksAllowsChildren );
        m_workgroupDiscovery = discovery;
                
        // Set Root Node as Workgroup
        String workgroupName = getWorkgroupName();
        if(workgroupName.length() > 0)
        {
            ((DefaultMutableTreeNode)getRoot()).setUserObject( workgroupName );
        }                
    }
    
    /**
     * Returns the first configured group. Null groups give the localized "AllWorkgroups" text. An
     * empty array or a configuration error gives an empty string.
     */
    private String getWorkgroupName()
    {
        String name = "";

        try
        {
            final String groups[] = DiscoveryConfiguration.getGroups();
            
            if(groups != null)
            {
                if(groups.length > 0)
                {
                    name = groups[0];
                }
            }
            else
            {
                name = DiscoveryTreeResources.getInstance().getString( "AllWorkgroups" );
            }
        } 
        catch ( ConfigurationException e )
        {
            s_logger.log( Level.WARNING, "Error trying to determine workgroups from DiscoveryConfigruation", e );
        }

        return name;

    }

    /**
     * Returns the first non-null HostName value, lowercased in the English locale, or "Unknown"
     * when there is none.
     */
    protected String getServiceHostName( ServiceItem serviceItem )
    {
        for ( Entry e : serviceItem.attributeSets )
        {
            if ( e instanceof HostName )
            {
                final String name = ( (HostName) e ).m_hostName;
                // Lowercase so that host names compare case-insensitively.
                if ( name != null )
                {
                    return name.toLowerCase( Locale.ENGLISH );
                }
            }
        }
        return "Unknown";
    }
    
    /**
     * Priority runs from a non-empty product display name, to a non-empty product-info name, to a
     * non-empty service Name, to the service ID string. With repeated entry types the last one
     * wins. For example, an empty display name with the product-info name "Editor" yields
     * "Editor".
     */
    protected String getProcessName( ServiceItem serviceItem )
    {
        String friendlyName = null;
        String fullProductName = null;
        String serviceName = null;
        
        for ( Entry e : serviceItem.attributeSets )
        {
            if ( e instanceof SimpleProductType )
            {
                friendlyName = ( (SimpleProductType)e ).getDisplayName( );    
            }
            else if ( e instanceof AvidProductInfo )
            {
                /*
                 * Some processes include ProductName.  We want to show
                 * a human-readable name of the process in the display and 
                 * use the ProductName only as a second choice.
                 */
                fullProductName = ( (AvidProductInfo) e ).m_name;
            }
            else if ( e instanceof Name )
            {
                serviceName = ( (Name) e ).name;
            }
        }
        
        String retName = null;
        
        if ( friendlyName != null && friendlyName.length() > 0 )
        {
            retName = friendlyName;
        }
        else if ( fullProductName != null && fullProductName.length() > 0 )
        {
            retName = fullProductName;
        }
        else if ( serviceName != null && serviceName.length() > 0 )
        {
            retName = serviceName;
        }
        else
        {
            retName = serviceItem.serviceID.toString();
        }
        
        return retName;
    }
    
    /**
     * Delegates to the discovery source while holding the model's monitor.
     */
    public synchronized ServiceID[] getServiceIDs()
    {
        return m_workgroupDiscovery.getAllServiceIDs();        
    }
    
    /**
     * Removes all children of the root node.
     */
    
    public void handleRefresh()
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.root;
        
        // The child count is read once and index 0 is removed each time, because every removal
        // shifts the remaining children down.
        for ( int i = 0, c = root.getChildCount(); i < c; i++ )
        {
            removeNodeFromParent( (MutableTreeNode) root.getChildAt( 0 ) );
        }
    }
    
    /**
     * Inserts a tree node at the correct location to maintain sort alphabetically.
     */
    protected void insertSorted( MutableTreeNode child, MutableTreeNode parent )
    {        
        // Scans for the first child whose text sorts after the new child's, ignoring case, and
        // equal names go after existing ones. For example, children "alpha", "delta" with new
        // "Charlie" give index 1, while "zulu" gives index 2, the end.
        String childToString = child.toString();
        int numChildren = parent.getChildCount();
        int childIndex = 0;
        
        for ( boolean notFound = true; notFound; )
        {
            if ( childIndex == numChildren )
            {
                notFound = false;
            }
            else if ( childToString.compareToIgnoreCase( parent.getChildAt( childIndex ).toString() ) < 0 )
            {
                notFound = false;
            }
            else
            {
                ++childIndex;
            }
        }

        insertNodeInto( child, parent, childIndex );
    }    
    
    /**
     * Returns the first Location entry, or null for a null item or when no entry is a Location.
     */
    protected Location getLocation(ServiceItem item)
    {
        Location retLocation = null; 
        if( item != null)
        {
            Entry[] entries = item.attributeSets;
            for(int i = 0; i < entries.length; i++)
            {            
                if(entries[i] instanceof Location)
                {
                    retLocation = (Location)entries[i];
                    break;
                }
            }
        }
        
        return retLocation;
    }    
}
