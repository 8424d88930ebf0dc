package com.incors.plaf.alloy;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class loads the "alloy" resource bundle and contains the methods
 * to get properties of that resource bundle.
 */
class AlloyResources {
  /**
   * Null until first access, then filled once. It holds the bundle entries plus the three system
   * properties read afterwards.
   */
  private static HashMap values;

  /**
   * Used to specify an Alloy setting (not in system properties)
   * @param key The key of the Alloy setting
   * @param value The value of the setting
   */
  public static void setProperty( String key, String value ) {
    // This writes only to the map; the bundle and the system properties stay unchanged.
    if( values == null )
      loadProperties();
    values.put( key, value );
  }

  /**
   * Used to retrieve an Alloy setting (not in system properties)
   * @param key The key of the Alloy setting
   * @return The value of the Alloy setting
   */
  public static String getProperty( String key ) {
    if( values == null )
      loadProperties();
    return (String) values.get( key );
  }

  /**
   * Used to test if the value of a specific property is equal to a given value.
   */
  public static boolean isPropertyEqual( String key, String value ) {
    String existingValue = null;

    if( values == null )
      loadProperties();
    existingValue = (String) values.get( key );
    // A missing key matches only a null value.
    if( existingValue == null )
      return ( value == null );
    return existingValue.equals( value );
  }

  // Loads the "alloy" resource bundle and some system properties
  private static void loadProperties() {
    // Initialize even if we fail partially
    values = new HashMap();

    // If the bundle cannot be found, the exception is swallowed and only system properties fill
    // the map.
    try {
      ClassLoader loader = AlloyResources.class.getClassLoader();
      // With an AppletClassLoader, the last URL of the class path is left out
      if( ( loader instanceof URLClassLoader ) && ( loader.getClass().getName().endsWith( "AppletClassLoader" ) ) ) {
        try {
          URLClassLoader urlLoader = (URLClassLoader) loader;
          URL[] urls = urlLoader.getURLs();
          // Drops the last class-path URL. With an empty URL array the size is negative; the
          // exception is swallowed and the original loader is kept.
          URL[] urls3 = new URL[urls.length - 1];
          System.arraycopy( urls, 0, urls3, 0, urls.length - 1 );
          loader = URLClassLoader.newInstance( urls3 );
        }
        catch( Exception e ) {
        }
      }

      // Copy every key/value pair of the "alloy" bundle
      ResourceBundle r = ResourceBundle.getBundle( "alloy", Locale.getDefault(), loader );
      Enumeration keys = r.getKeys();
      while( keys.hasMoreElements() ) {
        String key = (String) keys.nextElement();
        values.put( key, r.getObject( key ).toString() );
        // With a nonzero flag, only the first key is copied, and the system properties are never
        // read.
        if( AlloyFlags.flag != 0 )
          return;
      }
    }
    catch( Exception e ) {
    }

    // Try loading up the different properties we use from the system properties area
    try {
      // These are read after the bundle, so a system property that is set replaces the bundle
      // value for the same key.
      loadSystemProperty( "alloy.licenseCode" );
      loadSystemProperty( "alloy.theme" );
      loadSystemProperty( "alloy.isLookAndFeelFrameDecoration" );
    }
    catch( Exception e ) {
    }
  }

  // Used to load up system properties given a key if we can find them
  private static void loadSystemProperty( String key ) {
    String value = System.getProperty( key );
    if( value != null )
      values.put( key, value );
  }

}
