package com.dratetro.central.services.process;

/**
 * Plugs a process type into ProcessClassesRegistry. createInstance returns objects of
 * getProcessClass().
 */
public interface ProcessProvider
{

   /**
    * Returns the class of the provided process provider
    */
   Class<? extends AbstractProcess> getProcessClass();

   /**
    * Returns an instance of class provided by getProcessClass() method
    */
   AbstractProcess createInstance();

}
