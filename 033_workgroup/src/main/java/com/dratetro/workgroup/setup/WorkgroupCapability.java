package com.dratetro.workgroup.setup;

/**
 * This class specifies what Workgroup Services the specified caller
 * needs.
 */
public class WorkgroupCapability
{
  /**
   * Capabilities as bit flags.
   */
  public static final long CAPABILITY_REMOTE_LOGGING = 0x0000000000000001L;
  public static final long CAPABILITY_HEALTH = 0x0000000000000002L;
  public static final long CAPABILITY_JMX = 0x0000000000000004L;

  /**
   * Define minimal, daemon, application capabilities.
   */
  private static final long CAPABILITIES_MINIMAL = CAPABILITY_JMX;
  /**
   * Sets are combined with |, so DAEMON is 0x7, APPLICATION is 0x5 and MINIMAL is 0x4.
   */
  private static final long CAPABILITIES_DAEMON = CAPABILITY_REMOTE_LOGGING | CAPABILITY_HEALTH | CAPABILITY_JMX;
  private static final long CAPABILITIES_APPLICATION = CAPABILITY_REMOTE_LOGGING | CAPABILITY_JMX;

  public static final WorkgroupCapability NONE = new WorkgroupCapability(0L);
  public static final WorkgroupCapability MINIMAL = new WorkgroupCapability(CAPABILITIES_MINIMAL);
  public static final WorkgroupCapability DAEMON = new WorkgroupCapability(CAPABILITIES_DAEMON);
  public static final WorkgroupCapability APPLICATION = new WorkgroupCapability(CAPABILITIES_APPLICATION);

  private long m_capabilities;

  /**
   * Create a new instance of this class.
   *
   * @param capabilities long value specifying set of capabilities
   */
  public WorkgroupCapability(long capabilities)
  {
    m_capabilities = capabilities;
  }

  /**
   * Returns specified capabilities, as bit flags.
   *
   * @return long value with the specified capabilities as bit flags.
   */
  public long getCapabilityFlags()
  {
    return m_capabilities;
  }

  /**
   * Returns true if the specified capability is true, false otherwise.
   *
   * @param capabilities desired capabilities as bit flags
   * @return true if the specified capability is true, false otherwise.
   */
  public boolean hasCapability(
          final long capabilities)
  {
    // True if any requested bit is present, not all of them. APPLICATION (0x5) asked for
    // HEALTH|JMX (0x6) returns true through JMX. Asking for 0, or asking NONE for anything,
    // returns false.
    return (0 != (m_capabilities & capabilities));
  }

  /**
   * Overridden to compare {@link WorkgroupCapability} objects
   * by value.
   */
  @Override
  public boolean equals(final Object obj)
  {
    return (obj instanceof WorkgroupCapability) ? equals((WorkgroupCapability) obj) : false;
  }

  public boolean equals(final WorkgroupCapability obj)
  {
    return (m_capabilities == obj.m_capabilities);
  }

  /**
   * Overridden to return the hash code.
   */
  @Override
  public int hashCode()
  {
    // The cast keeps the low 32 bits, so equal flag values give equal hashes, as equals requires.
    return (int) (m_capabilities & 0xFFFFFFFF);
  }
}
