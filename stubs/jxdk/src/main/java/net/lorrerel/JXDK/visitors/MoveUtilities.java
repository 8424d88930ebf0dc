/* Stand-in for the client SDK's move helpers: the user questions of the move policies. */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;

public final class MoveUtilities {
    private MoveUtilities() {
    }

    /** OVERRIDE: yes; SKIP: no; ASK: the user's answer through the response handler. */
    public static boolean isOverrideReservationEnabled(ResponseHandler handler, OverrideReservedPolicy policy, DbNode node)
            throws CommandFailedException {
        switch (policy) {
        case OVERRIDE:
            return true;
        case SKIP:
            return false;
        default:
            return handler.fireYesNoUserEvent(node, "Override the reservation of " + node.getDbPath() + "?", "OverrideReservation", true) == 0;
        }
    }

    /** Asks the user whether to skip an entry that exists in the target; cancel vetoes the whole move. */
    public static void fireSkipCancelUserEvent(ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException {
        if (handler.fireYesNoUserEvent(node, node.getName() + " exists in the target: skip it?", "SkipExisting", true) != 0) {
            throw new OperationVetoException("move cancelled at " + node.getName());
        }
    }
}
