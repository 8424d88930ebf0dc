package com.dratetro.workgroup.controlpanel.host;

/**
 * Signal value for result of committing data on a tab.
 *
 * <p>
 * Used to manage any subsequent steps when something related to the host
 * control panel has changed.
 */
public class CommitResult {

    /**
     * Flag indicating the look and feel setting has changed.
     */
    public static final long FLAG_LOOK_AND_FEEL_CHANGED = 1;

    /**
     * Flag indicating that services need to be restarted for changes to take
     * effect.
     */
    public static final long FLAG_RESTART_SERVICES = 2;

    private final long m_flags;

    /**
     * Default constructor.
     *
     * <p>
     * Creates a result with no flags set.
     */
    public CommitResult() {
        // Zero means no follow-up step is required.
        m_flags = 0;
    }

    /**
     * Constructor.
     *
     * @param flags Set of flags.
     */
    public CommitResult(long flags) {
        m_flags = flags;
    }
    
    /**
     * Get flags.
     * 
     * @return flags
     */
    public long getFlags() {
        return m_flags;
    }
}
