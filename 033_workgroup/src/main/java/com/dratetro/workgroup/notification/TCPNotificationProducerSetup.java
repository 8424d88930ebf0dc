package com.dratetro.workgroup.notification;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Initialization Setup for {@link TCPNotificationProducer}.
 * <p/>
 * Gets hold of properties to be used.
 *
 */
public class TCPNotificationProducerSetup {
  /**
   * Logged under the package name, so this class shares one logger with the rest of the
   * notification package.
   */
  private static final Logger s_logger = Logger.getLogger(TCPNotificationProducerSetup.class.getPackage().getName());

  /**
   * Created eagerly when the class loads, so getInstance() always returns this same object and
   * never needs a lock.
   */
  private static final TCPNotificationProducerSetup s_instance = new TCPNotificationProducerSetup();

  /**
   * Guarded by m_synch. Once install() sets it to true, nothing in this class sets it back to
   * false.
   */
  private boolean m_isInstalled = false;
  /**
   * This is a private lock, so code outside this class cannot take it and block install() or the
   * gated accessors.
   */
  private final Object m_synch = new Object();

  /**
   * 512 * 1024 = 524288 bytes.
   */
  private static final int DEFAULT_TCP_SENDBUFFERSIZE = 512*1024;

  /**
   * Property for specifying tcp send buffer size.
   * <ul>
   * <li>Usage: System property {@code com.dratetro.workgroup.notification.tcp.sendbuffersize}</li>
   * <li>Type: Integer</li>
   * <li>Default: {@value #DEFAULT_TCP_SENDBUFFERSIZE}</li>
   * </ul>
   *
   */
  private static final String PROPERTY_TCP_SENDBUFFERSIZE = "com.dratetro.workgroup.notification.tcp.sendbuffersize";

  // default for setting TCP send buffer size to operating system
  private int m_sendBufferSize = DEFAULT_TCP_SENDBUFFERSIZE;

  public static final long DEFAULT_TCP_HEARTBEAT_FREQUENCY = 30000;

  /**
   * Property for specifying heartbeat to calculate TCP buffer delay.<br/>
   * <ul>
   * <li>Usage: System property {@code com.dratetro.workgroup.notification.tcp.heartbeatfrequency}</li>
   * <li>Type: Long</li>
   * <li>Default: {@value #DEFAULT_TCP_HEARTBEAT_FREQUENCY}</li>
   * </ul>
   *
   */
  private static final String PROPERTY_TCP_HEARTBEAT_FREQUENCY = "com.dratetro.workgroup.notification.tcp.heartbeatfrequency";

  // default for checking with the producer heartbeat
  private long m_heartbeatFrequency = DEFAULT_TCP_HEARTBEAT_FREQUENCY;


  /**
   * Property Name for number of retry attempts to send complete notification blob to TCP Channel.
   * <p/>
   * Value of Property is:
   * <code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER}</code>
   * <br/>
   * Its type is integer. Default value is: {@value #DEFAULT_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER}
   * This property can be set through a system property
   * -D<code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER}</code>=N
   * on the command line.
   */
  private static final String PROPERTY_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER = "com.dratetro.workgroup.notification.TCPNotificationProducer.RetryAttemptsToSendCompleteBuffer";

  /**
   * Default value for {@link #PROPERTY_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER}.
   */
  public static final int DEFAULT_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER = 10;

  /**
   * Holds onto the value of number of retry attempts after the first send attempt failed to send the entire blob.
   * This value is found in {@link #PROPERTY_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER} system property, it defaults to
   * {@value TCPNotificationProducerSetup#DEFAULT_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER}.
   *
   * @see #PROPERTY_DELAY_BETWEEN_RETRY_ATTEMPTS
   */
  private int m_retryAttemptsToSendCompleteBuffer = DEFAULT_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER;


