package com.dratetro.workgroup.ptransferservice.provider.engine.transport;

/**
 * Interface for receiving status updates on data transfers.
 *
 */
public interface IFileTransferStatusListener
{
    /**
     * Sends a status event notification.
     *
     * @param evt
     *            contains the event which happened.
     */
    void fireStatusEvent(StatusEvent evt);
}
