/*
 * Base class for background processes. It holds the identity, state, progress, message, ranking,
 * parent link and context map for one process, and subclasses supply execute, stateChanged,
 * dispose and getType. The id is a random UUID string fixed at construction, and createdAt is the
 * construction time in milliseconds. State changes go through setState, which passes both the old
 * and the new state to stateChanged. Progress starts at -1 and can be reset to -1 at any time.
 */
package com.dratetro.central.services.process;

import com.dratetro.central.services.process.context.ProcessContext;
import com.dratetro.central.services.process.manager.ProcessManager;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

public abstract class AbstractProcess implements BackgroundProcess
{
   private volatile ProcessState state = ProcessState.CREATED;
   /**
    * -1 means there is no progress information. setProgress accepts only 0 to 100, so -1 can be
    * restored only through resetProgress.
    */
   private volatile int progress = -1;
   private final String id = UUID.randomUUID().toString();
   private ProcessManager manager;
   private ProcessContext context = new ProcessContext();
   private volatile String parentId;
   private final long createdAt;
   private volatile String message;
   /**
    * Default ranking is 100 until setRanking changes it.
    */
   private volatile int ranking = 100;

   protected AbstractProcess()
   {
      createdAt = System.currentTimeMillis();
   }
   
   public ProcessContext getContext()
   {
      return this.context;
   }

   public void setContext(ProcessContext context)
   {
      this.context = context;
   }

   /**
    * Returns true when the work finished and false when it stopped without completing.
    * PooledProcessManager maps these to COMPLETED and CANCELLED, and maps a ProcessFailedException
    * to FAILED.
    */
   public abstract boolean execute() throws ProcessFailedException;

   public abstract void stateChanged(@Nonnull ProcessState stateFrom, @Nonnull ProcessState stateTo);

   /**
    * @see com.dratetro.central.services.process.BackgroundProcess#update(java.util.Map)
    */
   @Override
   public void update(@Nonnull Map properties)
   {
      // Override by the inheritors if they support update
   }

   public abstract void dispose();

   @Override
   public final String getId()
   {
      return id;
   }

   @Override
   public int getProgress()
   {
      return progress;
   }

   /**
    * Sets progress of the process.
    * 
    * @param progress
    *           [0, 100]
    */
   public void setProgress(int progress)
   {
      // Rejects values outside 0 to 100, such as 101 or -1, so the -1 marker for unknown progress
      // cannot be set here.
      if (progress < 0 || progress > 100)
         throw new IllegalArgumentException("Wrong progress progress. Value: " + progress);
      this.progress = progress;
   }

   public void resetProgress()
   {
      this.progress = -1;
   }

   public ProcessManager getManager()
   {
      return manager;
   }

   public void setManager(ProcessManager manager)
   {
      this.manager = manager;
   }

   public ProcessState getState()
   {
      return state;
   }

   public void setState(ProcessState newState)
   {
      ProcessState oldState = state;
      this.state = newState;
      // Runs after the field is written, so getState() inside stateChanged already returns
      // newState. No check is made that the transition is allowed or that the state actually
      // differs.
      stateChanged(oldState, newState);
   }
   
   public abstract String getType();

   /**
    * @see com.dratetro.central.services.process.BackgroundProcess#getCreatedAt()
    */
   @Override
   public long getCreatedAt()
   {
      return createdAt;
   }

   /**
    * @see com.dratetro.central.services.process.BackgroundProcess#getRanking()
    */
   @Override
   public int getRanking()
   {
      return ranking;
   }

   public void setRanking(int ranking)
   {
      this.ranking = ranking;
   }

   /**
    * @see com.dratetro.central.services.process.BackgroundProcess#getPriority()
    */
   @Override
   public String getPriority()
   {
      // Override by the inheritors if they support priorities
      return null;
   }
   
   /**
    * @see com.dratetro.central.services.process.BackgroundProcess#getMessage()
    */
   @Override
   public String getMessage()
   {
      return this.message;
   }

   public void setMessage(String message)
   {
      this.message = message;
   }
   
   /**
    * @see com.dratetro.central.services.process.BackgroundProcess#getParentId()
    */
   @Override
   public final String getParentId()
   {
      return this.parentId;
   }

   /**
    * Package-private, so only code in this package, such as ProcessComponent.submitUserProcess,
    * can link a process to a parent.
    */
   void setParentId(String parentId)
   {
      this.parentId = parentId;
   }
}
