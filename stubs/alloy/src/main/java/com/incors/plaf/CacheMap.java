// Stand-in for com.incors.plaf.CacheMap of the commercial Alloy look-and-feel library (not served):
// a map that keeps at most maxSize entries (0: no limit), dropping the eldest.
package com.incors.plaf;

import java.util.LinkedHashMap;
import java.util.Map;

public class CacheMap extends LinkedHashMap {
  private final int maxSize;

  public CacheMap( int maxSize ) {
    super( 16, 0.75f, true );
    this.maxSize = maxSize;
  }

  protected boolean removeEldestEntry( Map.Entry eldest ) {
    return maxSize > 0 && size() > maxSize;
  }
}
