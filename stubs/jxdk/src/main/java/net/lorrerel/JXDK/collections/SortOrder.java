/* Stand-in for the client SDK (SortOrder). */
package net.lorrerel.JXDK.collections;

public enum SortOrder { NO_ORDER, BY_NAME }
