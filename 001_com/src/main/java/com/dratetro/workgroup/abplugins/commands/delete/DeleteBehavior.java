/*
 * Holds a lock behavior and an OMF behavior together as one immutable pair, so both can be passed
 * as a single argument.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

/**
 * Parameter object bundling the lock and OMF delete behaviors.
 */
public class DeleteBehavior {

    private final LockDeleteBehavior lockDeleteBehavior;

    private final OmfDeleteBehavior omfDeleteBehavior;

    /**
     * Both arguments are stored as given, with no null check, so either getter may return null.
     */
    public DeleteBehavior( LockDeleteBehavior lockDeleteBehavior, OmfDeleteBehavior omfDeleteBehavior ) {
        this.lockDeleteBehavior = lockDeleteBehavior;
        this.omfDeleteBehavior = omfDeleteBehavior;
    }

    public LockDeleteBehavior getLockDeleteBehavior() {
        return lockDeleteBehavior;
    }

    public OmfDeleteBehavior getOmfDeleteBehavior() {
        return omfDeleteBehavior;
    }
}
