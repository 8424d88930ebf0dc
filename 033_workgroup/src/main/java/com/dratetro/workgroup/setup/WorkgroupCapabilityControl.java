package com.dratetro.workgroup.setup;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <i>A class enabling components of applications to request a sleep
 * period and listeners to be told when sleep starts and ends.</i>
 * <p>
 * Components request sleep by using
 * {@link #sleep(SleepRequest)} specifying the maximum amount of time
 * that they need to be asleep.  Once a sleep request is made,
 * {@link ISleepListener#sleep(com.dratetro.workgroup.setup.WorkgroupCapabilityControl.SleepListenerRequest)}
 * will be called in all listeners added using {@link #addListener(ISleepListener)}.
 * <p>
 * At any time, the component may call {@link #release(SleepRequest)} which
 * removes its sleep request.
 * <p>
 * Once there are no more sleep requests, either released or expired, all
 * {@link ISleepListener#wake()} listeners added using
 * {@link #addListener(ISleepListener)}
 * will be called.
 */
public class WorkgroupCapabilityControl
{
  /**
   * <i>Interface defining sleep and wake points for all listeners,
   * so components react accordingly.</i>
   */
  public interface ISleepListener
  {
    /**
     * <i>Called when sleep starts.</i>
     * <p>
     * Exceptions thrown while notified of a new sleep are logged.
     *
     * @param sleepRequest the sleep period details
     */
    void sleep(SleepListenerRequest sleepRequest);

    /**
     * <i>Called when sleep has ended.</i>
     * <p>
     * Exceptions thrown are logged.
     */
    void wake();
  }

  /**
   * <i>Represents a period of sleep.</i>
   */
  public static class SleepPeriod
  {
    /**
     * End of sleep.
     */
    private final Date m_endTime;

    /**
     * Construct with a period since now.
     *
     * @param period an offset in milliseconds since now)
     */
    SleepPeriod(long period)
    {
      // The end time is fixed at construction. A negative period gives an end that has already
      // passed.
      m_endTime = new Date(System.currentTimeMillis() + period);
    }

    /**
     * Construct with an end time.
     *
     * @param endTime the end time, not <code>null</code>
     */
    SleepPeriod(@NonNull Date endTime)
    {
      m_endTime = endTime;
    }

    /**
     * Gets the remaining time available to handle sleeping.
     *
     * @return the number of milliseconds remaining (relative to now)
     */
    public long getRemainingTime()
    {
      final long offset = m_endTime.getTime() - System.currentTimeMillis();

      // Clamped at zero. An end 5000 ms ahead returns 5000, and an end 200 ms past returns 0.
      return 0 < offset ? offset : 0;
    }

    /**
     * Gets this sleep period's end time.
     * <p>
     * <b>Note:</b> may be in the past.
     *
     * @return the sleep period's end time, never <code>null</code>
     */
    public Date getEndTime()
    {
      // Returns a copy, so callers cannot move the stored end time.
      return new Date(m_endTime.getTime());
    }

    /**
     * Test this sleeps end time against another.
     * @param sleepPeriod to test against
     * @return true if after provided sleep period
     */
    boolean endsAfter(SleepPeriod sleepPeriod)
    {
      return m_endTime.after(sleepPeriod.m_endTime);
    }
  }

  /**
   * <i>A request to sleep that must be released ASAP.</i>
   */
  public static class SleepRequest
  {
    /**
     * The sleep period.
     */
    private final SleepPeriod m_period;

    /**
     * Create a new sleep request of the specified duration.
     *
     * @param period duration in milliseconds from now
     */
    public SleepRequest(long period)
    {
      // The period starts counting when the request is built, not when sleep() is called.
      m_period = new SleepPeriod(period);
    }

    /**
     * Get the sleep period.
     *
     * @return the requested sleep period, never <code>null</code>
     */
    @NonNull
    public SleepPeriod getSleepPeriod()
    {
      return m_period;
    }

    /**
     * Gets end time of sleep.
     *
     * @return the end time, never <code>null</code>
     */
    @NonNull
    Date getEndTime()
    {
      return m_period.getEndTime();
    }
  }

  /**
   * <i>Provide details of a sleep request to sleep listeners.</i>
   */
  public static class SleepListenerRequest
  {
    /**
     * The sleep period of the listener.
     */
    private SleepPeriod m_period;

    /**
     * Create a sleep listener request.
     *
     * @param period representing the sleep period
     */
    SleepListenerRequest(SleepPeriod period)
    {
      m_period = period;
    }

    /**
     * Gets the listener's sleep period.
     *
     * @return the sleep period
     */
    SleepPeriod getSleepPeriod()
    {
      return m_period;
    }
  }

  /**
   * <i>A state of the sleep.</i>
   */
  private class Sleep
  {
    /**
     * The sleep listener request.
     */
    private final SleepListenerRequest m_sleepListenerRequest;

    /**
     * The timer guarding the timeout period.
     */
    private final Timer m_timer;

    /**
     * Create a sleep of the specified endTime.
     *
     * @param endTime end of sleep, not <code>null</code>
     */
    Sleep(@NonNull Date endTime)
    {
      m_sleepListenerRequest = new SleepListenerRequest(new SleepPeriod(endTime));

      /**
       * Create the timer guarding the sleep.
       */
      m_timer = new Timer(true);
      // A daemon timer, so a pending sleep does not keep the JVM alive. The task fires on the
      // timer's own thread at the end time and re-evaluates the requests under the mutex.
      m_timer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          timeout();
        }
      }, endTime);
    }

    /**
     * Gets the sleep listener request.
     *
     * @return a sleep listener request, never <code>null</code>
     */
    SleepListenerRequest getSleepListenerRequest()
    {
      return m_sleepListenerRequest;
    }

    /**
     * Gets the timer instance guarding the sleep.
     *
     * @return the timer generating sleep events, never <code>null</code>
     */
    Timer getTimer()
    {
      return m_timer;
    }
  }

  private static final Logger s_logger =
          Logger.getLogger(WorkgroupCapabilityControl.class.getPackage().getName());

  /**
   * Eagerly created, so every caller shares one set of requests and listeners.
   */
  private static final WorkgroupCapabilityControl s_instance = new WorkgroupCapabilityControl();

  /**
   * Provide a common internal mutex for protecting data and
   * synchronizing request and listener callbacks.
   */
  private final Object m_mutex = new Object();

  /**
   * Listeners registered to receive sleep events.
   */
  private final Map<ISleepListener, Object> m_mapListeners = new IdentityHashMap<ISleepListener, Object>();

  /**
   * Sleep requests registered.
   */
  private final Map<SleepRequest, Object> m_mapRequests = new IdentityHashMap<SleepRequest, Object>();

  /**
   * State of the sleep (null when awake).
   */
  private Sleep m_sleep = null;

  /**
   * Construct a singleton instance.
   */
  private WorkgroupCapabilityControl()
  {
  }

  /**
   * Gets the singleton instance.
   *
   * @return the singleton instance
   */
  public static WorkgroupCapabilityControl getInstance()
  {
    return s_instance;
  }

  /**
   * Register a sleep request.
   * <p>
   * Sleep continues until all sleep requests have been
   * released with {@link #release(SleepRequest)} or have expired.
   *
   * @param request requester details, not <code>null</code>
   * @throws NullPointerException if request is <code>null</code>
   */
  public void sleep(final SleepRequest request)
  {
    if(null == request)
    {
      throw new NullPointerException("request");
    }

    synchronized(m_mutex)
    {
      // Keyed by identity. Registering the same request twice counts once, while two requests with
      // equal periods count separately.
      m_mapRequests.put(request, null);

      /**
       * After adding, we need to update according to current state of things.
       */
      update(false);
    }
  }

  /**
   * Release a sleep request.
   *
   * @param request the request to release from sleep, not <code>null</code>
   * @throws NullPointerException if requester is <code>null</code>
   */
  public void release(final SleepRequest request)
  {
    if(null == request)
    {
      throw new NullPointerException("request");
    }

    synchronized (m_mutex)
    {
      // Releasing an unknown or already expired request does nothing and triggers no update.
      if (m_mapRequests.containsKey(request))
      {
        m_mapRequests.remove(request);

        /**
         * After removing, we need to update according to current state of things.
         */
        update(false);
      }
    }
  }

  /**
   * Gets boolean state of the sleep.
   *
   * @return true if sleeping
   */
  boolean isSleeping()
  {
    boolean isSleeping;

    synchronized(m_mutex)
    {
      isSleeping = (null != m_sleep);
    }

    return isSleeping;
  }

  /**
   * Adds a sleep listener, to get event callbacks when sleep starts and ends.
   * <p>
   * <b>Note:</b> In the case where the listener is added while sleeping,
   * the listener is immediately called back.
   * <i>Take care in this case to insure
   * the implementation is thread safe as the sleep request may be made on a different
   * thread.</i>
   *
   * @param listener to add, not <code>null</code>
   * @throws NullPointerException if listener <code>null</code>
   */
  public void addListener(final ISleepListener listener)
  {
    if(null == listener)
    {
      throw new NullPointerException("listener");
    }

    synchronized(m_mutex)
    {
      /**
       * Add the listener.
       */
      m_mapListeners.put(listener, null);

      /**
       * If currently sleeping at the time of adding, call back the listener.
       */
      if(isSleeping())
      {
        // Called while holding the mutex and outside any try. An exception from this listener
        // reaches the caller of addListener, after the listener is already registered.
        listener.sleep(m_sleep.getSleepListenerRequest());
      }
    }
  }

  /**
   * Test if a specified listener is contained.
   *
   * @param listener to contains, not <code>null</code>
   * @return true if listener
   */
  boolean containsListener(final ISleepListener listener)
  {
    if(null == listener)
    {
      throw new NullPointerException("listener");
    }

    boolean containsKey;

    synchronized(m_mutex)
    {
      containsKey = m_mapListeners.containsKey(listener);
    }

    return containsKey;
  }

  /**
   * Remove a <i>sleep sequence</i> listener.
   * <p>
   * The removed listener will not receive callbacks.
   *
   * @param listener to remove, not <code>null</code>
   * @throws NullPointerException if listener <code>null</code>
   */
  public void removeListener(final ISleepListener listener)
  {
    if(null == listener)
    {
      throw new NullPointerException("listener");
    }

    synchronized (m_mutex)
    {
      // Waits while a callback pass holds the mutex, so after this returns the listener gets no
      // further callbacks.
      m_mapListeners.remove(listener);
    }
  }

  /**
   * Called when a timeout has occured.
   */
  private void timeout()
  {
    synchronized(m_mutex)
    {
      // Runs on the timer thread.
      update(true);
    }
  }

  /**
   * Update the state of sleep according the the list of sleep requests.
   *
   * @see SleepRequest
   */
  private void update(boolean fromTimeout)
  {
    synchronized (m_mutex)
    {
      // Expired requests are dropped first, so both the count check and the maximum end time see
      // only live requests.
      updateRequests();

      if(0 < m_mapRequests.size())
      {
        if(fromTimeout)
        {
          s_logger.fine("Timeout algorithm woke, but requests still active." + " Going back to sleep to try again.");

          // Clearing the state makes sleep() below build a new Sleep for the latest remaining end
          // time, and listeners are told to sleep again.
          m_sleep.getTimer().cancel();
          m_sleep = null;
        }

        // Does nothing when already sleeping. A newer request that ends later does not extend the
        // current timer; the timeout picks it up when it fires.
        sleep();
      }
      else
      {
        // No live requests are left. This does nothing if not sleeping.
        wake();
      }
    }
  }

  /**
   * Remove SleepRequests on their expiry.
   *
   * @see SleepRequest
   */
  private void updateRequests()
  {
    synchronized (m_mutex)
    {
      final Date now = new Date();

      for(Iterator iterator = m_mapRequests.keySet().iterator(); iterator.hasNext(); )
      {
        final SleepRequest item = (SleepRequest) iterator.next();

        // A request ending exactly now counts as expired.
        if(!item.getEndTime().after(now))
        {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Starts the sleep.
   */
  private void sleep()
  {
    synchronized(m_mutex)
    {
      if(!isSleeping())
      {
        // update() calls this only with at least one live request, which getMaxEndTime needs.
        final Date endTime = getMaxEndTime();

        // State is set before notifying, so isSleeping() is true inside the listener callbacks.
        m_sleep = new Sleep(endTime);

        /**
         * Tell the listeners that the sleep has triggered.
         */
        sleepListeners(m_sleep.getSleepListenerRequest());
      }
    }
  }

  /**
   * Invokes listeners informing that a sleep period has triggered.
   *
   * @param request the sleep listener request, not <i>null</i>
   */
  private void sleepListeners(SleepListenerRequest request)
  {
    synchronized(m_mutex)
    {
      /**
       * Iterate while invoking 'sleep' sequence.  No user ordering assumed.
       */
      for(ISleepListener sleepListener : m_mapListeners.keySet())
      {
        try
        {
          // Runs under the mutex, on the caller's thread or the timer thread. A slow listener
          // holds up every sleep, release and timeout.
          sleepListener.sleep(request);
        }
        catch(Exception e)
        {
          // A failing listener is logged, and the rest are still notified.
          s_logger.log(Level.WARNING,
                  "Unexpected exception thrown by sleep listener when requested to sleep.",
                  e);
        }
      }
    }
  }

  /**
   * Stops sleeping, triggering all sleep listeners.
   */
  private void wake()
  {
    synchronized(m_mutex)
    {
      // The timer is cancelled so a pending timeout cannot re-run update after the wake. State is
      // cleared before listeners run, so isSleeping() is false in wake callbacks.
      if(isSleeping())
      {
        /**
         * Stop the current timer.
         */
        m_sleep.getTimer().cancel();

        /**
         * Set state of things.
         */
        m_sleep = null;

        /**
         * Wake all listeners.
         */
        wakeListeners();
      }
    }
  }

  /**
   * Wake up all listeners informing that sleep has ended.
   */
  private void wakeListeners()
  {
    synchronized(m_mutex)
    {
      /**
       * Iterate while invoking 'wake' sequence.  No user ordering assumed.
       */
      for(ISleepListener sleepListener : m_mapListeners.keySet())
      {
        try
        {
          // Exceptions are logged per listener, so every listener is still woken.
          sleepListener.wake();
        }
        catch(Exception e)
        {
          s_logger.log(Level.WARNING,
                  "Unexpected exception thrown by sleep listener while waking.",
                  e);
        }
      }
    }
  }

  /**
   * Based on the sleep requests, gets the maximum end time.
   *
   * @return the maximum end time, never <code>null</code>
   */
  @NonNull
  private Date getMaxEndTime()
  {
    Date maxEndTime;

    // Needs at least one request. An empty map throws NoSuchElementException on the first next().
    final Iterator iterator = m_mapRequests.keySet().iterator();

    /**
     * Seed the maximum end time for coming comparisons with first item.
     */
    maxEndTime = ((SleepRequest) iterator.next()).getEndTime();

    /**
     * Find the maximum end time.
     */
    while(iterator.hasNext())
    {
      final Date endTime = ((SleepRequest) iterator.next()).getEndTime();

      // Strictly after, so on ties the first end time seen is kept. Each value is a copy from
      // getEndTime.
      if(endTime.after(maxEndTime))
      {
        maxEndTime = endTime;
      }
    }

    return maxEndTime;
  }
}
