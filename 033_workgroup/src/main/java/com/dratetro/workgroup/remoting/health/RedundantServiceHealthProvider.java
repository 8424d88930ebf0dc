/*
 * Publishes a service's redundancy state as health items through a HealthStatusUpdater. The
 * constructor registers a category and six items with the updater. The updater's Runnable
 * refreshes every value from the IRedundantStatusHelper on each run. Until that first run, the
 * items keep the initial values set in the constructor. Callers reach the items only through
 * getUpdater.
 */
package com.dratetro.workgroup.remoting.health;

import com.dratetro.workgroup.health.common.CategoryItem;
import com.dratetro.workgroup.health.common.IntHealthItem;
import com.dratetro.workgroup.health.common.StrHealthItem;
import com.dratetro.workgroup.health.common.StrHealthStatusItem;
import com.dratetro.workgroup.health.producer.util.HealthStatusUpdater;
import com.dratetro.workgroup.remoting.IRedundantStatusHelper;

import java.text.DateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides health information on redundant service objects.
 */

public class RedundantServiceHealthProvider
{
    /**
     * constructs redundant service health provider with specified redundancy helper.
     */
    public RedundantServiceHealthProvider ( IRedundantStatusHelper helper )
    {
        // The helper is read only inside computeValuesForHealthItems, so it is queried on every
        // refresh rather than once here.
        m_helper = helper;

        // add core category
        m_updater.add ( new CategoryItem ( "Redundancy Information", s_statushelperID ) );

        m_stateHealthItem = new StrHealthItem( "Redundancy State", "" );
        m_stateHealthItem.setDescription    ( "The current state of this service within its redundancy group - either President or Citizen" );

        m_statusHealthItem = new StrHealthStatusItem( "Redundancy Status" );
        m_statusHealthItem.setValue                 ( "" );
        m_statusHealthItem.setDescription           ( "The current status of this service within its redundancy group - either Idle or Election In Progress" );

        m_weightHealthItem = new StrHealthItem( "Redundancy Weight" );
        m_weightHealthItem.setDescription     ( "The current weight of this service within its redundancy group - the service's weight will determine its preference when deciding a new President" );

        m_lastElectionTimeHealthItem = new StrHealthItem( "Time Of Last Election", "" );
        m_lastElectionTimeHealthItem.setDescription     ( "The time the last election completed" );

        m_populationHealthItem = new IntHealthItem ( "Redundancy Group Size"
                                                   , "The number of services currently registered in this Redundancy group"
                                                   , "members" );

        m_versionsHealthItem = new StrHealthStatusItem( "Service Versions" );
        m_versionsHealthItem.setValue                 ( "" );
        m_versionsHealthItem.setDescription           ( "The service versions of the members of the redundancy group" );

        m_updater.add( m_stateHealthItem );
        m_updater.add( m_statusHealthItem );
        m_updater.add( m_weightHealthItem );
        m_updater.add( m_lastElectionTimeHealthItem );
        m_updater.add( m_populationHealthItem );
        m_updater.add( m_versionsHealthItem );
    }

    /**
     * returns the health status updater
     */
    public HealthStatusUpdater getUpdater()
    {
        return ( m_updater );
    }

    /**
     * Computes values for the health items.
     */
    private void computeValuesForHealthItems()
    {
        // The state is reported as "Primary" or "Backup" from isPrimary.
        m_stateHealthItem.setValue( m_helper.isPrimary() ? "Primary" : "Backup" );

        m_statusHealthItem.setValue ( m_helper.isElectionInProgress() ? "Election In Progress" : "Idle" );
        // The status is set from haveElectionProblem: 2 when it reports a problem, 0 otherwise.
        m_statusHealthItem.setStatus( m_helper.haveElectionProblem()  ? 2 : 0 );

        m_weightHealthItem.setValue ( Integer.toString( m_helper.getWeight() ) );

        // When getTimeOfLastElection returns null, the item shows "Unknown". Otherwise the time is
        // formatted with the default locale's date-time style.
        m_lastElectionTimeHealthItem.setValue( m_helper.getTimeOfLastElection() != null ? DateFormat.getDateTimeInstance().format(m_helper.getTimeOfLastElection()) : "Unknown");

        m_populationHealthItem.setValue( m_helper.getPopulation() );

        // Copying the version values into a HashSet drops duplicates. For example, members
        // reporting "2.1", "2.1" and "2.2" give a set of two.
        Set < String > strings = new HashSet<String>( m_helper.getRedundancySetVersions().values() );

        m_versionsHealthItem.setValue ( setToString(strings) );
        // More than one distinct version sets status 1, so the two-member example above is
        // flagged. A single shared version, or an empty group, gives 0.
        m_versionsHealthItem.setStatus( strings.size() > 1 ? 1 : 0 );
    }

    /**
     * create string form of version collection for display
     * @param strings
     * @return collection summary string
     */
    private String setToString( Collection < String > strings )
    {
        // Joins the entries with " vs. " between them, so {"2.1","2.2"} becomes "2.1 vs. 2.2". The
        // order follows the set's iteration order, which is not sorted.
        StringBuilder buffer = new StringBuilder();
        for (String string : strings)
        {
            if ( buffer.length() > 0 )
                buffer.append(" vs. ");
            buffer.append(string);
        }
        if ( buffer.length() == 0 )
            buffer.append("<none>");
        
        return buffer.toString();
    }

    /**
     * Identifier passed to the category item registered in the constructor.
     */
    private static final String                  s_statushelperID = "RedundancyHelperHealthProvider";
    private final StrHealthItem                          m_stateHealthItem;
    private final StrHealthStatusItem                    m_statusHealthItem;
    private final StrHealthItem                          m_weightHealthItem;
    private final StrHealthItem                          m_lastElectionTimeHealthItem;
    private final IntHealthItem                          m_populationHealthItem;
    private final StrHealthStatusItem                    m_versionsHealthItem;

    private final IRedundantStatusHelper                 m_helper;

    /**
     * The anonymous Runnable calls back into this instance, so the updater is the only path that
     * triggers computeValuesForHealthItems.
     */
    private final HealthStatusUpdater                    m_updater           = new HealthStatusUpdater
                                                                            (
                                                                                new Runnable()
                                                                                {
                                                                                    public void run()
                                                                                    {
                                                                                        computeValuesForHealthItems();
                                                                                    }
                                                                                }
                                                                            );
}
