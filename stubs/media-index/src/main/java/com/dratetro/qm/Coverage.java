/* Stand-in for the quality-manager client API (Coverage). */
package com.dratetro.qm;

public enum Coverage { ONLINE, NEARLINE, PARTIAL, OFFLINE }
