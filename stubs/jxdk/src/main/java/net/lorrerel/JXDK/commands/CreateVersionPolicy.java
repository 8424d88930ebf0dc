/* Stand-in for the client SDK (CreateVersionPolicy). */
package net.lorrerel.JXDK.commands;

public enum CreateVersionPolicy { ALWAYS, NEVER, IF_CHANGED }
