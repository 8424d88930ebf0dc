/*
 * Keeps a replaceable health item collection and hands it to health polling, guarding every read
 * and write with m_synch. setHealthItems swaps the collection and raises a changed flag, which
 * starts out true. getMutableHealthUpdates consumes that flag: the first call after a swap, or the
 * first call ever, clears it and returns null, and later calls return the collection's changed
 * items. getHealthStatusItems returns the whole item vector, and both getters return null while no
 * collection is set.
 */
package com.dratetro.workgroup.util.appintegration.provider.health;

import com.dratetro.workgroup.health.common.IItemCollection;
import com.dratetro.workgroup.health.common.IMutableHealthStatusProvider;
import com.dratetro.workgroup.util.appintegration.provider.ApplicationIntegrationServiceProvider;

import java.util.Vector;
import java.util.logging.Logger;

public class ApplicationIntegrationServiceHealthProvider implements IMutableHealthStatusProvider
{
	/**
	 * Object for synchronizing
	 */
	final private Object m_synch = new Object();
	private static final Logger s_logger = Logger.getLogger( ApplicationIntegrationServiceHealthProvider.class.getPackage().getName() );

	private IItemCollection m_healthItems = null;

    public ApplicationIntegrationServiceHealthProvider( ApplicationIntegrationServiceProvider provider )
	{

		s_logger.info( "WorkgroupServerServiceHealthProvider is being initialized" );
		s_logger.info( "ApplicationIntegrationServiceHealthProvider is being initialized - creating default health items" );


		s_logger.info("ApplicationIntegrationServiceHealthProvider is initialized.");
    }


    public void setHealthItems(IItemCollection healthItemsIn)
	{
    	synchronized (m_synch)
    	{
    		 m_healthItems = healthItemsIn;
    		 this.setHealthItemsChanged(true);
		}
	}

	public Vector<Object> getHealthStatusItems()
	{
	    s_logger.fine("getting WorkgroupServerServiceHealthProvider health items.");

		synchronized (m_synch)
		{
			if (m_healthItems == null)
				return null;


			return m_healthItems.getItemsVector();
		}
    }

    public Vector<Object> getMutableHealthUpdates()
    {
    	synchronized (m_synch)
    	{
    		// Example: after setHealthItems(c), the first call returns null and the second returns
    		// c.getChanged().
    		if(getHealthItemsChanged())
    		{
    			setHealthItemsChanged(false);
    			return null;
    		}
    	}
    	s_logger.fine("getting WorkgroupServerServiceHealthProvider health updates.");


		synchronized (m_synch)
		{
			if (m_healthItems == null)
				return null;


			return m_healthItems.getChanged();
		}
	}

	public Vector<Object> getHealthUpdates()
	{
		// No immutable status provider items at this time.

		return null;
	}

	//**
	//** get/set methods for the flag telling whether the health item collection has been replaced.
	//**
	private boolean m_bHealthItemsChanged = true;

	private boolean getHealthItemsChanged()
	{
		return m_bHealthItemsChanged;
	}

	private void setHealthItemsChanged(boolean bStatus)
	{
		// Re-entering m_synch is allowed because Java monitors are reentrant, and setHealthItems
		// calls this while already holding it.
		synchronized(m_synch)
		{
			m_bHealthItemsChanged = bStatus;
		}
	}
}
