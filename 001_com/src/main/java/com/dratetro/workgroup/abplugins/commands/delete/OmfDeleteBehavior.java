/*
 * Two-state OMF delete setting whose IDs, 1 for ALLOW and 0 for NOT_ALLOW, are stored as project
 * settings.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

public enum OmfDeleteBehavior
{
  ALLOW
  {
    public int getID() {
      return 1;
    }
  }
  ,

  NOT_ALLOW
  {
    public int getID() {
      return 0;
    }
  }
  ;

  public abstract int getID();
}
