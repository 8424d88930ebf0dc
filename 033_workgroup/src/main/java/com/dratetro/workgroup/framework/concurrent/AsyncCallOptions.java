package com.dratetro.workgroup.framework.concurrent;

/**
 * Defines the options to be used for an asynchronous call that may be specified when the call is initiated.
 * 
 */
public final class AsyncCallOptions {

    /**
     * This bit flag specifies whether to interrupt the thread executing an asynchronous call on timeout. If this option
     * is set then the thread executing a timed-out asynchronous call will be interrupted as per the semantics of
     * Thread.interrupt(). If this option is not set then no interruption occurs.
     */
    public static final long FLAG_INTERRUPT_ON_TIMEOUT = 0x1;

    /**
     * This flag specifies <i>not</i> to interrupt the thread executing an asynchronous call on timeout. It has no bits
     * set, so no interruption occurs unless FLAG_INTERRUPT_ON_TIMEOUT is also set.
     */
    public static final long FLAG_DO_NOT_INTERRUPT_ON_TIMEOUT = 0x0;

    /**
     * In milliseconds. AsyncCall starts a timer only for values above 0, so 0 or a negative value
     * means no timeout.
     */
    private long m_timeout = 0;

    /**
     * A bit mask; only FLAG_INTERRUPT_ON_TIMEOUT (0x1) is ever read.
     */
    private long m_flags = 0;

    /**
     * Create an instance with the given timeout and flags.
     * 
     * @param timeout
     *            The timeout in ms.
     * @param flags
     *            Flags
     */
    private AsyncCallOptions(long timeout, long flags) {
        // The constructor is private and there are no setters, so options never change after a
        // factory builds them.
        m_timeout = timeout;
        m_flags = flags;
    }

    /**
     * Make an instance with a default value of no timeout and no flags.
     * 
     * @return The object.
     */
    public static AsyncCallOptions makeDefault() {
        return new AsyncCallOptions(0, 0);
    }

    /**
     * Make an instance with a non-interrupting timeout.
     * 
     * @param timeout
     *            The timeout in ms.
     * @return The object.
     */
    public static AsyncCallOptions makeNonInterruptingTimeout(long timeout) {
        // FLAG_DO_NOT_INTERRUPT_ON_TIMEOUT is 0, so this equals makeTimeoutAndFlags(timeout, 0).
        return new AsyncCallOptions(timeout, FLAG_DO_NOT_INTERRUPT_ON_TIMEOUT);
    }

    /**
     * Make an instance with an interrupting timeout.
     * 
     * @param timeout
     *            The timeout in ms.
     * @return The object.
     */
    public static AsyncCallOptions makeInterruptingTimeout(long timeout) {
        // Example: makeInterruptingTimeout(500) gives a 500 ms timeout with flags 0x1.
        return new AsyncCallOptions(timeout, FLAG_INTERRUPT_ON_TIMEOUT);
    }

    /**
     * Make an instance with flags
     * 
     * @param flags
     *            The flags.
     * @return The object.
     */
    public static AsyncCallOptions makeFlags(long flags) {
        // No timeout is set, so the interrupt flag has no effect here.
        return new AsyncCallOptions(0, flags);
    }

    /**
     * Make an instance with a timeout and flags.
     * 
     * @param timeout
     *            The timeout in ms.
     * @param flags
     *            The flags
     * @return The object.
     */
    public static AsyncCallOptions makeTimeoutAndFlags(long timeout, long flags) {
        return new AsyncCallOptions(timeout, flags);
    }

    /**
     * Get the timeout.
     * 
     * @return The timeout in ms.
     */
    long getTimeout() {
        return m_timeout;
    }

    /**
     * Get the flags.
     * 
     * @return The flags.
     */
    long getFlags() {
        return m_flags;
    }

}
