package com.dratetro.central.services.process;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Read view of a background process, used for listing and ordering. update is its only mutating
 * method.
 */
public interface BackgroundProcess
{
   /**
    * @return ms from 1970. when process was created
    */
   long getCreatedAt();

   ProcessState getState();

   /**
    * Progress of background process
    * 
    * @return Range from 0 to 100 means valid value has been provided. Values -1 means no information about progress
    */
   int getProgress();

   /**
    * @return name of the process to be displayed in the UI
    */
   String getName();

   /**
    * Groups as one parent process.
    * 
    * @return group name of the process.
    */
   String getGroup();

   /**
    * @return more detailed description of the process.
    */
   String getMessage();

   /**
    * Special flag, that influences the processing order. Commonly 100.
    */
   int getRanking();

   /**
    * @return the priority of the process. It is used along with the ranking. If it is null then ranking is used.
    */
   String getPriority();

   /**
    * Returns the identifier of the parent process if any.
    */
   String getParentId();

   /**
    * Returns unique identifier in the scope of this process manager
    */
   String getId();
   
   /**
    * Updates the properties of the process. 
    * @param map the properties to update
    */
   void update(@Nonnull Map map);
      
}
