/*
 * Defines the key type and the fixed set of keys under which a media-service job's properties are
 * stored, plus the contract for reading, writing, copying and exporting those properties. Code
 * elsewhere in this program reads values by these keys and casts them, for example JOB_ID and
 * JOB_STATUS, to String. Keys compare by name, so a key built later with the same name matches one
 * of these constants.
 */
package com.dratetro.central.rnc.mediaservice;

import java.util.Map;

public interface IMediaServiceJobInfo {
	/**
	 * A named key with a transient flag; the flag is only stored and reported by isTransient.
	 */
	public static class MSkey {
        
        private String    name;

        private boolean   transientType;

        @Override
        public boolean equals(final Object obj) {
            // Identity match first; otherwise the names are compared through toString, so the
            // transient flag is ignored and even the plain String "JOB_ID" counts as equal to
            // JOB_ID.
            if (super.equals(obj)) {
                return true;
            } else {
                return toString().equals(obj.toString());
            }
        }

        public boolean isTransient() {
            return transientType;
        }

        public MSkey(String name, boolean transientType){
            this.name = name;
            this.transientType = transientType;
        }

        @Override
        public String toString() {
            return name;
        }

        public final static MSkey toKey(String name, boolean transientType) {
            return new MSkey(name, transientType);
        }

        /**
         *it will set transientType to false
         */
        public final static MSkey toKey(String name) {
            return new MSkey(name, false);
        }
}
	
	/**
	 * Host, user and password keys for both services are built with the transient flag set, as are
	 * JOB_DISPLAY_NAME and Priority further down.
	 */
	public static final MSkey MSHOSTNAME = MSkey.toKey("MSHOSTNAME", true);
	public static final MSkey MSUSERNAME = MSkey.toKey("MSUSERNAME", true);
	public static final MSkey MSPASSWORD = MSkey.toKey("MSPASSWORD", true);
	
	public static final MSkey AMHOSTNAME = MSkey.toKey("AMHOSTNAME", true);
	public static final MSkey AMUSERNAME = MSkey.toKey("AMUSERNAME", true);
	public static final MSkey AMPASSWORD = MSkey.toKey("AMPASSWORD", true);
	
	public static final MSkey MOB_ID = MSkey.toKey("MOB_ID");
    
    public static final MSkey MOB_NAME = MSkey.toKey("MOB_NAME");

	/**
	 * The key's name, which toString returns, may differ from the constant's name: here it is
	 * lower-case "moniker", and JOB_GROUP_ID's name is "GROUP_ID".
	 */
	public static final MSkey MONIKER = MSkey.toKey("moniker");

	public static final MSkey JOB_PERCENT_COMPLETED = MSkey.toKey("JOB_PERCENT_COMPLETED");
	
	public static final MSkey JOB_STATUS = MSkey.toKey("JOB_STATUS");
	
	public static final MSkey JOB_START_TIME = MSkey.toKey("JOB_START_TIME");
	
	public static final MSkey JOB_COMPLETED_TIME = MSkey.toKey("JOB_COMPLETED_TIME");
	
	public static final MSkey JOB_DETAILS = MSkey.toKey("JOB_DETAILS");

	public static final MSkey JOB_RESULT = MSkey.toKey("JOB_RESULT");

	public static final MSkey JOB_ID = MSkey.toKey("JOB_ID");
	public static final MSkey JOB_GROUP_ID = MSkey.toKey("GROUP_ID");
	public static final MSkey JOB_GROUP_DISPLAY_NAME = MSkey.toKey("GROUP_DISPLAY_NAME");
	public static final MSkey JOB_DISPLAY_NAME = MSkey.toKey("JOB_DISPLAY_NAME",true);

	public static final MSkey Priority = MSkey.toKey("Priority",true);

	public Object getValue(MSkey key) throws NoSuchFieldError;
	
	public void setValue(MSkey key, Object value);
	
	public void setValueNotEmpty(MSkey key, String value);

	public Object getValue(MSkey key, Object defaultValue);
	
	public Map<String, String> toDMSParameters(); 
	
	
	public IMediaServiceJobInfo clone();
	
	
    public IMediaService.STATUS getJobStatus();
    
    public String getJobMessage();
    
   

}
