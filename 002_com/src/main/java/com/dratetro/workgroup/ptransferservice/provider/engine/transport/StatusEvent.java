package com.dratetro.workgroup.ptransferservice.provider.engine.transport;

import java.util.EventObject;

/**
 * Simple event for reporting incremental progress/completion of data transfer.
 *
 */
public class StatusEvent extends EventObject
{
    /**
     * Fixed so serialized events stay compatible as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 6170037639785281128L;
    private int               percentageComplete;
    private String            message;

    /**
     * Create a status message.
     *
     * @param source
     *            The instance creating the object.
     * @param percentageComplete
     *            An int between 0-100.
     * @param message
     *            additional information about the status change.
     */

    public StatusEvent(Object source, int percentageComplete, String message)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        // The 0-100 range is not checked here; AsperaIDS caps values above 100 before building its
        // events.
        this.percentageComplete = percentageComplete;
        this.message = message;
    }

    /**
     * How much of the operation has been performed.
     *
     * @return An int between 0-100.
     */
    public int getPercentageComplete()
    {
        return percentageComplete;
    }

    /**
     * How much of the operation has been performed.
     *
     * @param percentageComplete
     *            An int between 0-100.
     */

    public void setPercentageComplete(int percentageComplete)
    {
        this.percentageComplete = percentageComplete;
    }

    /**
     * More information about the current operation.
     */

    public String getMessage()
    {
        return message;
    }

    /**
     * More information about the current operation.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

}