  /**
   * Property Name for number of retry attempts to send whatever portion of notification blob that was
   * unsuccessfully sent to TCP channel.
   * <p>
   * Value of Property is:
   * <code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_RETRY_ATTEMPTS_SEND_ANY_BYTES}</code>
   * <br/>
   * Its type is integer. Default value is: {@value #DEFAULT_RETRY_ATTEMPTS_SEND_ANY_BYTES}
   * This property can be set through a system property
   * -D<code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_RETRY_ATTEMPTS_SEND_ANY_BYTES}</code>=N
   * on the command line.
   */
  private static final String PROPERTY_RETRY_ATTEMPTS_SEND_ANY_BYTES = "com.dratetro.workgroup.notification.TCPNotificationProducer.RetryAttemptsToSendAnyBytes";

  /**
   * Default value for {@link #PROPERTY_RETRY_ATTEMPTS_SEND_ANY_BYTES}.
   */
  public static final int DEFAULT_RETRY_ATTEMPTS_SEND_ANY_BYTES = 3;

  /**
   * Holds onto the value of number of retry attempts to send the remaining portion of a blob.
   * This value is found in {@link #PROPERTY_RETRY_ATTEMPTS_SEND_ANY_BYTES} system property, it defaults to
   * {@value TCPNotificationProducerSetup#DEFAULT_RETRY_ATTEMPTS_SEND_ANY_BYTES}.
   *
   * @see #PROPERTY_DELAY_BETWEEN_RETRY_ATTEMPTS
   */
  private int m_retryAttemptsToSendAnyBytes = DEFAULT_RETRY_ATTEMPTS_SEND_ANY_BYTES;


  /**
   * Property Name for number of milli-seconds to sleep before beginning a retry attempt to send a notification blob.
   * <p>
   * Value of Property is:
   * <code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_DELAY_BETWEEN_RETRY_ATTEMPTS}</code>
   * <br/>
   * Its type is integer. Default value is: {@value #DEFAULT_DELAY_BETWEEN_RETRY_ATTEMPTS}
   * This property can be set through a system property
   * -D<code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_DELAY_BETWEEN_RETRY_ATTEMPTS}</code>=N
   * on the command line.
   */
  private static final String PROPERTY_DELAY_BETWEEN_RETRY_ATTEMPTS = "com.dratetro.workgroup.notification.TCPNotificationProducer.DelayBetweenRetryAttempts";

  /**
   * Default value for {@link #PROPERTY_DELAY_BETWEEN_RETRY_ATTEMPTS}.
   */
  public static final int DEFAULT_DELAY_BETWEEN_RETRY_ATTEMPTS = 0;

  /**
   * Holds onto the value of number of milli seconds to sleep before beginning a retry attempt to send a notification blob.
   * This value is found in {@link #PROPERTY_DELAY_BETWEEN_RETRY_ATTEMPTS} system property, it defaults to
   * {@value TCPNotificationProducerSetup#DEFAULT_DELAY_BETWEEN_RETRY_ATTEMPTS}.
   *
   * @see #PROPERTY_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER
   * @see #PROPERTY_RETRY_ATTEMPTS_SEND_ANY_BYTES
   */
  private int m_delayBetweenRetryAttempts = DEFAULT_DELAY_BETWEEN_RETRY_ATTEMPTS;


  /**
   * Property Name for size of ThreadPool used to send queued {@link ByteBuffer} that were not successful in transmission.
   * <p>
   * Value of Property is:
   * <code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_QUEUED_BUFFER_THREADPOOL_SIZE}</code>
   * <br/>
   * Its type is integer. <br/>
   * Default value is: {@value #DEFAULT_QUEUED_BUFFER_THREADPOOL_SIZE} <br/>
   * This property can be set through a system property
   * -D<code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_QUEUED_BUFFER_THREADPOOL_SIZE}</code>=N
   * on the command line.
   */
  private static final String PROPERTY_QUEUED_BUFFER_THREADPOOL_SIZE = "com.dratetro.workgroup.notification.TCPNotificationProducer.QueuedBufferThreadPoolSize";

