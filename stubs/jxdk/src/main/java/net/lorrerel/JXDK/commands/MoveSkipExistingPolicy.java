/* Stand-in for the client SDK (MoveSkipExistingPolicy). */
package net.lorrerel.JXDK.commands;

public enum MoveSkipExistingPolicy { ASK, REPLACE, SKIP, FAIL }
