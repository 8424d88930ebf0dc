package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.lookup.JoinManager;
import net.jini.lookup.entry.Name;

/**Base class for implementation of notification producer.  There are currently
 * concrete derivatives of this class for different communication protocols.
 * This class encapsulates the parts that user-provided notification producer
 * implementation objects don't have to worry about, such as joining the network,
 * being discoverable, etc.
 *
 */
abstract class AbstractNotificationProducer extends AbstractServiceImpl
	implements INotificationProducer
{

//	===============================
//	=	N E S T E D   C L A S S E S 
//	===============================	
	/** A queued notification to be delivered. */
    static class QueuedNotification {
        Object m_serializedNotification;
        Class<? extends AbstractNotification> m_class;
        NotificationFilter m_filter;

        QueuedNotification(AbstractNotification n, Object serializedForm) {
            m_serializedNotification = serializedForm;
            m_class = n.getClass();
            m_filter = n.getFilter();
        }
    }
	
//	===================================
//	=	S T A T I C   M E M B E R S 
//	===================================	
    /** Counter appended to each service ID prefix. */
    private static int s_producerIndex = 0;	
	
//	=========================================
//	=	I M P L E M E N T   C O N S T R U C T 
//	=========================================		
	/**Construct an instance.
	 * 
	 * @param parms
	 * @throws ConfigurationException
	 */
    public AbstractNotificationProducer(NotificationProducerFactory.Parms parms)
    	throws ConfigurationException    
    {
        super(makeServiceIDPrefix(parms), new ServiceConfigurationParameters(
                null, makeServiceAttributes(parms), 1L));        
    }	

//	===================================================
//	=	I M P L E M E N T   U T I L I T Y    M E T H O D S 
//	===================================================	
    /** Invoked from constructor. Builds the service ID prefix from the class
     * name, a running index and the transport type. */
    static synchronized String makeServiceIDPrefix(
    		NotificationProducerFactory.Parms parms)
    {
        String prefix = AbstractNotificationProducer.class.getName();
        prefix += s_producerIndex++;
        
        if(null != parms && null != parms.getTransportType())
        	prefix += "." + parms.getTransportType();
        
        return prefix;
    }
    
    /** Invoked from constructor only. This is only done once, in the constructor 
     * call. Consequently, modifying the data returned by this method or the caller's
     * original Parms object will not result in any changes to what this instance
     * registers with LUS.     */
    static Entry [] makeServiceAttributes(NotificationProducerFactory.Parms parms) {        		        
    	List <Entry> list = new LinkedList <Entry> () {
			private static final long serialVersionUID = 1L;

			// synchronization unnecessary in this method, since it is used only for the
    		// build an array, and the list is never accessed externally.
    		@Override
    		public boolean add(Entry e) {
    			if(contains(e))
    				return false;
    			else
    				return super.add(e);    			
    		}    		
    	};
    	
        // add entry for each topic class
        for(Class <? extends AbstractNotification> clazz : parms.getTopicClasses()){
        	if(!NotificationUtil.isTopic(clazz))
        		throw new IllegalArgumentException("class: " + clazz.getName() + " does not derive from " + 
        				AbstractNotification.class.getName());
            list.add(new TopicEntry(clazz));
        }                
        
        // add transport attribute
        list.add(new TransportEntry(parms.getTransportType()));             
        
        // Include type name, for easier use with jini browsers.
        list.add(new Name("NotificationProducer"));
        
        
        // If caller specified additional attributes, add them. 
        Entry[] entries = parms.getMatchEntries();
        for(Entry e: entries)
        	list.add(e);                    
        
        return list.toArray(new Entry[list.size()]);
    }
    
    public Collection<TopicEntry> getTopicAttributes()
    	throws NotificationException 
    {
        JoinManager joinManager = getJoinManager();
        if (null == joinManager) {
            throw new NotificationException("Not registered.");
        }
        Entry[] topicEntries = joinManager.getAttributes();
        List<TopicEntry> topicEntryList = new ArrayList<TopicEntry>();
        for(Entry e: topicEntries){
        		if(e instanceof TopicEntry)
        			topicEntryList.add((TopicEntry)e);        	
        }
        return Collections.unmodifiableCollection(topicEntryList);
    }
    
    public ServiceID getServiceID() {
        return super.getServiceConfiguration().getServiceID();
    }    
	
}
