package com.dratetro.central.services.process;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The one-argument form submits without a parent and does not return the id. getId on the process
 * still gives it.
 */
public interface ProcessService
{
   /**
    * Submits the process to the process manager for execution.
    * 
    * @param parentId
    *           optional ID of a parent process.
    * @return Returns assigned ID of the user process.
    */
   String submitUserProcess(@Nonnull UserProcess userProcess, @Nullable String parentId);

   /**
    * Submits the process to the process manager for execution.
    */
   void submitUserProcess(@Nonnull UserProcess userProcess);
}
