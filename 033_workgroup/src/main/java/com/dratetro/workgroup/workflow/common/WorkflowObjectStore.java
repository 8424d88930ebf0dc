package com.dratetro.workgroup.workflow.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class WorkflowObjectStore
{
    private static final Logger s_logger = Logger.getLogger( WorkflowObjectStore.class.getPackage().getName() );    
    
    /**
     * One map per class loader, keyed by workflow id, holding maps keyed by "class/triggerId".
     */
    private static transient Map<Long,Map<String,Object>> s_workflowObjectMap = new HashMap<Long,Map<String,Object>> ();
    
    /**
     * Interface to get an object based on a workflow id, a trigger classname, and the trigger id.
     * @param workflowId workflow id
     * @param triggerClassname trigger full class name
     * @param triggerId trigger id
     * @return the stored object, or null if none is stored
     */
    public static synchronized Object getWorkflowObject( long workflowId, String triggerClassname, Object triggerId )
    {
        s_logger.info( "Getting Workflow Object for [" + triggerClassname +"/" + triggerId + "]" );
        
        Map<String,Object> objectMap = s_workflowObjectMap.get( workflowId );
        
        if( null == objectMap )
            return null;
        
        // The key uses triggerId's string form: "com.x.T" with 42 gives "com.x.T/42". Ids with the
        // same text, such as 42 and "42", share a slot, and a null id gives "com.x.T/null".
        return objectMap.get( triggerClassname + "/" + triggerId );
    }
    
    /**
     * Interface to store an object based on a workflow.  
     * @param workflowId workflow id
     * @param triggerClassname trigger full class name
     * @param triggerId trigger id
     * @param value object to be stored
     */
    public static synchronized void putWorkflowObject( long workflowId, String triggerClassname, Object triggerId, Object value )
    {
        s_logger.info( "Putting Workflow Object for [" + triggerClassname +"/" + triggerId + "]" );
        
        Map<String,Object> objectMap = s_workflowObjectMap.get( workflowId );
        if( null == objectMap )
        {
            objectMap = new HashMap<String,Object>();
            // The inner map is created on the first put for a workflow.
            s_workflowObjectMap.put( workflowId, objectMap );
        }
        
        objectMap.put( triggerClassname + "/" + triggerId, value );
    }
    
    /**
     * Interface to remove the object from the map.
     * @param workflowId workflow id
     * @param triggerClassname trigger full class name
     * @param triggerId trigger id
     */
    public static synchronized void removeWorkflowObject( long workflowId, String triggerClassname, Object triggerId )
    {
        s_logger.info( "Removing Trigger Object for [" + triggerClassname +"/" + triggerId + "]" );
        
        Map<String,Object> objectMap = s_workflowObjectMap.get( workflowId );
        if( null == objectMap )
            return;
        
        // An emptied inner map stays in place, so getWorkflowObjectMapSize still counts that
        // workflow.
        objectMap.remove( triggerClassname +"/" + triggerId );
    }
    
    /**
     * @return number of workflows that have stored objects
     */
    public static synchronized int getWorkflowObjectMapSize()
    {
        return s_workflowObjectMap.size();
    }
    
    /**
     * @return total number of stored objects across all workflows
     */
    public static synchronized int getWorkflowObjectSize()
    {
        int size = 0;
        
        // Counts over a copy of the outer map, but the inner maps are the live ones.
        Map<Long,Map<String,Object>> clone = getWorkflowObjectMap();
        Iterator<Map<String,Object>> iterator = clone.values().iterator();
        
        while( iterator.hasNext() )
        {
            Map<String,Object> innerMap = iterator.next();
            size += innerMap.size();
        }
        
        return size;
    }
    
    /**
     * @return a shallow copy of the workflow object map
     */
    public static synchronized Map<Long,Map<String,Object>> getWorkflowObjectMap()
    {
        // Only the outer map is copied. The inner maps are the same instances the store uses, so
        // changes made through them affect the store.
        return new HashMap<Long,Map<String,Object>>( s_workflowObjectMap );
    }
}
