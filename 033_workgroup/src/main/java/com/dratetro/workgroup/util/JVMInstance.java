package com.dratetro.workgroup.util;

/**
 * Supports multiple JVMs running in the same address space with unique local storage.
 * 
 */
public class JVMInstance {
	
	static {
        try
        {
            // Only Exception is caught, so an UnsatisfiedLinkError from loading or from the native
            // calls fails class initialisation.
            FrameworkNativeLibrary.load();
            // The instance is set only if none exists yet, so it is created once per process.
            if (getJVMInstance() == null)
                setJVMInstance();
        }
        catch (Exception err)
        {
        	// failures are ignored
        }

    }
	
	/**
     * Returns the instance of this JVM.
     * 
     * @return JVM instance, or null if not set.
     */
	public static final native Object getJVMInstance() throws Exception;

    /**
     * Sets a (local to this process) unique instance for this JVM.
     */
	public static final native void setJVMInstance() throws Exception;
}
