/*
 * Builds a two-level tree of hosts and their services from discovery events. Each root child holds
 * a WorkgroupHostNode for a lowercased host name, and its children hold WorkgroupServiceNodes, one
 * per service. Callbacks only queue work with invokeLater, so all tree and set changes happen on
 * the event dispatch thread. Two sets track state: hosts seen through services, and hosts the user
 * requires. A required host keeps its node after its last service goes. handleRefresh clears the
 * tree and both sets together.
 */
package com.dratetro.workgroup.ui.components.discoverytree;

import com.dratetro.workgroup.ui.components.discoverytree.resources.DiscoveryTreeResources;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Location;

@SuppressWarnings("nls")
public class HostTreeModel extends DiscoveryTreeModel implements IWorkgroupDiscoveryListener
{   
    private static final long serialVersionUID = 1L;
    private static final Logger s_logger = Logger.getLogger( HostTreeModel.class.getPackage().getName() );
    
    /**
     * Lowercased host names for which a service add was seen; a name is removed when its host
     * node's last child is removed.
     */
    private Set<String> m_foundHosts = new HashSet<String>();
    
    /**
     * Lowercased host names marked required, whose host nodes exist even without services; touched
     * only on the event dispatch thread.
     */
    private Set<String> m_requiredHosts = new HashSet<String>();
    
    public HostTreeModel(IWorkgroupDiscovery discovery)
    {
        // Starts with localized default root text, which the superclass replaces with the first
        // configured group when one is found.
        super( discovery, new DefaultMutableTreeNode(  DiscoveryTreeResources.getInstance().getString( "DefaultWorkgroupText" ) ), false );

        // Registers for events in the constructor; this class does not remove itself as a
        // listener.
        discovery.addDiscoveryListener( this );
    }

