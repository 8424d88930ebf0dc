/*
 * Keeps the DeleteResultListener objects registered for one AvDeleteCommand and passes each
 * reported outcome to them as a DeleteResultEvent with that command as source. fireDeleteResult
 * calls deleteResult and fireDeleteMediaResult calls deleteMediaResult. Neither builds an event
 * when no listener is registered.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import javax.swing.event.EventListenerList;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;

class DeleteResultListenerSupport {
	private final AvDeleteCommand source;
	private final EventListenerList listenerList;

	public DeleteResultListenerSupport(AvDeleteCommand source) {
		if (source == null) {
			throw new NullPointerException("source");
		}
		this.source = source;
		this.listenerList = new EventListenerList();
	}

	public DeleteResultListener[] getResultListeners() {
		return this.listenerList.getListeners(DeleteResultListener.class);
	}

	/**
	 * Null listeners are rejected here, while remove passes null on to EventListenerList, which
	 * ignores it.
	 */
	public void addDeleteResultListener(DeleteResultListener resultListener) {
		if (resultListener == null) {
			throw new NullPointerException("resultListener");
		}
		this.listenerList.add(DeleteResultListener.class, resultListener);
	}

	public void removeDeleteResultListener(DeleteResultListener resultListener) {
		this.listenerList.remove(DeleteResultListener.class, resultListener);
	}

	public void fireDeleteResult(AssetType type, Node node, int result)
			throws CommandFailedException, OperationVetoException {
		Object[] listeners = this.listenerList.getListenerList();
		DeleteResultEvent event = null;

		// getListenerList returns alternating class and listener entries, so the loop walks pairs
		// backwards and calls the most recently added listener first. With three listeners in
		// slots 0 to 5, i takes the values 4, 2 and 0.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DeleteResultListener.class) {
				// One event is built lazily and shared by every listener in this call. An
				// exception from a listener ends the loop, so listeners added earlier are not
				// called.
				if (event == null) {
					event = new DeleteResultEvent(this.source, type, node,
							result);
				}

				((DeleteResultListener) listeners[(i + 1)])
						.deleteResult(event);
			}
		}
	}

	public void fireDeleteMediaResult(AssetType type, Node fileMob, int result)
			throws CommandFailedException, OperationVetoException {
		Object[] listeners = this.listenerList.getListenerList();
		DeleteResultEvent event = null;

		// Same reverse walk over listener pairs as fireDeleteResult, but it calls
		// deleteMediaResult with the file mob as the event node.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DeleteResultListener.class) {
				if (event == null) {
					event = new DeleteResultEvent(
							this.source, type, fileMob, result);
				}

				((DeleteResultListener) listeners[(i + 1)])
						.deleteMediaResult(event);
			}
		}
	}
}
