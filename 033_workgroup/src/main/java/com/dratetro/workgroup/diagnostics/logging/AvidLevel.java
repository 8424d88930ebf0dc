package com.dratetro.workgroup.diagnostics.logging;

import com.dratetro.workgroup.diagnostics.logging.resources.LoggingResources;

import java.util.logging.Level;

/**
 * The class is to handle the separate level that Media Composer logs.  In
 * this fashion, if we want to log the name of the directories Media Composer
 * sends files to, etc, we can manipulate the level Media Composer uses to
 * log this information and set the level for the desired destination handlers
 * to this level.  Setting the level to LOG_CFG for ALL handlers is not a
 * good idea.
 */
public class AvidLevel extends Level
{
    private static final long serialVersionUID = 256L;

    /**
     * One below Integer.MAX_VALUE, which puts it above SEVERE. Only Level.OFF filters it out, so
     * any handler that is not OFF passes it.
     */
    public final static Level LOG_CFG = new AvidLevel("LOG_CFG",
		Integer.MAX_VALUE - 1);

	// A TEST level just above INFO.
	
	public final static Level TEST = new AvidLevel("TEST",
	        INFO.intValue() + 1);

    /**
     * A level just above ALL.
     */
    public final static Level INVALID_LEVEL = new AvidLevel("INVALID_LEVEL",
        -Integer.MAX_VALUE);
	
	/**
	 * Create a named Level with a given integer value, localized through
	 * the logging resources.
	 * <p>
	 * @param name the name of the Level, for example "LOG_CFG".
	 * @param value an integer value for the level.
	 */
	private AvidLevel(String name, int value)
	{
		// The name is localized through LoggingResources. On deserialization, readResolve() maps
		// the level back to the static constant with the same int value, or to null for any other
		// value.
		super(name, value, LoggingResources.NAME);
	}

	/**
	 * Returns the static value of the Level at deserialization.  This will
	 * make sure that we don't instantiate multiple levels for a same
	 * level name.
	 * @return the static value of the Level at deserialization.
	 */
	private Object readResolve()
	{
		// Note: the value of the string part of the Level is not important
	    // here, only the integer value is compared.
	    if (intValue() == LOG_CFG.intValue())
	        return LOG_CFG;
	    else if (intValue() == TEST.intValue())
	        return TEST;
	    else if (intValue() == INVALID_LEVEL.intValue())
	        return INVALID_LEVEL;
	    else
	        return null;
	}
}
