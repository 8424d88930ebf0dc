/* Stand-in for the client SDK (OverrideReservedPolicy). */
package net.lorrerel.JXDK.commands;

public enum OverrideReservedPolicy { ASK, OVERRIDE, SKIP }
