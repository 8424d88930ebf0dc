/*
 * Builds a transparent panel showing the configured discovery group names as a label on the east
 * side and, when the discovery manager can be obtained, a status indicator in the center. Both are
 * read once in the constructor. Configuration failures are logged as warnings instead of
 * propagating, which leaves only the label.
 */
package com.dratetro.workgroup.ui.components.discoverytree;

import com.dratetro.workgroup.framework.ui.remoting.DiscoveryManagerStatusIndicator;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.jini.config.ConfigurationException;

@SuppressWarnings( { "nls", "unused" } )
public class DiscoveryManagerStatusTreeComponent extends JPanel
{    
    private static final long serialVersionUID = 1L;
    
    private static final Logger s_logger = Logger.getLogger( DiscoveryManagerStatusTreeComponent.class.getPackage()
                                                                     .getName() );
    
    public DiscoveryManagerStatusTreeComponent()
    {
        setLayout( new BorderLayout() );
        setOpaque( false );
        
        // The label is added before the indicator is tried, so it appears even when the indicator
        // cannot be created.
        JLabel workgroupLabel = new JLabel();
        workgroupLabel.setText( getWorkgroups() );
        workgroupLabel.setOpaque( false );
        add( workgroupLabel, BorderLayout.EAST );
        
        try
        {
            final DiscoveryManagerStatusIndicator indicator = new DiscoveryManagerStatusIndicator( DiscoveryConfiguration
                            .getDiscoveryManager() );
            indicator.setOpaque( false );
            add( indicator, BorderLayout.CENTER );
            
        }
        catch ( ConfigurationException e )
        {
            s_logger.log( Level.WARNING, "Unable to get discovery manager or workgroup information -- remoting probably not initialized", e );
        }
    }
    
    // Joins group names with ", ". Names starting with "Local Machine " are dropped unless that
    // would drop them all. For example, {"Local Machine A", "Edit"} gives "Edit", while {"Local
    // Machine A"} gives "Local Machine A".
    private String getWorkgroups()
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            String[] groups = DiscoveryConfiguration.getGroups();
            if ( groups == null || groups.length == 0 )
            {
                // No groups configured means we're in the "all groups" state
                return "<All Groups>";
            }
            // Filter out any keys starting with "Local Machine "
            List<String> groupList = new ArrayList<String>();
            for ( String g: groups )
            {
                if ( g != null && ! g.startsWith( "Local Machine " ) )
                {
                    groupList.add( g );
                }
            }
            // The fallback restores the whole array, including nulls; the loop below still skips
            // null and empty names.
            if ( groupList.size() == 0 ) groupList.addAll( Arrays.asList( groups ) );  // If filtered list is empty, fall back
            for ( String g: groupList )
            {
                if ( g != null && g.length() != 0 )
                {
                    if ( sb.length() != 0 ) sb.append( ", " );
                    sb.append( g );
                }
            }
        }
        catch ( ConfigurationException ce )
        {
            s_logger.log( Level.WARNING, "Unable to get list of workgroups", ce );
        }
        // The builder is empty here when the lookup threw or every name was null or empty.
        return sb.length() > 0 ? sb.toString() : "<no group>";
    }
    
}