    @Override
    public void serviceAdded( final ServiceItem serviceItem )
    {
        s_logger.log( Level.FINER, "Adding service to hosts tree: {0}", serviceItem );

        // Deferred to the event dispatch thread, where the tree model and both host sets are
        // changed.
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                addNode( serviceItem );
            }
        } );
    }

    @Override
    public void serviceChanged( final ServiceItem before, final ServiceItem after )
    {
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                changeNode( before, after );
            }
        } );
    }

    @Override
    public void serviceRemoved( final ServiceItem serviceItem )
    {
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                removeNode( serviceItem );
            }
        } );
    }

    @Override
    public void requiredHostAdded( final String name )
    {
        s_logger.fine("Required host being added " + name);
        
        // Lowercased before queuing, so the name matches host names produced by
        // getServiceHostName.
        final String hostname = name.toLowerCase( Locale.ENGLISH );

        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                // Recorded first, so a later addNode for this host reuses this node instead of
                // creating a second one.
                m_requiredHosts.add( hostname );                                
                DefaultMutableTreeNode treeNode = findHostNode(hostname);
                                
                if(treeNode != null)
                {   
                    s_logger.fine("Host name already in tree, setting user object to required");
                    ((WorkgroupHostNode)treeNode.getUserObject()).setRequired(true);
                    nodeChanged( treeNode );
                }
                else
                {
                    // host name is not in the tree, create a new one and set required
                    s_logger.fine("Host name not found in tree - adding a new host node.");  
                    addNewRequiredHostNode((DefaultMutableTreeNode)root, hostname);                    
                }
                
            }
        } );
    }
    
    @Override
    public void requiredHostRemoved( final String name )
    {
        final String hostname = name.toLowerCase( Locale.ENGLISH );

        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                m_requiredHosts.remove( hostname );
                
                DefaultMutableTreeNode treeNode = findHostNode( hostname );
                // The host node loses its required mark; it stays if it still has services and is
                // removed when it has none.
                if(treeNode != null)
                {   
                    ((WorkgroupHostNode)treeNode.getUserObject()).setRequired(false);
                    nodeChanged( treeNode );
                    
                    // zero children, remove
                    if(treeNode.getChildCount() == 0)
                    {
                        removeNodeFromParent( treeNode );
                    }
                }
            }
        } );
    }
    
    /**
     * Creates a host node with no location, marks it required, and inserts it at its sorted place
     * under the root.
     */
    private void addNewRequiredHostNode(DefaultMutableTreeNode root, String hostName)
    {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
        WorkgroupHostNode wgNode = null;  // no location information
        wgNode = new WorkgroupHostNode( null, hostName);
        wgNode.setRequired( true );        
        treeNode.setUserObject( wgNode );        
        
        insertSorted( treeNode, root );
    }
    
    /**
     * The first service of a host that is not required creates a new running host node. Otherwise
     * the existing node is found by name and marked running. For example, the first service on
     * required host "h1" reuses the node from requiredHostAdded. Then a missing location is filled
     * in and a service child is inserted in sorted order.
     */
    private void addNode(ServiceItem serviceItem)
    {
        String hostName = getServiceHostName( serviceItem );
        DefaultMutableTreeNode treeNode = null;
        if (!m_foundHosts.contains(hostName))
        {   
            s_logger.finest("Adding a process node.  Exists = false");
            m_foundHosts.add(hostName);
            s_logger.fine("Current host count: " + m_foundHosts.size());
            
            // An add has occurred for a service that is not included in the tree.
            // If the host is a required host, then don't add it to the tree because
            // it has already been added.
            if(!m_requiredHosts.contains( hostName ))
            {                
                treeNode = addNewHostNode( (DefaultMutableTreeNode)getRoot(), serviceItem, hostName ); 
            }
        }
        else
        {            
            s_logger.finest("Adding a process node.  Exists = true");
        }
        
        // if treeNode != null, it means we added it. Don't need to search for it
        if(treeNode == null)
        {
            // When no host node is found, the service is not added.
            treeNode = findHostNode(hostName);
            if(treeNode == null)
            {
                // something's wrong!    
                return;
            }
            
            if(treeNode.getUserObject() instanceof WorkgroupHostNode)
            {
                ((WorkgroupHostNode)treeNode.getUserObject()).setRunning(true);   
            }
        }

        // Only a missing location is filled, so the first service carrying a Location entry sets
        // it.
        updateLocation(treeNode, serviceItem);

        // Now found treeNode, create child sub node for it
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode();        
        childNode.setUserObject( new WorkgroupServiceNode(serviceItem, getProcessName( serviceItem )) );
        
        insertSorted( childNode, treeNode );
    }

    private void updateLocation( DefaultMutableTreeNode treeNode, ServiceItem serviceItem )
    {
        if ( treeNode.getUserObject() instanceof WorkgroupHostNode )
        {
            WorkgroupHostNode wgn = (WorkgroupHostNode) treeNode.getUserObject();
            if ( wgn.getLocation() == null )
            {
                wgn.setLocation( getLocation( serviceItem ) );
            }
        }
    }
    
    /**
     * Compares each root child's user object text with the host name exactly; returns the first
     * match or null.
     */
    private DefaultMutableTreeNode findHostNode(String hostName)
    {
        DefaultMutableTreeNode retNode = null;
        
        Enumeration<?> hostNodes = ((DefaultMutableTreeNode)getRoot()).children();
        while(hostNodes.hasMoreElements())
        {   
            DefaultMutableTreeNode hostTreeNode = (DefaultMutableTreeNode)hostNodes.nextElement();            
            if(hostTreeNode.getUserObject().toString().equals( hostName ))
            {
                // found hostTreeNode, host name already exists in tree
                retNode = hostTreeNode;
                break;
            }
        }
        return retNode;
    }
    
    /**
     * Unlike required nodes, this node takes the service's Location and starts marked running; it
     * is returned so that addNode can skip the search.
     */
    private DefaultMutableTreeNode addNewHostNode(DefaultMutableTreeNode root, ServiceItem serviceItem, String hostName)
    {        
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
        WorkgroupHostNode wgNode = null;
                
        Location loc = getLocation(serviceItem);            
        wgNode = new WorkgroupHostNode(null, hostName, loc);
        wgNode.setRunning( true );
        treeNode.setUserObject( wgNode );
        
        insertSorted( treeNode, root );
        
        return treeNode;
    }
    
    /**
     * A host change is handled as remove plus add, because the service must move to another host
     * node. Otherwise the child with the matching service ID gets a fresh WorkgroupServiceNode,
     * which keeps the old indicator data so its state survives. If no child matches, nothing
     * changes.
     */
    private void changeNode(ServiceItem before, ServiceItem after)
    {        
        String hostName = getServiceHostName( before );
        DefaultMutableTreeNode childNode = null;

        if(!hostName.equals( getServiceHostName( after ) ))
        {
            // hostname changed: remove and re-add
            removeNode( before );
            addNode( after );
            return;
        }
                 
        // hostname didn't change, just update service item        
        DefaultMutableTreeNode selTreeNode = findHostNode( hostName );        
        if(selTreeNode != null)
        {
            // Check hosts for node that contains same serviceID
            Enumeration<?> hostNodes = selTreeNode.children();
            while(hostNodes.hasMoreElements())
            {   
                childNode = (DefaultMutableTreeNode)hostNodes.nextElement();
                if(childNode.getUserObject() == null)
                {
                    continue;
                }
                WorkgroupNode selWgNode = (WorkgroupNode)childNode.getUserObject();
                String serviceID = selWgNode.getServiceID();
                if(serviceID != null)
                {                    
                    if(serviceID.compareTo( after.serviceID.toString() ) == 0)
                    {
                        WorkgroupServiceNode wgNode = new WorkgroupServiceNode( after, getProcessName( after ) );

                        // copy original node's indicator data to new node to preserve state
                        wgNode.setIndicatorData( selWgNode.getIndicatorData() );
                        
                        childNode.setUserObject( wgNode );
                        nodeChanged( childNode );
                        break; // found and replaced                        
                    }
                }
            }
        }
    }
    
    /**
     * Removes the child with the matching service ID. If the host node is then empty, the host
     * leaves m_foundHosts. The node is then kept and marked not running when the host is required
     * and a child user object was examined; otherwise it is removed.
     */
    private void removeNode( ServiceItem serviceItem ) 
    {        
        String hostName = getServiceHostName( serviceItem );
        WorkgroupNode wgNode = null;
        
        DefaultMutableTreeNode selTreeNode = findHostNode( hostName );
                
        if(selTreeNode != null) // hostName found in tree
        {
            DefaultMutableTreeNode childNodeToRemove = null;
            Enumeration<?> children = selTreeNode.children();
            while(children.hasMoreElements())
            {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
                if(childNode.getUserObject() == null)
                {
                    continue;
                }
                wgNode = (WorkgroupNode)childNode.getUserObject();
                String serviceID = wgNode.getServiceID(); 
                if(serviceID != null)
                {
                    if(serviceID.compareTo( serviceItem.serviceID.toString()) == 0)
                    {
                        childNodeToRemove = childNode;
                        break;
                    }
                }
            }

            if(childNodeToRemove != null)
            {
                // Node found, remove
                removeNodeFromParent( childNodeToRemove );
            }
            
            // This runs even when no matching child was found, so an already-empty host node is
            // handled here too.
            if(selTreeNode.getChildCount() == 0)
            {
                // A host node is being removed. Remove it from found host treeNode names and from tree                
                m_foundHosts.remove( selTreeNode.toString() );
                s_logger.fine("Current host count: " + m_foundHosts.size());
                
                
                // If the deleted host is required, don't remove it, just tag as "not running"
                if(m_requiredHosts.contains( hostName ) && wgNode != null)
                {
                    // Just set the isRunning flag to false
                    ((WorkgroupHostNode)selTreeNode.getUserObject()).setRunning( false );
                }
                else
                {
                    // just remove the hostNode
                    removeNodeFromParent( selTreeNode );
                }
            }
        }
    }    
    
    /* (non-Javadoc)
     * @see com.dratetro.workgroup.ui.components.discoverytree.DiscoveryTreeModel#handleRefresh()
     */
    @Override
    public void handleRefresh()
    {
        // Both sets are cleared along with the tree, so later events rebuild the state from
        // scratch; required hosts reappear only when announced again.
        super.handleRefresh();
        
        m_foundHosts.clear();
        m_requiredHosts.clear();
    }
}
