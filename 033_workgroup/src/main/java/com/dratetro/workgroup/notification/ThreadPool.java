/*
 * Runs Runnables on a fixed set of worker threads that share one FIFO queue. fillThreadPool starts
 * each thread as soon as it is created, so the pool name and size must be set before
 * commonConstruct runs. addToThreadPoolQueue appends a task and wakes one waiting worker, and each
 * worker takes the head of the queue under the queue's lock and runs it after releasing the lock.
 * stop raises a flag and sends one notify per listed thread; each worker leaves its loop at its
 * next check and removes itself from m_threadPool.
 */
package com.dratetro.workgroup.notification;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
//@EndHeader

final
class
ThreadPool {

   public ThreadPool() {
      commonConstruct();
   }

   /**
    * The setters must run first, because fillThreadPool reads the size and the name.
    */
   public ThreadPool(String threadPoolName, int threadPoolSize) {
      setThreadPoolName(threadPoolName);
      setThreadPoolSize(threadPoolSize);
      commonConstruct();
   }

   void commonConstruct() {

      fillThreadPool();
   }

   boolean m_shuttingDown = false;

   public void stop() {
      try {
         m_shuttingDown = true;
         // Each notify wakes at most one waiting worker, so one notify is sent per thread counted
         // at this moment.
         int threadPoolCount = m_threadPool.size();
         for (int i = 0; i < threadPoolCount; i++) {
            synchronized(m_threadPoolQueue) {
               m_threadPoolQueue.notify();
            }
         }
      }
      catch (Throwable t) {
         // Put everything in a big try so there is a chance to log
         m_logger.log(Level.SEVERE, getClass().getName() + " stop(...) failed.  Exception: " + t, t);
      }
   }

   private final Logger m_logger = Logger.getLogger(getClass().getName());

   private
   int m_threadPoolSize = 10;

   public
   int getThreadPoolSize() {
      return m_threadPoolSize;
   }

   void setThreadPoolSize(int threadPoolSize) {
      m_threadPoolSize = threadPoolSize;
   }

   private
   String m_poolName = "Thread Pool";

   public
   String getThreadPoolName() {
      return m_poolName;
   }

   void setThreadPoolName(String poolName) {
      m_poolName = poolName;
   }

   private
   Vector<ThreadPoolThread> m_threadPool = new Vector<ThreadPoolThread>();

   private
   void fillThreadPool() {
      // A size of 0 creates no workers, so queued tasks are never run.
      for (int i=0; i < m_threadPoolSize; i++) {
         m_threadPool.addElement(new ThreadPoolThread(getThreadPoolName()));
      }
   }

   public
   void addToThreadPoolQueue(Runnable runnableObject) {
      try {
         synchronized(m_threadPoolQueue) {
            m_threadPoolQueue.addElement(runnableObject);
            // notify wakes a single worker for the single added task.
            m_threadPoolQueue.notify();
         }
      }
      catch (Throwable t) {
         // Put everything in a big try so there is a chance to log
         m_logger.log(Level.SEVERE, getClass().getName() + " addToThreadPoolQueue(...) failed.  Exception: " + t, t);
      }
   }

   private final Vector<Runnable> m_threadPoolQueue = new Vector<Runnable>();

   private class ThreadPoolThread extends Thread {
      ThreadPoolThread(String name) {
         super(name);
         start();
      }

      public void run() {
         try {
            String ct = null;
            Runnable runnableObject = null;
            while (!m_shuttingDown) {
               try {
                  runnableObject = null;
                  synchronized(m_threadPoolQueue) {
                     // After a wake-up the queue can still be empty (a wake-up from stop, or a
                     // task already taken by another worker), so the size is checked again and
                     // runnableObject stays null.
                     if(m_threadPoolQueue.isEmpty()) {
                        m_threadPoolQueue.wait();
                     }
                     if (m_threadPoolQueue.size() > 0) {
                        runnableObject = m_threadPoolQueue.elementAt(0);
                        m_threadPoolQueue.removeElementAt(0);
                     }
                  }
                  if (runnableObject != null) {
                     // The task runs outside the lock, so other workers can take tasks while it
                     // runs.
                     runnableObject.run();
                  }
               }
               catch(InterruptedException ie) {
                  m_logger.log(Level.SEVERE, "ThreadPoolThread.run exception.  Interrupted Exception: " + ie, ie);
                  break;
               }
               catch(Throwable t) {
                  m_logger.log(Level.SEVERE, "ThreadPoolThread.run exception.  Exception: " + t, t);
                  m_logger.log(Level.WARNING, "ThreadPoolThread.run exception.  Exception: " + t, t);
               }
            }
         }
         catch (Throwable t) {
            m_logger.log(Level.SEVERE, getClass().getName() + " run(...) failed.  Exception: " + t, t);
         }
         // Removing itself keeps a later stop from counting threads that have already ended.
         m_threadPool.removeElement(this);
      }
   }

}
