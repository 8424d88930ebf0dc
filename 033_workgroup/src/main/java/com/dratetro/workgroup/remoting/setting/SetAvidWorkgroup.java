package com.dratetro.workgroup.remoting.setting;

import com.dratetro.workgroup.prefs.PreferencesException;

/**
 * Simple command line tool for setting the Avid Workgroup Name.
 */
public class SetAvidWorkgroup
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
      System.err.println("Usage: SetAvidWorkgroup <Avid Workgroup Name> [...]");
      System.exit(1);
    }

    // Set Avid Workgroup Name

    try
    {
      // * Store the Avid Workgroup name for this application name.

      for(int g=0; g < args.length; g++)
      {
        // Names are trimmed in place, so the stored values and the confirmation printed below are
        // the same strings.
        args[g] = args[g].trim();
      }

      // Every argument is stored as a group, not just the first.
      GroupsSetting.setDefaultDaemonGroupsForMachine(args);
    }
    catch(PreferencesException preferencesException)
    {
      System.err.println("Can't set Avid Workgroup, Details: " + preferencesException);
      // Any failure exits with status 1 before anything is reported as set.
      System.exit(1);
    }

    // Success

    if(args.length > 1)
    {
      System.out.print("Avid Workgroups set to: ");

      for(int g=0; g < args.length; g++)
      {
        if(g > 0)
        {
          System.out.print(", ");
        }

        System.out.print("'" + args[g] + "'");
      }

      System.out.println("");
    }
    else
    {
      System.out.println("Avid Workgroup set to: '" + args[0] + "'");
    }

    System.exit(0);
  }
}