  /**
   * Default value for {@link #PROPERTY_QUEUED_BUFFER_THREADPOOL_SIZE}.
   */
  public static final int DEFAULT_QUEUED_BUFFER_THREADPOOL_SIZE = 2;

  /**
   * Holds onto the value of size of ThreadPool used to send queued {@link ByteBuffer} that were not successful in transmission.
   * This value is found in {@link #PROPERTY_QUEUED_BUFFER_THREADPOOL_SIZE} system property, it defaults to
   * {@value TCPNotificationProducerSetup#DEFAULT_QUEUED_BUFFER_THREADPOOL_SIZE}.
   *
   * @see com.dratetro.workgroup.notification.TCPNotificationQueuedBuffer
   * @see com.dratetro.workgroup.notification.TCPNotificationProducer
   */
  private int m_queuedBufferThreadPoolSize = DEFAULT_QUEUED_BUFFER_THREADPOOL_SIZE;


  /**
   * Property Name used to specify number of notification to queue up before omitting the new incoming notifications.
   * <p>
   * The value of Property is: <code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_MAXIMUM_QUEUED_NOTIFICATIONS}</code>
   * <br/>
   * Its type is integer. <br/>
   * Default value is: {@value #DEFAULT_MAXIMUM_QUEUED_NOTIFICATIONS} <br/>
   * This property can be set through a system property
   * -D<code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_MAXIMUM_QUEUED_NOTIFICATIONS}</code>=N
   * on the command line.
   */
  private static final String PROPERTY_MAXIMUM_QUEUED_NOTIFICATIONS = "com.dratetro.workgroup.notification.TCPNotificationProducer.MaximumQueuedNotifications";

  /**
   * Default value for {@link #PROPERTY_MAXIMUM_QUEUED_NOTIFICATIONS}.
   */
  public static final int DEFAULT_MAXIMUM_QUEUED_NOTIFICATIONS = 10000;

  /**
   * Holds onto the value at which point we cancel queing notifications.
   * This value is found in {@link #PROPERTY_MAXIMUM_QUEUED_NOTIFICATIONS} system property, it defaults to
   * {@value TCPNotificationProducerSetup#DEFAULT_MAXIMUM_QUEUED_NOTIFICATIONS}.
   *
   * @see com.dratetro.workgroup.notification.TCPRemoteConsumer
   * @see com.dratetro.workgroup.notification.TCPNotificationProducer
   */
  private int m_maxQueuedNotifications = DEFAULT_MAXIMUM_QUEUED_NOTIFICATIONS;

  /**
   * Property Name used to specify number of {@link ByteBuffer}s to queue up before omitting the new incoming ones.
   * <p>
   * The value of Property is: <code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_MAXIMUM_QUEUED_SEND_BUFFERS}</code>
   * <br/>
   * Its type is integer. <br/>
   * Default value is: {@value #DEFAULT_MAXIMUM_QUEUED_SEND_BUFFERS} <br/>
   * This property can be set through a system property
   * -D<code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_MAXIMUM_QUEUED_SEND_BUFFERS}</code>=N
   * on the command line.
   */
  private static final String PROPERTY_MAXIMUM_QUEUED_SEND_BUFFERS = "com.dratetro.workgroup.notification.TCPNotificationProducer.MaximumQueuedSendBuffers";

  /**
   * Default value for {@link #PROPERTY_MAXIMUM_QUEUED_SEND_BUFFERS}.
   */
  public static final int DEFAULT_MAXIMUM_QUEUED_SEND_BUFFERS = 10000;

  /**
   * Holds onto the value at which point we cancel queing {@link ByteBuffer}.
   * This value is found in {@link #PROPERTY_MAXIMUM_QUEUED_SEND_BUFFERS} system property, it defaults to
   * {@value TCPNotificationProducerSetup#DEFAULT_MAXIMUM_QUEUED_SEND_BUFFERS}.
   *
   * @see com.dratetro.workgroup.notification.TCPRemoteConsumer
   * @see com.dratetro.workgroup.notification.TCPNotificationProducer
   */
  private int m_maxQueuedSendBuffers = DEFAULT_MAXIMUM_QUEUED_SEND_BUFFERS;

