package com.dratetro.central.rnc.mediaservice;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public interface IMediaService{
    public static final String JOB_PRIORITY = "Priority";
/**
 * Each status has a numeric key and a display name. toString returns the display name, so
 * get(String) matches names such as "Completed", not constant names such as "DONE", and case must
 * match.
 */
enum STATUS {
	  /**
	   * HISTORY's key 1000 lies outside the 0 to 6 range of the others. CachedMediaService turns a
	   * "History" job into Completed or Error.
	   */
	  DONE(3,"Completed"),ERROR(4,"Error"),HISTORY(1000,"History"),
	  PROCESSING(2,"Processing"),CANCELLED(6,"Cancelled"),
	  PENDING(1,"Pending"),PAUSED(5,"Paused"),
	  LIMBO(0,"Limbo");
	  
	  
	  private static final Map<String,STATUS> lookupByName = new HashMap<String,STATUS>();
	  private static final Map<Integer,STATUS> lookupByKey = new HashMap<Integer,STATUS>();		       
	  static {
	    // Keys and names must be unique. A duplicate would silently replace the earlier entry in
	    // the lookup maps.
	    for(STATUS s : EnumSet.allOf(STATUS.class)){
	      lookupByName.put(s.toString(),s);
	      lookupByKey.put(s.toKey(),s);
	    }
	  }
	  /**
	   * Return STATUS that is associated with the passed name
	   */
	  public static STATUS get(String code) {
	    STATUS s= lookupByName.get(code);
	    if (s==null)                                                     
	      	throw new IllegalArgumentException("Unknown Enum :" + code); 
	    return s;
	}
	  /**
	   * Return STATUS that is associated with the passed key
	   */
	  public  static STATUS get(int key) {
		    // An unknown key throws IllegalArgumentException rather than returning null.
		    STATUS s= lookupByKey.get(key);
		    if (s==null)                                                     
		      	throw new IllegalArgumentException("Unknown Enum code:" + key); 
		    return s;
	}
	  private final String name;
	  private final int key;
	  STATUS(int key,String name) {	  
		    this.name=name;
		    this.key=key;
	  }	

	  /**Return the human legible name of the status*/
    public String toString(){
	    	return name;
    }
    /**Return the associated key of the status*/
    public int toKey(){
    	return key;
    }
};
	
    /** Return a collection of jobs */
    Collection<IMediaServiceJobInfo> getAllJobsInfo();
    /** Set the priority of a job */
	boolean setPriority(String jobid,int priority)throws MediaServiceFailedException;
	/** Login to the media service */
	int login()throws MediaServiceFailedException;
	
	/** Retry a failed job*/
	boolean  retryJob(String jobid)throws MediaServiceFailedException;
	/** Log out from media service */
	int logout()throws MediaServiceFailedException; 
	
	/** Delete a job */ 
	boolean deleteJob(String jobid)throws MediaServiceFailedException;
	/** Cancel a job */ 
	boolean cancelJob(String jobid)throws MediaServiceFailedException;
	
	/** Get the status of the Job */
	IMediaServiceJobInfo getJobInfo(String jobid)throws MediaServiceFailedException;
	/** Set the DMS update interval in millseconds */
	void setUpdateDMSInterval(long interval);
	/** Get the DMS update interval in millseconds */
	long getUpdateDMSInterval();
	
	/** Return the last time DMS was actually updated */
	long getLastDMSUpdatedTime();
	
	public static final String JOB_PROVIDER_NAME = "Requested Provider";
}
