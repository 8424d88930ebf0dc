/* Stand-in for the client SDK's response handler: receives the operation events that commands fire. */
package net.lorrerel.JXDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.connection.CapabilityType;

public class ResponseHandler {
    public static final ResponseHandler NULL_RESPONSE_HANDLER = new ResponseHandler();

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public void fireOperationEvent(Node node, String operationId, boolean success) {
        event(node, operationId, String.valueOf(success));
    }

    public void fireOperationEvent(Node node, String operationId, int count) {
        event(node, operationId, String.valueOf(count));
    }

    public void fireOperationEvent(Node node, String operationId, boolean success, String detail) {
        event(node, operationId, success + " " + detail);
    }

    public void fireOperationEvent(Node node, String operationId, boolean success, int count) {
        event(node, operationId, success + " " + count);
    }

    public void fireOperationProgressEvent(Node node, String operationId, int progress) {
        event(node, operationId, "progress " + progress);
    }

    public void fireOperationEvent(Node node, String operationId, boolean success, String detail, int kind) {
        event(node, operationId, success + " " + detail + " " + kind);
    }

    public void fireOperationEvent(Node node, String operationId, int count, String detail, int kind) {
        event(node, operationId, count + " " + detail + " " + kind);
    }

    /** Asks the user; without a user interface the default answer is given: 0 (yes) when it is yes, else 1. */
    public int fireYesNoUserEvent(Node node, String question, String questionId, boolean defaultYes) {
        event(node, questionId, "ask " + question);
        return defaultYes ? 0 : 1;
    }

    public int fireLocalizedYesNoUserEvent(Node node, net.lorrerel.common.l10n.Localization localization, String key,
            Object[] args, boolean defaultYes) {
        return fireYesNoUserEvent(node, key, key, defaultYes);
    }

    public boolean hasCapability(CapabilityType capability) {
        return false;
    }

    /** The events received so far (none for the shared null handler). */
    public List<String> getEvents() {
        return events;
    }

    private void event(Node node, String operationId, String what) {
        if (this != NULL_RESPONSE_HANDLER) {
            events.add(operationId + " " + node + " " + what);
        }
    }
}