  /**
   * Starts at DEFAULT_USE_THREADPOOL_FOR_CONSUMER_WRITES. If the system property is set, install()
   * replaces it.
   */
  private boolean m_useThreadPoolForConsumerWrites = false;

  public boolean getUseThreadPoolForConsumerWrites() {
    return m_useThreadPoolForConsumerWrites;
  }

  /**
   * Not gated by install(), so this can be called before or after it. A call made before install()
   * is overridden if the property is set.
   */
  public void setUseThreadPoolForConsumerWrites(boolean state) {
    m_useThreadPoolForConsumerWrites = state;
  }

  /**
   * Property Name used to specify whether the TCPNotificationProducer should use a threadpool for writes, or do the
   * writing on the Producer thread.
   * <p>
   * The value of Property is: <code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_USE_THREADPOOL_FOR_CONSUMER_WRITES}</code>
   * <br/>
   * Default value is: {@value #DEFAULT_USE_THREADPOOL_FOR_CONSUMER_WRITES} <br/>
   * This property can be set through a system property
   * -D<code>{@value com.dratetro.workgroup.notification.TCPNotificationProducerSetup#PROPERTY_USE_THREADPOOL_FOR_CONSUMER_WRITES}</code>=N
   * on the command line.
   */
  private static final String PROPERTY_USE_THREADPOOL_FOR_CONSUMER_WRITES = "com.dratetro.workgroup.notification.TCPNotificationProducer.UseThreadPoolForConsumerWrites";

  /**
   * Default value for {@link #PROPERTY_USE_THREADPOOL_FOR_CONSUMER_WRITES}.
   */
  public static final boolean DEFAULT_USE_THREADPOOL_FOR_CONSUMER_WRITES = false;

  /**
   * Do not permit explicit creation. Use {@link #getInstance()}.
   */
  TCPNotificationProducerSetup() {
  }

  /**
   * Obtain the only allowed instance.
   *
   * @return the only allowed instance.
   */
  public static TCPNotificationProducerSetup getInstance() {
    // There is one shared instance per class loader, so settings made through it are seen by every
    // producer that reads them.
    return s_instance;
  }

  /**
   * Only valid after install(). Before that, ensureInstalled throws NotificationException.
   */
  int getTCPSendBufferSize() throws NotificationException {
    synchronized (m_synch) {
      ensureInstalled(true);
      return m_sendBufferSize;
    }
  }

  /**
   * Set the TCP sending buffer size in bytes to be used for creating {@link TCPNotificationProducer}s.
   *
   * @param tcpSendBufferSize TCP sending buffer size in bytes. Should be larger for large notification size and volume. Must be
   *                          &gt;0.
   * @throws NotificationException In case {@link #install()} has been executed already.
   */
  public void setTCPSendBufferSize(int tcpSendBufferSize)
      throws NotificationException {
    // Only valid before install(). Afterwards the value is frozen and NotificationException is
    // thrown. No check is made that the size is > 0.
    synchronized (m_synch) {
      ensureInstalled(false);
      m_sendBufferSize = tcpSendBufferSize;
    }
  }

  long getTCPHeartbeatFrequency() throws NotificationException {
    synchronized (m_synch) {
      ensureInstalled(true);
      return m_heartbeatFrequency;
    }
  }

  /**
   * Only valid before install(). The value is capped at DEFAULT_TCP_HEARTBEAT_FREQUENCY.
   */
  public void setTCPHeartbeatFrequency(long maxHeartbeatFrequency) throws NotificationException {
    synchronized (m_synch) {
      ensureInstalled(false);
      // Only lower values are kept. For example, 10000 stays 10000, while 60000 becomes 30000.
      m_heartbeatFrequency = (maxHeartbeatFrequency < DEFAULT_TCP_HEARTBEAT_FREQUENCY) ? maxHeartbeatFrequency
          : DEFAULT_TCP_HEARTBEAT_FREQUENCY;
    }
  }

