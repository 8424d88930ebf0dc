/*
 * Forwards relink requests to the native method relinkNative, loading the JavaRelinkBridge library
 * on the first call to relink. Errors from loading the library or calling the native method are
 * logged and reported as false instead of being thrown. MODE_HIGHEST and MODE_LOWEST are values
 * for the mode argument, and main runs two sample relinks one after the other.
 */
package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.common.Log;

public class Relinker{

    public static final int MODE_HIGHEST = 1;
    public static final int MODE_LOWEST = 2;

    /**
     * Set only after loadLibrary succeeds, so a failed load is tried again on the next call.
     * Access is guarded by the synchronized relink.
     */
    private static boolean bAMEIsInitialized = false;

    public static native boolean relinkNative( String master_mob_id, String sequence_mob_id, int mode, String storage );

    // Loads the native bridge on first use, then calls the native relinker; synchronized so calls are serialized.
    public static synchronized boolean relink( String master_mob_id, String sequence_mob_id, int mode, String storage ){
                
        Log.getInstance();

        if( !bAMEIsInitialized ){
            try{
                System.loadLibrary("JavaRelinkBridge");
                bAMEIsInitialized = true;
            } catch( UnsatisfiedLinkError err ){
                Log.write( err );
                // A failed load returns false before the native method is called.
                return false;
            } catch( SecurityException err ){
                Log.write( err );
                return false;
            }
        }
             
        try{
            return relinkNative( master_mob_id, sequence_mob_id, mode, storage);
        } catch( UnsatisfiedLinkError err ){
            Log.writeError("UnsatisifedLinkError calling native method");
            Log.write( err );
        } catch( SecurityException err ){
            Log.writeError("SecurityException calling native method");
            Log.write( err );
        }
        // Reached only when the native call threw one of the two caught errors.
        return false;
    }
    
    public static void main( String[] args){
        
        try{
            Log.writeDebug("Relinking");
            // The second call in main skips loading because the flag is already set.
            boolean success = relink( "c:\\foobar.aaf", "c:\\fooblaz.aaf", 1, "samplegroup" );
            Log.writeDebug("done : " + success );
            Log.writeDebug("Relinking again");
            success = relink( "c:\\foobar.aaf", "c:\\fooblaz.aaf", 1, "samplegroup" );
            Log.writeDebug("done : " + success );
        } catch( Exception e ){
            e.printStackTrace();
        }
        
    }
}
