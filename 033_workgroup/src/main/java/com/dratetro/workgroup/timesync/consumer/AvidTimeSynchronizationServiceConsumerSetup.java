package com.dratetro.workgroup.timesync.consumer;

import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.JiniConfigurationProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Consumer startup obtains the single instance of AvidTimeSynchronizationServiceConsumer and 
 * registers it with the workgroup.
 */
public class AvidTimeSynchronizationServiceConsumerSetup {
	/** The singleton instance */
	private static final AvidTimeSynchronizationServiceConsumerSetup INSTANCE = new AvidTimeSynchronizationServiceConsumerSetup();
	private boolean m_bInstalled; 
	private static final Logger logger = Logger.getLogger("Avid Time Synchronization Service Consumer Setup");
    private static final AvidTimeSynchronizationServiceConsumer INVALID_CONSUMER = null;
    
    /**
     * Static helper to simplify pure consumer clients.  This 
     * method also performs the installation if it has not been done yet.
     * 
     * @return An instance of the consumer if installed correctly; null otherwise.
     */
    public static AvidTimeSynchronizationServiceConsumer getConsumer() {
    	try {
            // The flag is checked first because install throws when it is called a second time.
            synchronized (AvidTimeSynchronizationServiceConsumerSetup.getInstance()) {
                if (!AvidTimeSynchronizationServiceConsumerSetup.getInstance().m_bInstalled){
                    AvidTimeSynchronizationServiceConsumerSetup.getInstance().install();
                }
                return AvidTimeSynchronizationServiceConsumerSetup.getInstance().m_timeSyncConsumer;
            }
        } catch (ConfigurationException e) {
            logger.log(Level.SEVERE, "Could not getConsumer.  Could not install " + 
                    "AvidTimeSynchronizationServiceConsumerSetup.  Details: "+ e, e);
        } catch (IServiceRegistrant.RegistrationException e) {
            logger.log(Level.SEVERE, "Could not getConsumer.  Could not install " + 
                    "AvidTimeSynchronizationServiceConsumerSetup.  Details: "+ e, e);
        }
        // Failure is reported as a null consumer rather than as an exception.
        return INVALID_CONSUMER;
    }

	private AvidTimeSynchronizationServiceConsumer m_timeSyncConsumer = null;
	
    /** private constructor */
	private AvidTimeSynchronizationServiceConsumerSetup() {
    }
    
	/**
	 * 
	 * @return this singleton instance
	 */
    public static AvidTimeSynchronizationServiceConsumerSetup getInstance() {
        return AvidTimeSynchronizationServiceConsumerSetup.INSTANCE;
    }
    
    /** Installs all the components and components associated to the consumer
     * @throws ConfigurationException 
     * @throws IServiceRegistrant.RegistrationException 
     */
    public void install() throws ConfigurationException, IServiceRegistrant.RegistrationException {
		// A repeated install is an error rather than a no-op; callers that only need the consumer
		// should use getConsumer.
		if (m_bInstalled) {
			logger.severe("AvidTimeSynchronizationServiceConsumerSetup.install failed because it has already been called.");
			throw new ConfigurationException("Install() called more than once!");				
		}
		//Make sure we have a remoting configuration available
		try {
			// Called only for its exception, to fail before the consumer registers without a
			// remoting configuration.
			JiniConfigurationProvider.getConfiguration();
		} catch (ConfigurationException e) {
			logger.log(Level.SEVERE, "Could not install TimeSyncConsumer.  Details: " + e, e);
			throw new ConfigurationException("AvidTimeSynchronizationServiceConsumerSetup hasn't been setup properly!", e);
		}
		m_timeSyncConsumer = AvidTimeSynchronizationServiceConsumer.getInstance();
		try {
			m_timeSyncConsumer.register();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Could not install TimeSyncConsumer.  Details: " + e, e);
			throw new ConfigurationException("AvidTimeSynchronizationServiceConsumerSetup hasn't been setup properly!", e);
		}
		// Set only after registration succeeds, so a failed install can be attempted again.
		m_bInstalled = true;
    }
    
    /** Removes all installed components and configurations */
    public void remove() {
    	if (m_bInstalled) {
    		try {
        		m_timeSyncConsumer.unregister();
    		} catch (Exception e) {
    			logger.log(Level.SEVERE, "Could not remove AvidTimeSynchronizationServiceConsumer.  Details: " + e, e);
    		}
    		// The consumer singleton itself survives, so getWorkgroupTime keeps using its last
    		// offset after removal.
    		m_timeSyncConsumer = null;
    		m_bInstalled = false;
    	}
    }

}
