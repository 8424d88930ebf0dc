package com.dratetro.workgroup.ui.components.discoverytree;

import com.dratetro.workgroup.ui.components.discoverytree.resources.DiscoveryTreeResources;

import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceItem;

/**
 * Process nodes sit under the root and, under each process, one host node per discovered instance
 * of that process. Like HostTreeModel, every change is queued onto the event dispatch thread.
 */
@SuppressWarnings("nls")
public class ProcessTreeModel extends DiscoveryTreeModel implements IWorkgroupDiscoveryListener
{
    private static final long serialVersionUID = 1L;
    private static final Logger s_logger = Logger.getLogger( ProcessTreeModel.class.getPackage().getName() );

    public ProcessTreeModel( IWorkgroupDiscovery discovery )
    {
        super( discovery, new DefaultMutableTreeNode( DiscoveryTreeResources.getInstance().getString( "DefaultWorkgroupText" ) ), false );
        discovery.addDiscoveryListener( this );
    }

    public void serviceAdded( final ServiceItem serviceItem )
    {
        s_logger.log( Level.FINER, "Adding service to processes tree: {0}", serviceItem );
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                addNode( serviceItem );
            }
        } );
    }

    public void serviceChanged( final ServiceItem before, final ServiceItem after )
    {
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                changeNode( before, after );
            }
        } );
    }

    public void serviceRemoved( final ServiceItem serviceItem )
    {
        SwingUtilities.invokeLater( new Runnable() {
            public void run()
            {
                removeNode( serviceItem );
            }
        } );
    }

    /** Hosts without a discovered process have no place in the process view. */
    public void requiredHostAdded( String newHost )
    {
    }

    public void requiredHostRemoved( String removedHost )
    {
    }

    private void addNode( ServiceItem serviceItem )
    {
        String processName = getProcessName( serviceItem );
        DefaultMutableTreeNode processNode = findChild( (DefaultMutableTreeNode) getRoot(), processName );
        if ( processNode == null )
        {
            processNode = new DefaultMutableTreeNode( new WorkgroupProcessNode( null, processName ) );
            insertSorted( processNode, (DefaultMutableTreeNode) getRoot() );
        }
        WorkgroupHostNode hostNode = new WorkgroupHostNode( serviceItem, getServiceHostName( serviceItem ), getLocation( serviceItem ) );
        hostNode.setRunning( true );
        insertSorted( new DefaultMutableTreeNode( hostNode ), processNode );
    }

    /**
     * A changed name moves the instance; otherwise its node gets the new service item in place and
     * keeps its indicator state.
     */
    private void changeNode( ServiceItem before, ServiceItem after )
    {
        DefaultMutableTreeNode node = findServiceNode( after );
        if ( node == null || !getProcessName( before ).equals( getProcessName( after ) )
             || !getServiceHostName( before ).equals( getServiceHostName( after ) ) )
        {
            removeNode( before );
            addNode( after );
            return;
        }
        WorkgroupHostNode old = (WorkgroupHostNode) node.getUserObject();
        WorkgroupHostNode hostNode = new WorkgroupHostNode( after, getServiceHostName( after ), getLocation( after ) );
        hostNode.setRunning( true );
        hostNode.setIndicatorData( old.getIndicatorData() );
        node.setUserObject( hostNode );
        nodeChanged( node );
    }

    /** Removes the instance; a process left without instances is removed too. */
    private void removeNode( ServiceItem serviceItem )
    {
        DefaultMutableTreeNode node = findServiceNode( serviceItem );
        if ( node == null )
        {
            return;
        }
        DefaultMutableTreeNode processNode = (DefaultMutableTreeNode) node.getParent();
        removeNodeFromParent( node );
        if ( processNode.getChildCount() == 0 )
        {
            removeNodeFromParent( processNode );
        }
    }

    private DefaultMutableTreeNode findChild( DefaultMutableTreeNode parent, String name )
    {
        Enumeration<?> children = parent.children();
        while ( children.hasMoreElements() )
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
            if ( name.equals( child.getUserObject().toString() ) )
            {
                return child;
            }
        }
        return null;
    }

    private DefaultMutableTreeNode findServiceNode( ServiceItem serviceItem )
    {
        String serviceID = serviceItem.serviceID.toString();
        Enumeration<?> processes = ( (DefaultMutableTreeNode) getRoot() ).children();
        while ( processes.hasMoreElements() )
        {
            Enumeration<?> hosts = ( (DefaultMutableTreeNode) processes.nextElement() ).children();
            while ( hosts.hasMoreElements() )
            {
                DefaultMutableTreeNode hostNode = (DefaultMutableTreeNode) hosts.nextElement();
                if ( serviceID.equals( ( (WorkgroupNode) hostNode.getUserObject() ).getServiceID() ) )
                {
                    return hostNode;
                }
            }
        }
        return null;
    }
}