  /**
   * Test whether {@link #install()} has already been called (thereby freezing some
   * of the settings) or not (thereby still allowing changing settings).
   *
   * @return {@code true} if {@link #install()} has already been called, {@code false}
   *         if not. Clients should not try to set any settings if {@code false} is returned.
   */
  public boolean isInstalled() {
    // This also serves ensureInstalled. Java monitors are reentrant, so taking m_synch again while
    // a caller already holds it does not deadlock.
    synchronized (m_synch) {
      return m_isInstalled;
    }
  }

  /**
   * Obtain any property values set for supported properties. This method must be called
   * before setting any additional properties or changing any property values. After calling
   * this method, values are frozen.
   * <p/>
   * This method should be called only once.
   *
   * @throws ConfigurationException if properties contain values that cannot be parsed.
   */
  public void install()
      throws ConfigurationException {
    synchronized (m_synch) {
      // A second call fails here, before any field is touched, so values frozen by the first call
      // stay as they are.
      if (m_isInstalled) {
        throw new ConfigurationException("Install should be called only once");
      }
      // Each current value is passed as the default. A value given to a setter before install() is
      // kept unless its system property is set, in which case the property wins.
      m_sendBufferSize = intPropertyValue(PROPERTY_TCP_SENDBUFFERSIZE, m_sendBufferSize);
      // Unlike setTCPHeartbeatFrequency, a value read from the property is not capped at 30000.
      m_heartbeatFrequency = longPropertyValue(PROPERTY_TCP_HEARTBEAT_FREQUENCY, m_heartbeatFrequency);

      // If any property fails to parse, the exception leaves m_isInstalled false. Fields read
      // before that property keep their new values.
      m_retryAttemptsToSendCompleteBuffer = intPropertyValue( PROPERTY_RETRY_ATTEMPTS_SEND_COMPLETE_BUFFER, m_retryAttemptsToSendCompleteBuffer );
      m_retryAttemptsToSendAnyBytes = intPropertyValue(PROPERTY_RETRY_ATTEMPTS_SEND_ANY_BYTES, m_retryAttemptsToSendAnyBytes );
      m_delayBetweenRetryAttempts = intPropertyValue(PROPERTY_DELAY_BETWEEN_RETRY_ATTEMPTS, m_delayBetweenRetryAttempts );

      m_queuedBufferThreadPoolSize = intPropertyValue(PROPERTY_QUEUED_BUFFER_THREADPOOL_SIZE, m_queuedBufferThreadPoolSize );
      m_maxQueuedNotifications = intPropertyValue(PROPERTY_MAXIMUM_QUEUED_NOTIFICATIONS, m_maxQueuedNotifications );

      m_maxQueuedSendBuffers = intPropertyValue(PROPERTY_MAXIMUM_QUEUED_SEND_BUFFERS, m_maxQueuedSendBuffers);

      // Unlike the numeric properties, this one never fails to parse (see booleanPropertyValue).
      m_useThreadPoolForConsumerWrites = booleanPropertyValue(PROPERTY_USE_THREADPOOL_FOR_CONSUMER_WRITES, m_useThreadPoolForConsumerWrites );
      // This is set last, so the getters gated by ensureInstalled(true) only succeed after every
      // property has been read.
      m_isInstalled = true;
    }
  }

  /**
   * Not gated by install() and may be read or changed at any time. install() replaces the value
   * only when its property is set.
   */
  public int getMaxQueuedNotifications() {
    return m_maxQueuedNotifications;
  }

  public void setMaxQueuedNotifications(int maxQueuedNotifications) {
    m_maxQueuedNotifications = maxQueuedNotifications;
  }

  public int getMaxQueuedSendBuffers() {
    return m_maxQueuedSendBuffers;
  }

  public void setMaxQueuedSendBuffers(int maxQueuedSendBuffers) {
    m_maxQueuedSendBuffers = maxQueuedSendBuffers;
  }


