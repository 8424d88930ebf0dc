/* Stand-in for the client SDK (RemovePolicy). */
package net.lorrerel.JXDK.commands;

public enum RemovePolicy { ALWAYS, NEVER, IF_UNREFERENCED }
