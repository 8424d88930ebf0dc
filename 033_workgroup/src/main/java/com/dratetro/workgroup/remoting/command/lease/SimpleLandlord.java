package com.dratetro.workgroup.remoting.command.lease;

import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.sun.jini.landlord.Landlord;
import com.sun.jini.landlord.LandlordLease;
import com.sun.jini.landlord.LeaseFactory;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.export.Exporter;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Landlord protocol implementation, used for RMI clients to track active client-side tasks.  This object
 * manages a remote landlord object.  When a server creates a remote object useful for client tasking
 * (such as a remote event listener), it can use a lease obtained from a SimpleLandlord to 'track' the
 * object.
 *
 * This is primarily used in cases where an external process must call back into the local process.  Once
 * a lease has been obtained, in order to maintain tracking on an ISimpleLeasedTask object, the ISimpleLeasedTask
 * object and lease must be sent to the SimpleLanlord.trackLeasedTask() method.
 *
 * The created lease must be renewed using a SimpleLeaseRenewalManager before it expires (its duration can
 * be customized using the SimpleLandlord constructor).  When a remote listener (or callback) needs to
 * be released, the implementor of the listener can called SimpleLanlord.cancelLeasedTask() to dismantle
 * the listener.  Once a lease is canceld, it is no longer available for renewal.
 *
 * when all client-side activity has completed and it is safe to cancel remote tasks, the
 * SimpleLeaseRenewalManager.cancelAll() can be used to dismantle all tasks associated with a lease.
 * Cancelling the lease will cause the Landlord service to invoke the ISimpleLeasedTaskCancellListener.taskCancelled() for
 * each call to ISimpleLandlord.trackLeasedTask().  This is the mechanism that will dismantle all remote tasks.
 *
 * Careful clients will wrap all dismantling calls (such UnicastRemoteObject.unexport(), in try/catch blocks,
 * as they may throw.
 */

public class SimpleLandlord {

	//************************************************************************
	//************************************************************************

   /**
    * Actual Landlord implementation
    */
   static class SimpleLandlordImpl implements Landlord {

      //************************************************************************
      // Private types
      //************************************************************************

      /**
       * this tracks all active tasks tied to a lease
       */
      private static class TaskInfo {
         /**
          * The task as registered. It is handed back to the listener when the task or its whole
          * lease is canceled.
          */
         ISimpleLeasedTask m_task;
         ISimpleLeasedTaskCancelListener m_listener;
         TaskInfo(ISimpleLeasedTask task, ISimpleLeasedTaskCancelListener listener) {
            m_task = task;
            m_listener = listener;
         }
      }

      /**
       * associated task information w/lease
       */
      private static class LeaseInfo {
         /**
          * Absolute time in epoch milliseconds. renew resets it to now + m_leaseMS, and
          * scrubLeases cancels the lease once it has passed.
          */
         long m_expiration;
         /**
          * Tasks registered against this lease. Canceling the lease notifies every entry here.
          */
         Map<SimpleLeasedTaskID, TaskInfo> m_mapTaskIDToTaskInfo;
         LeaseInfo(long expiration) {
            m_expiration = expiration;
            m_mapTaskIDToTaskInfo = new HashMap<SimpleLeasedTaskID, TaskInfo>();
         }

      }
      
      //************************************************************************
      // Private Members
      //************************************************************************
      private transient Exporter m_exporter;
      private transient Landlord m_proxy;
      private final long m_leaseMS;
      private Uuid m_uuid;
      private transient LeaseFactory m_leaseFactory;

      /**
       * Guards both maps and every LeaseInfo. It is never held while a cancel listener runs, since
       * listeners are application code.
       */
      private Object m_sync = new Object();
      private Map<Uuid, LeaseInfo> m_mapLeaseIDToLeaseInfo = new HashMap<Uuid, LeaseInfo>();
      /**
       * Every ID here is also in exactly one LeaseInfo task map. Both maps are added to and
       * removed from together under m_sync.
       */
      private Map<SimpleLeasedTaskID, ISimpleLeasedTask> m_mapTaskIDToTask = new HashMap<SimpleLeasedTaskID, ISimpleLeasedTask>();
      private Timer m_timer;

      //************************************************************************
      // Package-private Methods - mostly guarded by SimpleLandlord.m_entered to
      //                           ensure only one thread is ever calling in
      //************************************************************************

      /**
       * only called by mgr
       * @param exporter 
       */
      SimpleLandlordImpl(Exporter exporter, long leaseMS) {
         m_exporter = exporter;
         m_leaseMS = leaseMS;
         m_uuid = UuidFactory.generate();
         m_timer = new Timer(true);//thread executes in background -- doesn't prevent Java shutdown
         // Scrubs run every m_leaseMS, not at each lease's expiry. With the default 300000 ms, a
         // lease can go unscrubbed for up to about 600000 ms after its last renewal.
         m_timer.schedule(
            new TimerTask() {
                /** Timer thread calles back here to scrub expired leases -- runs on Timer's single thread */
                public void run() {
                    scrubLeases();
                }
            },
            m_leaseMS,//first scrub after m_leaseMS milliseconds, then every m_leaseMS milliseconds
            m_leaseMS);
         try {
            // Leases carry the exported proxy rather than this object, so remote renew and cancel
            // calls arrive here.
            m_proxy = (Landlord) m_exporter.export(this);
         } catch (ExportException ee) {
            s_logger.log(Level.SEVERE, "failed to export landlord!", ee);
            m_timer.cancel();
            throw new IllegalStateException("failed to export landlord", ee);
         }
         if (m_proxy != null)
             m_leaseFactory = new LeaseFactory(m_proxy, m_uuid);
      }
      
      /**
      * Cancels leases whose expiration has passed
      */
     void scrubLeases() {
        // careful here!  we're going to make SimpleLandlord calls -- can't do these
        // while holding 'sync' -- there's a deadlock scenario
        List<Uuid> expiredLeasesToScrub = new ArrayList<Uuid>();
        synchronized (m_sync) {
           long now = System.currentTimeMillis();
           for (Map.Entry<Uuid, LeaseInfo> entry : m_mapLeaseIDToLeaseInfo.entrySet()) {
              Uuid leaseID = entry.getKey();
              LeaseInfo info = entry.getValue();
              if (info.m_expiration < now) {
                 s_logger.info("Lease has expired:" + leaseID);
                 expiredLeasesToScrub.add(leaseID);
              }
           }
        }//synchronized

        // Cancels run one after another on the timer thread, so every cancel listener for an
        // expired lease is called on that thread.
        for (int i=0; i < expiredLeasesToScrub.size(); i++) {
           Uuid leaseID = expiredLeasesToScrub.get(i);
           try {
              //Cancels the lease among other things
              cancel(leaseID);
           } catch (UnknownLeaseException exc) {
              //this is OK -- explicit cancel must have beat timer
              s_logger.fine("scrubber failed to cancel expired lease, " +
                            "probably because it was explicitly canceled:" + leaseID);
           } catch (RemoteException exc) {
              //really shouldn't happen since this is a local call -- huh?
              s_logger.severe("remoteException on local call to cancel? for lease:" + leaseID);
           } catch (RuntimeException exc) {
              s_logger.log(Level.SEVERE, "cancel listener threw while scrubbing lease:" + leaseID, exc);
           }
        }
     }
      
     
      /**
       * Called by SimpleLandlord thru mgr
       * @return gets new lease 
       */
      SimpleLease makeLease(String leaseInfo) {
         SimpleLease retLease;
         synchronized (m_sync) {
            Uuid leaseID = UuidFactory.generate();
            long nowMS = System.currentTimeMillis();
            // Example: with the default 300000 ms period, a lease made at now=1000 expires at
            // 301000.
            long expiration = nowMS + m_leaseMS;
            // leaseID becomes the lease's Uuid, which comes back as the leaseID argument of renew
            // and cancel.
            LandlordLease landlordLease = m_leaseFactory.newLease(leaseID, expiration);
            retLease = new SimpleLease(landlordLease, leaseInfo);
            m_mapLeaseIDToLeaseInfo.put(leaseID, new LeaseInfo(expiration));
         }//synchronized
         return retLease;
      }
      
      /**
      * Called by SimpleLandlord thru mgr
      */
        void trackLeasedTask(ISimpleLeasedTask task, ISimpleLeasedTaskCancelListener listener) {
            if (task == null || listener == null)
                throw makeIllegalArgument(Level.SEVERE, "null parms not allowed");
            synchronized (m_sync) {
               // Lease and ID are read from the task itself, so setLease and setID must happen
               // before tracking.
               SimpleLease lease = task.getLease();
               if (lease == null)
                  throw makeIllegalArgument(Level.SEVERE, "null lease not allowed");
               // The lease's referent Uuid is the leaseID given to newLease in makeLease, which is
               // the key of m_mapLeaseIDToLeaseInfo.
               Uuid leaseID = lease.getLease().getReferentUuid();
               SimpleLeasedTaskID id = task.getID();
               if (id == null)
                  throw makeIllegalArgument(Level.SEVERE, "null task ID not allowed");
               //lease must be known
               LeaseInfo info = m_mapLeaseIDToLeaseInfo.get(leaseID);
               // An expired lease has already been removed by the scrubber, so tracking against it
               // fails here too.
               if (info == null)
                  throw makeIllegalArgument(Level.SEVERE, "unknown (possibly canceled) lease: " + leaseID);
               //can't reintro tasks (once cancelled, can't register again against same task)
               if (m_mapTaskIDToTask.containsKey(id))
                  throw makeIllegalArgument(Level.SEVERE, "cannot reintroduce task");
               // The duplicate check covers every lease, so an ID can be tracked under only one
               // lease at a time. A canceled ID has been removed from both maps, so this check no
               // longer finds it.
               info.m_mapTaskIDToTaskInfo.put(id, new TaskInfo(task, listener));
               m_mapTaskIDToTask.put(id, task);
            }//synchronized
      }

      /**
      * Called by SimpleLandlord thru mgr
      */
      void cancelLeasedTask(SimpleLeasedTaskID id) {
          if (id == null)
             throw makeIllegalArgument(Level.SEVERE, "null task id not allowed");
          ISimpleLeasedTaskCancelListener listener = null;
          ISimpleLeasedTask task = null;
          synchronized (m_sync) {
            task = m_mapTaskIDToTask.get(id);
            if (task == null) {
               //ignoring this -- already cancelled (perhaps because the lease was canceled
               return;
            }
            SimpleLease lease = task.getLease();
            //everything associated with this task should still be around
            LeaseInfo info  = m_mapLeaseIDToLeaseInfo.get(lease.getLease().getReferentUuid());
            assert (info != null);
            TaskInfo taskInfo = info.m_mapTaskIDToTaskInfo.get(id);
            assert (taskInfo != null);
            listener = taskInfo.m_listener;
            // Removing the ID from both maps before the callback means a repeated cancel of the
            // same ID returns early and never notifies twice.
            m_mapTaskIDToTask.remove(id);
            info.m_mapTaskIDToTaskInfo.remove(id);
          }//synchronized
          listener.taskCancelled(task);//not under synch -- app callback
      }
      
      /**
      * Called by SimpleLandlord thru mgr
      */
      void dispose() {
         // The timer stops first so no new scrub starts during unexport. Tasks still tracked get
         // no cancel callbacks from dispose.
         m_timer.cancel();
         m_exporter.unexport(true);//TODO: hard-wired to true
      }

      //************************************************************************
      // Methods - actual Landlord implementation requirements
      //************************************************************************

      /**
       * Renews a known lease for the fixed lease period; the requested
       * duration is ignored.  Throws UnknownLeaseException for leases that
       * have expired or been canceled.
       */
      public long renew(Uuid leaseID, long duration) throws LeaseDeniedException, UnknownLeaseException, RemoteException {
         //TODO: allow duration in this function
         long retExp = 0;
         synchronized (m_sync) {
            long now = System.currentTimeMillis();
            LeaseInfo info  = m_mapLeaseIDToLeaseInfo.get(leaseID);
            if (info != null) {
               info.m_expiration = now + m_leaseMS;
               // This is the granted duration, not the new expiration: 300000 with the default
               // period, whatever duration was requested.
               retExp = m_leaseMS;
            } else {
               throw new UnknownLeaseException("lease unknown (probably expired or canceled):" + leaseID);
            }
         }
         return retExp;
      }
      
      public void cancel(Uuid leaseID) throws UnknownLeaseException, RemoteException {
         LeaseInfo info = null;
         synchronized (m_sync) {
            info  = m_mapLeaseIDToLeaseInfo.get(leaseID);
             if (info != null) {
               //pull from our tracking mechanisms
               s_logger.info("lease canceled:" + leaseID);
               // Once the entry is gone, any later cancel, renew or scrub of this lease sees it as
               // unknown.
               m_mapLeaseIDToLeaseInfo.remove(leaseID);
               Set<SimpleLeasedTaskID> taskIDs = info.m_mapTaskIDToTaskInfo.keySet();
               Iterator<SimpleLeasedTaskID> iter = taskIDs.iterator();
               while (iter.hasNext()) {
                  Object o = iter.next();
                  m_mapTaskIDToTask.remove(o);
               }
            } else {
               throw new UnknownLeaseException("lease unknown (probably expired or canceled):" + leaseID);
            }
         }//synchronized
         // info can no longer be reached from the maps, so its task map is read outside the lock.
         // Listeners run in HashMap order, not in registration order.
         Collection<TaskInfo> colTaskInfo = info.m_mapTaskIDToTaskInfo.values();
         Iterator<TaskInfo> iter = colTaskInfo.iterator();
         while (iter.hasNext()) {
            TaskInfo taskInfo = iter.next();
            taskInfo.m_listener.taskCancelled(taskInfo.m_task);//outside synchronized -- app callback
         }
      }
      
      /**
      * 1) we iterate thru arrays and call local renew for each UUID
      * 2) these returns are POSITION BASED -- so keep array size the same as input
      * 3) if exception occurs, stick it in RenewResults and report -1 as the length
      */
      public RenewResults renewAll(Uuid[] leaseIDs, long[] leaseDurations) throws RemoteException {
         long[] lengths = new long[leaseIDs.length];
         Exception[] exceps = new Exception[leaseIDs.length];//could be null
         int failed = 0;
         for (int i=0; i < leaseIDs.length; i++) {
             try {
               // The catch takes any Exception. If leaseDurations is shorter than leaseIDs, the
               // index error lands here and that slot reports -1 instead of the call throwing.
               lengths[i] = renew(leaseIDs[i], leaseDurations[i]);
             } catch (Exception exc) {
               lengths[i] = -1;
               exceps[failed++] = exc;//one entry per failed lease, in order
             }
         }
         return (failed == 0) ? new RenewResults(lengths) : new RenewResults(lengths, Arrays.copyOf(exceps, failed));
      }//renewAll

        /**
         * The raw Map comes from the Landlord interface. Null means every lease was canceled.
         */
        public Map cancelAll(Uuid[] leaseIDs) throws RemoteException {
            return cancelAllImpl(leaseIDs);
        }

        //return the list of Exceptions or null if none
        private Map<Uuid, Exception> cancelAllImpl(Uuid[] leaseIDs) {
            Map failures = new HashMap();
            for (int i = 0; i < leaseIDs.length; i++) {
                try {
                    // A listener that throws ends that lease's cancel early. Its remaining
                    // listeners are skipped, and the exception is recorded under that lease's ID.
                    cancel(leaseIDs[i]);
                } catch (Exception exc) {
                    failures.put(leaseIDs[i], exc);
                }
            }
            return failures.isEmpty() ? null : failures;
        }

   }

   //************************************************************************
   // Static Private Members
   //************************************************************************
   private static Logger s_logger = Logger.getLogger(SimpleLandlord.class.getPackage().getName());
   /**
    * 300000 ms.
    */
   private static final long s_defaultLeasePeriod = 1000 * 60 * 5;//5 minutes
   private static final String s_disposedMsg = "cannot use disposed SimpleLandlord";

   //************************************************************************
   // Non-Static Private Members
   //************************************************************************
   private SimpleLandlordImpl m_impl;
   /**
    * Guards only m_entered. Calls into m_impl run outside it.
    */
   private final Object m_syncEntry;//very first thing, set m_entered->true
   /**
    * Set for the whole of any public call. A second call while it is set, whether from a cancel
    * listener or another thread, throws instead of waiting.
    */
   private boolean m_entered; // enter only if sync is false, set true, set false before leave

    //************************************************************************
    // Constructors - all funnel thru main ctor
    //************************************************************************
   /**
    * ctor that should be used (ensures ConfigurationEntry's fetched)
    * @param service
    * @throws ConfigurationException
    */
   public SimpleLandlord(AbstractServiceImpl service, long leaseMS) throws ConfigurationException {
      // The exporter comes from the service configuration under the name "simplelandlord".
      this(service.getServiceConfiguration().getNewExporter("simplelandlord"), leaseMS);
   }

   /**
    * ctor to be used only by service implementors in testing scenarios.
    */
   SimpleLandlord(Exporter exporter, long leaseMS) {
      m_impl = new SimpleLandlordImpl(exporter, leaseMS);
      m_syncEntry = new Object();
      m_entered = false;
   }

   /**
    * Same as other ctor, passing a default lease period of five minutes.
    * ctor that should be used (ensures ConfigurationEntry's fetched)
    * @param service
    * @throws ConfigurationException
    */
   public SimpleLandlord(AbstractServiceImpl service) throws ConfigurationException {
      this(service, s_defaultLeasePeriod);
   }

   //************************************************************************
   // Methods
   //************************************************************************
   
   public SimpleLease makeLease(String leaseInfo) {
      // The entry flag is taken before the disposed check, so a call overlapping dispose fails on
      // the flag, not on a null m_impl.
      grabEntryLock();
      SimpleLease ret = null;
      try {
         if (m_impl == null) {
            throw makeIllegalState(Level.SEVERE, s_disposedMsg);
         }
         ret = m_impl.makeLease(leaseInfo);
      } finally {
         dropEntryLock();
      }
      return ret;
   }

   public void trackLeasedTask(ISimpleLeasedTask task, ISimpleLeasedTaskCancelListener listener) {
      grabEntryLock();
      try {
         if (m_impl == null) {
            throw makeIllegalState(Level.SEVERE, s_disposedMsg);
         }
         m_impl.trackLeasedTask(task, listener);
      } finally {
         dropEntryLock();
      }
   }

   public void cancelLeasedTask(SimpleLeasedTaskID id) {
      grabEntryLock();
      try {
         if (m_impl == null) {
            throw makeIllegalState(Level.SEVERE, s_disposedMsg);
         }
         // The listener runs while m_entered is set, so it cannot call back into this landlord.
         // Listeners called from scrubLeases or a remote cancel run without the flag.
         m_impl.cancelLeasedTask(id);
      } finally {
         dropEntryLock();
      }
   }
   
   public void dispose() {
      grabEntryLock();
      try {
         if (m_impl == null) {
            throw makeIllegalState(Level.SEVERE, s_disposedMsg);
         }
         m_impl.dispose();
      } finally {
         // Cleared in finally, so the landlord counts as disposed even if unexport throws.
         m_impl = null;
         dropEntryLock();
      }
   }

   public static long defaultLeasePeriod() {
      return s_defaultLeasePeriod;
   }


   SimpleLandlordImpl debugGetImpl() { return m_impl; }

   //************************************************************************
   // Private Methods
   //************************************************************************
   private void grabEntryLock() {
      synchronized (m_syncEntry) {
         if (m_entered)
            throw makeIllegalState(Level.WARNING, "(fail-fast) cannot call SimpleLandlord methods from ISimpleLeaseTaskCancelListener.taskCancelled");
         m_entered = true;
      }
   }

   private void dropEntryLock() {
      synchronized (m_syncEntry) {
         m_entered = false;
      }
   }

   /**
    * Returns the exception rather than throwing it, so call sites read "throw
    * makeIllegalArgument(...)" and the compiler sees the throw.
    */
   private static IllegalArgumentException makeIllegalArgument(Level level, String msg) {
      IllegalArgumentException iae = new IllegalArgumentException(msg);
      s_logger.log(level, msg, iae);
      return iae;
   }

   public static IllegalStateException makeIllegalState(Level level, String msg) {
      IllegalStateException ise = new IllegalStateException(msg);
      s_logger.log(level, msg, ise);
      return ise;
   }

}
