/*
 * Lifecycle states of a process, each paired with a human-readable title that getTitle returns.
 */
package com.dratetro.central.services.process;

public enum ProcessState
{
   CREATED("Created"),
   RUNNING("Running"),
   FAILED("Failed"),
   CANCELLED("Canceled"),
   CANCELLING("Canceling"),
   COMPLETED("Completed");

   private String title;

   ProcessState(String title)
   {
      this.title = title;
   }

   public String getTitle()
   {
      return title;
   }

}
