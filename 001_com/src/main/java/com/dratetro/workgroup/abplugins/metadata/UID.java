package com.dratetro.workgroup.abplugins.metadata;

import com.dratetro.ummd.UMID;

import java.util.Calendar;

public class UID {
	
	 protected UMID umid = null;
	 
	 /**
	  * Default id used by GenerateUID().
	  */
	 private static final int ALIENBRAIN_MOBID_PREFIX = 464;
	
	 public UID (String s) throws java.lang.NumberFormatException {
		 umid = new UMID(s);
	 }

	 private UID (int id,int major, int minor)  {
		umid = new UMID(id,major,minor);
	 
		}
	 
	//Sets the ID
	 public void setID (String s) {
		 umid = new UMID(s);
	 }
	 
     /**
      * Converts a UID to an OMF string.
      * @return OMF String
      * @exception NumberFormatException if ID not valid
      * @exception IllegalStateException if ID not set
      */
     public String toOMFIDString() throws NumberFormatException, IllegalStateException {
         
         return umid.toOMFString();
     }

     /**
      * Overrides java.lang.Object
      * @return string representation of ID.
      */
     @Override
     public String toString() {
         return umid.toString();
     }
     
     /**
      * Equality is by the string form of the UMID.
      */
     @Override
     public boolean equals(Object inID) {
         boolean result = false;
         if (inID!=null) {
             result = umid.toString().equals((inID instanceof UID ? ((UID)inID).umid : (UMID)inID).toString());
         }
         return result;
     }
     
     public String toAAFIDString() throws IllegalStateException{
		return this.toString();
	}

     public UMID toUMID() {
    	 return this.umid;
     }
     
     /**
      * Shared by all threads and only touched inside the synchronized getTick().
      */
     private static long lastTick = 0;
     public static UID GenerateUID()
     {
    	return GenerateUID(ALIENBRAIN_MOBID_PREFIX);
     }

     /**
      * major packs the wall-clock time into the top three bytes, leaving the low byte 0. For
      * example, 13:45:30 gives 0x0D2D1E00.
      */
     public static UID GenerateUID(int id)
     {
    	Calendar r=Calendar.getInstance();
    	int hour = r.get(Calendar.HOUR_OF_DAY);
    	int minute = r.get(Calendar.MINUTE);
    	int second = r.get(Calendar.SECOND);
    	
    	int major = hour << 24;
    	major |= minute << 16;
    	major |= second << 8;
    	
    	int minor = getTick();
    	return new UID(id, major, minor);
     }
     
     // The minor part uses the lower 24 bits of the system timer. When the timer value
     // is not greater than the last one handed out, the last value is incremented instead,
     // so IDs generated faster than the timer increments stay unique.
     private synchronized static int getTick()
     {
    	long temp =  (System.currentTimeMillis() & 0xFFFFFF);
    	// The 24-bit timer wraps every 16,777,216 ms, about 4.7 hours. After a wrap the value is
    	// below lastTick, so numbering continues upward from lastTick.
    	if ( lastTick >= temp )
    		temp = lastTick+1;
    	lastTick = temp;
    	return (int)temp;
     }
}
