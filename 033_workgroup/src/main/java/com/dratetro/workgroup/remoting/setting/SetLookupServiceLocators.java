/*
 * Command-line tool that stores the lookup service locators for one group in preferences. The
 * first argument is the group, and each later argument becomes an expected, manual
 * LookupLocatorSetting. Arguments that fail to parse are reported and skipped, and the others are
 * still written in one batch through GroupLocatorsSetting. The tool then echoes the stored names
 * and exits with 1 on a usage or preferences error, else 0.
 */
package com.dratetro.workgroup.remoting.setting;

import com.dratetro.workgroup.prefs.PreferencesException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Simple command line tool for setting Lookup Service Locators for a
 * specific Avid Workgroup Name.
 */
public class SetLookupServiceLocators
{
  /**
   * Main.
   *
   * @param args command line
   */
  public static void main(final String[] args)
  {
    // Check for Avid Workgroup Name argument

    if(args.length < 1)
    {
      System.err.println("Usage: SetLookupServiceLocators <group> <hostname[:port]> [...]");
      System.exit(1);
    }

    final String group = args[0].trim();
    final List lookupServiceLocators = new ArrayList();
    final List lookupServicePrintableNames = new ArrayList();

    // Set Avid Workgroup Name

    try
    {
      // * Store the locators for this application name.

      for(int l=1; l < args.length; l++)
      {
        final String locator = args[l].trim();
        String lookupServiceLocatorName = locator;

        // Append the default port when none is given
        if(lookupServiceLocatorName.indexOf(0x003A) < 0)
        {
          lookupServiceLocatorName = lookupServiceLocatorName
                  + ":4160";
        }

        try
        {
          // Only the first two tokens are used, so "h:4160:x" gives host h and port 4160, while
          // "h:" yields one token and the second nextToken throws into the catch below.
          final StringTokenizer tokenizer = new StringTokenizer(lookupServiceLocatorName, ":");
          lookupServiceLocators.add(
                  LookupLocatorSetting.makeInstance(
                          LookupLocatorFactory.createLocator(
                                  tokenizer.nextToken(),
                                  Integer.valueOf(tokenizer.nextToken()).intValue()),
                          true));
          // Added only after the setting was built, so the echoed list matches what is written.
          lookupServicePrintableNames.add(lookupServiceLocatorName);
        }
        catch(Exception e)
        {
          System.err.println("Invalid Lookup Service Locator: "
                  + lookupServiceLocatorName
                  + ", Details: "
                  + e);
        }
      }

      // Runs even if every locator was rejected; with just the group argument an empty array is
      // stored and 'None' is printed.
      GroupLocatorsSetting.makeInstance(group, (LookupLocatorSetting[]) lookupServiceLocators.toArray(
              new LookupLocatorSetting[lookupServiceLocators.size()])).write();
    }
    catch(PreferencesException preferencesException)
    {
      System.err.println("Can't set Lookup Service Locators, Details: " + preferencesException);
      System.exit(1);
    }

    // Success

    System.out.print("Lookup Service Locators for Avid Workgroup: '" + group + "' set to: ");

    if(lookupServicePrintableNames.size() > 0)
    {
      for(int l=0; l < lookupServicePrintableNames.size(); l++)
      {
        if(l > 0)
        {
          System.out.print(", ");
        }

        System.out.print("'" + (String)lookupServicePrintableNames.get(l) + "'");
      }

      System.out.println("");
    }
    else
    {
      System.out.println("'None'");
    }

    System.exit(0);
  }
}
