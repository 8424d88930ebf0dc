/*
 * Handles provider registration and user process submission. Process providers are added to or
 * removed from the shared ProcessClassesRegistry singleton. User processes are validated, linked
 * to an optional parent and handed to the injected UserProcessRegistry. setRegistry must be called
 * before any submission, since submitUserProcess calls the registry directly. REST resource
 * classes come from a new ResourcesProvider on each call.
 */
package com.dratetro.central.services.process;

import com.dratetro.central.services.process.registry.ProcessClassesRegistry;
import com.dratetro.central.services.process.registry.UserProcessRegistry;
import com.dratetro.central.services.process.rest.ResourcesProvider;
import com.dratetro.central.services.rest.resource.provider.ClassesProvider;

import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ProcessComponent implements ClassesProvider, ProcessService
{
   private static final Logger LOG = Logger.getLogger(ProcessComponent.class.getName());

   private UserProcessRegistry registry;

   public synchronized void addProcessProvider(ProcessProvider provider)
   {
      ProcessClassesRegistry.getInstance().registerProvider(provider);
      LOG.info("Added process class " + provider.getProcessClass().getName());
   }

   public synchronized void removeProcessProvider(ProcessProvider provider)
   {
      ProcessClassesRegistry.getInstance().unregisterProvider(provider);
      LOG.info("Removed process class " + provider.getProcessClass().getName());
   }

   /**
    * Clears the reference whichever registry is passed in.
    */
   public synchronized void unsetRegistry(UserProcessRegistry registry)
   {
      this.registry = null;
   }

   public synchronized void setRegistry(UserProcessRegistry registry)
   {
      this.registry = registry;
   }

   @Override
   public Set<Class<?>> getClasses()
   {
      return new ResourcesProvider().getClasses();

   }

   /**
    * @see com.dratetro.central.services.process.ProcessService#submitUserProcess(com.dratetro.central.services.process.UserProcess, java.lang.String)
    */
   @Override
   public String submitUserProcess(@Nonnull UserProcess userProcess, @Nullable String parentId)
   {
      // Both the process and its user info are required. A missing one throws
      // IllegalArgumentException before anything is registered.
      if (userProcess == null)
         throw new IllegalArgumentException("userProcess");
      if (userProcess.getUserInfo() == null)
         throw new IllegalArgumentException("userInfo must be set.");

      // The parent id, possibly null, is set before registration so the registry sees the link.
      // The id returned is the UUID fixed when the process was constructed.
      userProcess.setParentId(parentId);
      registry.submitUserProcess(userProcess);
      return userProcess.getId();
   }

   /**
    * @see com.dratetro.central.services.process.ProcessService#submitUserProcess(com.dratetro.central.services.process.UserProcess)
    */
   @Override
   public void submitUserProcess(@Nonnull UserProcess userProcess)
   {
      // Same as the two-argument form with no parent, with the returned id dropped.
      submitUserProcess(userProcess, null);
   }
}
