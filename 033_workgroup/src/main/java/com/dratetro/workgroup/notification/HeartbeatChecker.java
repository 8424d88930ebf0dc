package com.dratetro.workgroup.notification;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton that optionally checks for heartbeats on TCPNotificationConsumers
 * <p>
 * This breaks out a single thread of heartbeat checking on behalf of all TCPNotificationConsumers.
 * The singleton getInstance() that returns an instance of this class when there
 * is a shared heartbeat checker.  That behavior depends upon the setup configuration.
 * <p>
 * If a TCPNotificationConsumer is throwing exceptions from within its management of heartbeats,
 * then it might poison the entire full throughput of the singleton.
 */
public class HeartbeatChecker extends Thread {

  /**
   * Pairs a registered consumer with the time its heartbeats were last handled. The time is set at
   * registration and after each check.
   */
  private static class TimeAndConsumer {
    private final TCPNotificationConsumer m_consumer;
    private long m_timeChecked;

    TimeAndConsumer( TCPNotificationConsumer consumer,
                     long timeLastChecked ) {
      m_consumer = consumer;
      m_timeChecked = timeLastChecked;
    }

    TCPNotificationConsumer getConsumer() {
      return m_consumer;
    }

    public long getTimeChecked() {
      return m_timeChecked;
    }

    public void setTimeChecked(long timeChecked) {
      m_timeChecked = timeChecked;
    }
  }

  // ----------------------------------------------------------------------------------
  // Singleton stuff

  private static final Object s_sync = new Object();

  /*
   * Instance of this for the singleton
   */
  private static HeartbeatChecker s_instance;

  /**
   * Logger
   */
  private static Logger s_logger = Logger.getLogger( HeartbeatChecker.class.getName() );

  /**
   * Return the lone instance
   * <p>
   * If the HeartbeatChecker is not configured as these as shared across threads, then the
   * returned value might also be null.
   * @return instance of this, if it is configured to be shared, or null
   * when the intance of this is not used
   */
  public static HeartbeatChecker getInstance( long minimumTimeBetweenHeartbeatCheckingMilliseconds ) {
    // The configuration is read only while no instance exists. Once an instance is running, later
    // calls return it and ignore their interval argument.
    synchronized( s_sync ) {
      if ( s_instance == null ){
        try {
          // When sharing is not configured, or the configuration cannot be read, null is returned
          // and the next call tries again.
          if ( TCPNotificationConsumerSetup.getInstance().isUseSharedHeartbeatChecker() ) {
            s_logger.info( "to check heartbeats, this process is using a shared HeartbeatChecker" );
            s_instance = new HeartbeatChecker( minimumTimeBetweenHeartbeatCheckingMilliseconds );
            s_instance.start();
          }
        } catch ( NotificationException e ) {
          s_logger.log( Level.SEVERE, "cannot get configuration information." , e );
        }
      }
      return s_instance;
    }
  }


  // ----------------------------------------------------------------------------------
  // objects associated with an instance of this


  private final Object m_sync = new Object();

  private LinkedList<TimeAndConsumer> m_timesAndConsumers = new LinkedList<TimeAndConsumer>();


  /**
   * constructor.  Singleton - cannot be directly created.
   */
  private HeartbeatChecker( long minimumTimeBetweenHeartbeatCheckingMilliseconds ) {

    m_maxSleepTimeMilliseconds = minimumTimeBetweenHeartbeatCheckingMilliseconds;

    setName( "HeartbeatChecker singleton" );
    // A daemon thread, so the checker never keeps the JVM alive by itself.
    setDaemon( true );
  }

  /**
   * Main run loop
   */
  public void run() {
    TCPNotificationConsumer consumer = null;
    List<TimeAndConsumer> copiedTimesAndConsumers = new LinkedList<TimeAndConsumer>();
    while ( true ) {
      try {

        s_logger.finest( "HeartbeatChecker is awake" );
        long timeIterationStarted = System.currentTimeMillis();

        // Why copy this list?  A consumer might get added or removed during iterationin!
        synchronized( m_sync ) {
          // The list is copied under the lock so that consumers can be added or removed while
          // handleHeartbeats runs without m_sync held.
          copiedTimesAndConsumers.addAll( m_timesAndConsumers );
        }

        // loop through all the consumers and let then check heartbeats...

        for ( TimeAndConsumer timeAndCon: copiedTimesAndConsumers ) {
          consumer = timeAndCon.getConsumer();
          // Every consumer is handled on this one thread, so a slow consumer delays all those
          // after it in the pass.
          try {
            consumer.handleHeartbeats();
            timeAndCon.setTimeChecked( System.currentTimeMillis() );
          } catch ( Throwable t ) {
            s_logger.log( Level.SEVERE, "HeartbeatChecker: Consumer:" + consumer + " threw", t );
          }
        }

        // wait for m_maxSleepTimeMilliseconds before checking again

        int numIterated = copiedTimesAndConsumers.size();
        copiedTimesAndConsumers.clear();

        s_logger.finest( "HeartbeatChecker going to sleep for:" +
                         m_maxSleepTimeMilliseconds +
                         " after iteration starting:" +
                         timeIterationStarted +
                         " which handled #consumers:" +
                         numIterated );

        // The sleep starts after a pass ends. The gap between the starts of two passes is
        // therefore the pass time plus m_maxSleepTimeMilliseconds.
        Thread.sleep( m_maxSleepTimeMilliseconds );

      } catch ( InterruptedException e ) {
        s_logger.info( "HeartbeatChecker thread exiting" );
        return;
      } catch ( Throwable t ) {
        s_logger.log( Level.SEVERE, "HeartbeatChecker: Consumer:" + consumer + " threw", t );
      }
    }
    // not reached
  }


  /**
   * used to define the time that the heartbeat checking thread should sleep between
   * calls to heartbeat managers of any registered consumer.
   */
  public final long m_maxSleepTimeMilliseconds;

  public long m_thisSleepTimeMilliseconds;


  /**
   * Add a consumer
   * @param tcpNotificationConsumer to add
   */
  public void addConsumer( TCPNotificationConsumer tcpNotificationConsumer ) {
    synchronized( m_sync ) {
      // Removing first keeps at most one entry per consumer. Adding a consumer again resets its
      // check time instead of checking it twice per pass.
      removeConsumer( tcpNotificationConsumer );
      m_timesAndConsumers.addLast( new TimeAndConsumer( tcpNotificationConsumer, System.currentTimeMillis() ) );
      s_logger.finest( "HeartbeatChecker added:" + tcpNotificationConsumer );
    }
  }


  /**
   * Remove a consumer
   * @param tcpNotificationConsumer to remove
   */
  public void removeConsumer( TCPNotificationConsumer tcpNotificationConsumer ) {
    synchronized( m_sync ) {
      Iterator<TimeAndConsumer> iterator = m_timesAndConsumers.iterator();
      while ( iterator.hasNext() ) {
        TimeAndConsumer timeAndConsumer = iterator.next();
        // Matching uses the argument's equals. Only the first match is removed, which is enough
        // because addConsumer never leaves two entries for one consumer.
        if ( tcpNotificationConsumer.equals(timeAndConsumer.getConsumer()) ) {
          iterator.remove();
          s_logger.finest( "HeartbeatChecker removed:" + tcpNotificationConsumer );
          break;
        }
      }
    }
  }

}
