/* Stand-in for the client SDK's response handler: receives the operation events that commands fire (no user interface shows them). */
package net.lorrerel.JXDK;

public class ResponseHandler {
    public static final ResponseHandler NULL_RESPONSE_HANDLER = new ResponseHandler();

    public void fireOperationEvent(Node node, String operationId, boolean success) {
    }

    public void fireOperationEvent(Node node, String operationId, int count) {
    }

    public void fireOperationEvent(Node node, String operationId, boolean success, String detail) {
    }

    public void fireOperationEvent(Node node, String operationId, boolean success, int count) {
    }

    public void fireOperationProgressEvent(Node node, String operationId, int progress) {
    }

    public void fireOperationEvent(Node node, String operationId, boolean success, String detail, int kind) {
    }

    public void fireOperationEvent(Node node, String operationId, int count, String detail, int kind) {
    }

    /** Asks the user; without a user interface the default answer is given: 0 (yes) when it is yes, else 1. */
    public int fireYesNoUserEvent(Node node, String question, String questionId, boolean defaultYes) {
        return defaultYes ? 0 : 1;
    }

    public int fireLocalizedYesNoUserEvent(Node node, net.lorrerel.common.l10n.Localization localization, String key,
            Object[] args, boolean defaultYes) {
        return fireYesNoUserEvent(node, key, key, defaultYes);
    }
}
