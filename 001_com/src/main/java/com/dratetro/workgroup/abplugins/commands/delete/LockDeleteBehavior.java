/*
 * Lock delete modes, each with an integer ID that is stored as a project setting and a string
 * value. Default has no values of its own and takes both from SKIP, so its ID is 0.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

public enum LockDeleteBehavior
{
  /**
   * Has ID 2, but getValue returns null, unlike the other constants.
   */
  ALLOW_USER_CHOICE
  {
    public String getValue()
    {
      return null;
    }

    public int getID()
    {
      return 2;
    }
  },

  SKIP
  {
    public String getValue()
    {
      return "0";
    }

    public int getID()
    {
      return 0;
    }
  }
  ,

  FORCE
  {
    public String getValue()
    {
      return "1";
    }

    public int getID()
    {
      return 1;
    }
  }
  ,

  Default
  {
    public String getValue() {
      return LockDeleteBehavior.SKIP.getValue();
    }

    public int getID() {
      return LockDeleteBehavior.SKIP.getID();
    }
  }
  ;

  public abstract String getValue();

  public abstract int getID();
}