  private int intPropertyValue(String propertyName, int defaultValue)
      throws ConfigurationException {
    // Returns null when the property is unset, and then the default is used.
    String propertyString = System.getProperty(propertyName);
    try {
      // Any int is accepted, including zero and negatives. Text such as "512k", " 10" or
      // "3000000000" throws NumberFormatException.
      return (null == propertyString) ? defaultValue : Integer.valueOf(propertyString).intValue();
    } catch (NumberFormatException ex) {
      String message = "Expected integer for property '" + propertyName + "', found '" + propertyString + "'.";
      // Logged at FINE only. The caller learns of the failure through the rethrown
      // ConfigurationException.
      s_logger.log(Level.FINE, message, ex);
      throw new ConfigurationException(message, ex);
    }
  }

  private long longPropertyValue(String propertyName, long defaultValue) throws ConfigurationException {
    String propertyString = System.getProperty(propertyName);
    try {
      // Any long is accepted. Non-numeric or out-of-range text throws NumberFormatException.
      return (null == propertyString) ? defaultValue : Long.valueOf(propertyString).longValue();
    } catch (NumberFormatException ex) {
      String message = "Expected long for property '" + propertyName + "', found '" + propertyString + "'.";
      s_logger.log(Level.FINE, message, ex);
      throw new ConfigurationException(message, ex);
    }
  }


  private boolean booleanPropertyValue(String propertyName, boolean defaultValue) throws ConfigurationException {
    String propertyString = System.getProperty(propertyName);
    try {
      // Boolean.valueOf yields true only for "true" in any letter case. Every other non-null
      // string gives false.
      return (null == propertyString) ? defaultValue : Boolean.valueOf(propertyString).booleanValue();
    } catch (NumberFormatException ex) {
      String message = "Expected boolean for property '" + propertyName + "', found '" + propertyString + "'.";
      s_logger.log(Level.FINE, message, ex);
      throw new ConfigurationException(message, ex);
    }
  }


  /**
   * When isRequired is true, install() must already have run. When it is false, install() must not
   * have run yet. A mismatch throws NotificationException.
   */
  private void ensureInstalled(boolean isRequired) throws NotificationException {
    if (isInstalled() != isRequired) {
      String message = getClass().getName() + ".install()" +
          (isRequired ? "has not yet been called." : "has already been called.");
      s_logger.fine(message);
      throw new NotificationException(message);
    }
  }

  /**
   * These retry and delay accessors take the lock but are not gated by install(), so they work at
   * any time.
   */
  public int getRetryAttemptsToSendCompleteBuffer() {
    synchronized (m_synch) {
      return m_retryAttemptsToSendCompleteBuffer;
    }
  }

  public void setRetryAttemptsToSendCompleteBuffer(int retryAttemptsToSendCompleteBuffer) {
    synchronized (m_synch) {
    m_retryAttemptsToSendCompleteBuffer = retryAttemptsToSendCompleteBuffer;
    }
  }

  public int getRetryAttemptsToSendAnyBytes() {
    synchronized (m_synch) {
      return m_retryAttemptsToSendAnyBytes;
    }
  }

  public void setRetryAttemptsToSendAnyBytes(int retryAttemptsToSendAnyBytes) {
    synchronized (m_synch) {
      m_retryAttemptsToSendAnyBytes = retryAttemptsToSendAnyBytes;
    }
  }

  public int getDelayBetweenRetryAttempts() {
    synchronized (m_synch) {
      return m_delayBetweenRetryAttempts;
    }
  }

  public void setDelayBetweenRetryAttempts(int delayBetweenRetryAttempts) {
    synchronized (m_synch) {
      m_delayBetweenRetryAttempts = delayBetweenRetryAttempts;
    }
  }

  /**
   * Not gated by install(). install() replaces the value only when its property is set.
   */
  public int getQueuedBufferThreadPoolSize() {
    return m_queuedBufferThreadPoolSize;
  }

  public void setQueuedBufferThreadPoolSize(int queuedBufferThreadPoolSize) {
    m_queuedBufferThreadPoolSize = queuedBufferThreadPoolSize;
  }
}
