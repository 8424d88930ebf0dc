/*
 * Stores job fields in a map keyed by MSkey, with strict and defaulted getters and setters that
 * refuse null values. toDMSParameters flattens the non-transient entries to string pairs, and
 * clone copies the map so keys can change independently while value objects stay shared.
 */
package com.dratetro.central.rnc.mediaservice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A simple implementation of MediaServive job information.
 */
public class DefaultServiceJobInfo implements IMediaServiceJobInfo{
	  protected HashMap<MSkey, Object> infoMap=new HashMap<MSkey, Object>();
	  public Map<String,String> toDMSParameters(){
		  Map<String,String> result=new HashMap<String,String>(infoMap.size());
		  Set<Map.Entry<MSkey, Object>> set = infoMap.entrySet();
		  Iterator<Map.Entry<MSkey, Object>> it = set.iterator();
		  while ( it.hasNext() ) {
		     Map.Entry<MSkey,Object> e = it.next();
		     // Transient keys are left out of the DMS parameters.
		     if (e.getKey().isTransient())
		    	 continue;
		     result.put(e.getKey().toString(), e.getValue().toString());
		  }
		  return result;
	  }
	  
		public String toString(){
			return infoMap.toString();
		}
		public IMediaServiceJobInfo clone(){
			DefaultServiceJobInfo result=new DefaultServiceJobInfo();
			result.infoMap.putAll(this.infoMap);
			return result;
			
		}
		
	public String getJobMessage(){
		return (String)this.getValue(JOB_DETAILS);
	}
	public IMediaService.STATUS getJobStatus() throws NoSuchFieldError{
		return (IMediaService.STATUS)this.getValue(JOB_STATUS);
	}
	
	public Object getValue(MSkey key) throws NoSuchFieldError{
		
		Object result=infoMap.get(key);
		// Since setValue never stores null, a null here means the key is absent, reported as
		// NoSuchFieldError carrying the key's name.
		if (result==null){
			throw new NoSuchFieldError(key.toString());
		}
		return result;
	}
	public Object getValue(MSkey key,Object defaultValue){
		Object result= infoMap.get(key);
		// The default is returned only when the key is absent.
		return result==null ? defaultValue : result;
		
	}
	
	public void setValue(MSkey key,Object value){
		if (value==null)
			throw new IllegalArgumentException(key.toString() + " cannot be null");
			
		infoMap.put(key, value);
	}
	
	public void setValueNotEmpty( MSkey key,String value){
		// Refuses empty strings as well as null, for example "" throws IllegalArgumentException.
		if (value==null || value.length()==0 )
			throw new IllegalArgumentException(key.toString() + " cannot be null or empty");
			
		infoMap.put(key, value);
	}
}
