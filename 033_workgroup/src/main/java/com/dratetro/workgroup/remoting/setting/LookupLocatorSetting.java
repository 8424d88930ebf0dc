package com.dratetro.workgroup.remoting.setting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.WindowsRegistryUtils;
import com.dratetro.workgroup.util.HostUtil;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import net.jini.core.discovery.LookupLocator;

/**
 * Represents settings for a lookup service locator.
 * <p>
 *  A <i>setting</i> is really a convenience for writing and reading
 *  preferences in your applications preferences registry and defined
 *  a particular structure for the preferences key names and value names
 *  \u2013 you can form an application specific encoding of a backup
 *  locators by using the setting class persistence rules.
 *  <p>
 *  Within a preferences node or sub-node, a lookup locator set is
 *  represented using a sub-node holding values.
 *  <p>
 *  The name of the sub-node is <tt><i>host</i>:<i>port</i></tt>.
 *  That is the host name delimited by the <tt>:</tt> character
 *  and then followed by an integer port number
 *  (<tt>example.com:4160</tt> for instance).
 *  <p>
 *  The values written in the node are a <tt>boolean</tt> which
 *  indicates if the locator is expected or not, and a <tt>long</tt>
 *  autodiscover time.
 */
public class LookupLocatorSetting
{
  private static final Logger s_log = Logger.getLogger(LookupLocatorSetting.class.getPackage().getName());

  /**
   * Value names inside each locator node. The reading constructor and writeImpl share these, so
   * renaming one leaves stored settings unreadable.
   */
  private static final String KEY_EXPECTED = "expected";
  private static final String KEY_AUTO_DISCOVER = "autodiscover";

  /**
   * Expected.
   */
  private final boolean m_isExpected;

  /**
   * If non zero, autodiscovered at this time.
   */
  private final long m_autoDiscoverTime;

  /**
   * Lookup locator.
   */
  private final LookupLocator m_lookupLocator;

  /**
   * Construct a setting from a preferences node.
   *
   * @param preferences node, not <code>null</code>
   * @throws PreferencesException on error
   */
  private LookupLocatorSetting(@NonNull final Preferences preferences) throws PreferencesException
  {
    try
    {
      final String name = preferences.name();

      // Get locator

      try
      {
        // The node name is split at its last ':' as host, then port, which is the form
        // getPreferencesNodeName builds. The host may itself contain ':' characters.
        final int separator = name.lastIndexOf(':');

        if(separator < 0)
        {
          throw new NoSuchElementException(name);
        }

        m_lookupLocator = LookupLocatorFactory.createLocator(
                name.substring(0, separator), Integer.valueOf(name.substring(separator + 1)).intValue());
      }
      catch(NumberFormatException numberFormatException)
      {
        // A port that is not an integer, such as "host:abc", is reported as a preferences error
        // instead of escaping as a runtime exception.
        throw new PreferencesException("Invalid locator: " + name, numberFormatException);
      }
      catch(NoSuchElementException noSuchElementException)
      {
        // A name with no port part, such as "host", has no ':' and is rejected here.
        throw new PreferencesException("Invalid locator: " + name, noSuchElementException);
      }

      // expected

      final String expectedValue = preferences.get(KEY_EXPECTED, null);

      // A node without an expected value is rejected, not defaulted, so a partly written node does
      // not load as a setting.
      if(null == expectedValue)
      {
        throw new PreferencesException("Invalid cached locator: " + name);
      }

      // Only "true", in any case, reads as true. Any other stored text reads as false.
      m_isExpected = Boolean.parseBoolean(expectedValue);

      // autodiscover

      m_autoDiscoverTime = preferences.getLong(KEY_AUTO_DISCOVER, 0);
    }
    catch(SecurityException securityException)
    {
      // Access checks can fail on any of the reads above, and all of them surface as
      // PreferencesException.
      throw new PreferencesException("Denied access to locator settings", securityException);
    }
  }

  /**
   * Construct a setting.
   *
   * @param locator the lookup locator, not <code>null</code>
   * @param include true if expected
   * @param discovered 0 if manual, else discovered at this time
   * @throws NullPointerException locator is <code>null</code>
   */
  private LookupLocatorSetting(@NonNull final LookupLocator locator, final boolean include, final long discovered)
  {
    if(null == locator)
    {
      throw new NullPointerException("locator");
    }

    m_lookupLocator = locator;
    m_isExpected = include;
    m_autoDiscoverTime = discovered;
  }

  /**
   * Test if this locator is included in startup.
   *
   * @return true if expected, else false
   */
  public boolean isExpected()
  {
    return m_isExpected;
  }

  /**
   * Test if this locator is automatically discovered.
   *
   * @return true if the autodiscover time is greater than zero
   */
  public boolean isAutoDiscovered()
  {
    // Only a positive time counts. The manual factory stores 0, and a negative stored value also
    // reads as manual.
    return m_autoDiscoverTime > 0;
  }

  /**
   * Return the lookup locator represented by this setting.
   *
   * @return the lookup locator
   */
  @NonNull
  public LookupLocator getLocator()
  {
    return m_lookupLocator;
  }

