// Stand-in for com.incors.plaf.alloy.AlloyFlags of the commercial Alloy look-and-feel library (not served).
package com.incors.plaf.alloy;

public class AlloyFlags {
  /** Read by the shipped Alloy classes; non-zero makes them degrade. This stand-in never sets it. */
  public static int flag = 0;
}