  /**
   * Factory for a <i>manual</i> lookup locator setting.
   *
   * @param locator the lookup locator
   * @param include true if expected, else false
   * @return a setting
   */
  @NonNull
  public static LookupLocatorSetting makeInstance(@NonNull final LookupLocator locator, final boolean include)
  {
    // 0 marks the setting as manual, so isAutoDiscovered() returns false.
    return new LookupLocatorSetting(locator, include, 0);
  }

  /**
   * Factory for an <i>autodiscovered</i> lookup locator setting.
   *
   * @param locator the lookup locator
   * @param include true if expected, else false
   * @param discovered the discovery time, 0 if manual
   * @return a setting
   */
  @NonNull
  public static LookupLocatorSetting makeInstance(@NonNull final LookupLocator locator,
                                                  final boolean include,
                                                  final long discovered)
  {
    return new LookupLocatorSetting(locator, include, discovered);
  }

  /**
   * Factory for creating a setting from an existing preferences node.
   *
   * @param preferences node, not <code>null</code>
   * @return a setting
   * @throws PreferencesException on error
   */
  @NonNull
  public static LookupLocatorSetting read(@NonNull final Preferences preferences) throws PreferencesException
  {
    return new LookupLocatorSetting(preferences);
  }

  /**
   * Write this setting to preferences node.
   *
   * @param parentNode of this settings preferences representing a group
   * @throws PreferencesException on error
   */
  public void write(@NonNull final Preferences parentNode) throws PreferencesException
  {
    writeImpl(parentNode, true);
  }

  /**
   * Write this setting to preferences node - as a batch the flush
   * must be internally managed.
   *
   * @param parentNode of this settings preferences representing a group
   * @throws PreferencesException on error
   */
  void writeNoFlush(@NonNull final Preferences parentNode) throws PreferencesException
  {
    writeImpl(parentNode, false);
  }

  /**
   * Implemenation for writing this setting to preferences node.
   *
   * @param parentNode parent
   * @param flush true to flush and, on win64, mirror
   * @throws PreferencesException on error
   */
  private void writeImpl(@NonNull final Preferences parentNode, final boolean flush)
    throws PreferencesException
  {
    try
    {
      // The child node is named host:port, the same form the reading constructor parses, so a
      // written setting can be read back.
      final Preferences preferencesNode = parentNode.node(getPreferencesNodeName(m_lookupLocator));

      // Clearing first drops values left by an earlier write, so the node then holds exactly the
      // two values below.
      preferencesNode.clear();
      preferencesNode.putBoolean(KEY_EXPECTED, m_isExpected);
      preferencesNode.putLong(KEY_AUTO_DISCOVER, m_autoDiscoverTime);

      // Batched writes through writeNoFlush skip this, and the caller flushes once for the whole
      // group.
      if(flush)
      {
        preferencesNode.flush();
      }

      // Mirroring happens only after a flushed write on 64-bit Windows, so batched writes are not
      // mirrored here.
      if(flush && HostUtil.isWin64())
      {
        try
        {
          WindowsRegistryUtils.mirrorPreferencesInWindows(preferencesNode.absolutePath(), 1, 2);
        }
        catch(final Throwable t)
        {
          // A mirror failure is logged and swallowed, because the preferences write has already
          // been flushed.
          s_log.log(Level.WARNING, "Could not mirror preferences registry.  Details: " + t, t);
        }
      }
    }
    catch(SecurityException securityException)
    {
      // This catch must stay ahead of the general one below, because SecurityException is itself
      // an Exception.
      throw new PreferencesException("Denied access to write locator setting.", securityException);
    }
    catch(final Exception e)
    {
      // Wraps BackingStoreException from flush and any other failure from the writes above.
      throw new PreferencesException("Unable to write locator setting.", e);
    }
  }

  /**
   * Set isExpected for an existing preferences node.
   *
   * @param preferences node, not <code>null</code>
   * @param isExpected true to include, else false
   * @throws PreferencesException on error
   */
  public static void setExpected(@NonNull final Preferences preferences, final boolean isExpected)
    throws PreferencesException
  {
    try
    {
      // Only this value changes. The node is not cleared or flushed, so when it is persisted is
      // left to the Preferences implementation.
      preferences.putBoolean(KEY_EXPECTED, isExpected);
    }
    catch(SecurityException securityException)
    {
      throw new PreferencesException("Denied access to set expected value", securityException);
    }
  }

  /**
   * Return the preferences node name for a locator setting.
   *
   * @param locator Lookup Service locator
   * @return a preferences node name, never <code>null</code>
   */
  @NonNull
  static String getPreferencesNodeName(@NonNull final LookupLocator locator)
  {
    // For example, host example.com and port 4160 give "example.com:4160". This must stay in step
    // with the parsing in the reading constructor.
    return locator.getHost() + ":" + locator.getPort();
  }

  /**
   * Overridden for safely returning readable information
   * @return string representation of the lookup locator
   */
  @Override
  public String toString()
  {
    return LookupLocatorFactory.toString(m_lookupLocator);
  }
}
