package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.ContainerReservation;
import com.dratetro.workgroup.abplugins.commands.EnumContainerReservationsCommand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;
import net.lorrerel.common.ToStringHelper;

/**
 * A command that returns the reservations of a folder, including inherited ones: the name of the user who has
 * reserved the container and the time the reservation will expire, or "-1" if the reservation has no expiration date.
 */
public class AvEnumContainerReservationCmd extends AvCommand {

    /**
     * One formatter per command instance. SimpleDateFormat is not thread-safe, so a single
     * instance must not run on several threads at once.
     */
    private SimpleDateFormat sdf;

    /**
     * Constructs a new Command to be dispatched by a Context.
     */
    private AvEnumContainerReservationCmd() {
        // Uses the default pattern and locale, so the date text depends on where this runs.
        sdf = new SimpleDateFormat();
    }

    /**
     * Creates a new Command to be dispatched by a Context.
     * 
     * @return a new AvEnumContainerReservationCmd to dispatch
     */
    public static AvEnumContainerReservationCmd create() {
        return CommandFactory.getInstance()
                .createParam(AvEnumContainerReservationCmd.class);
    }

    /**
     * Represents the result of this command.
     */
    public static class Result {

        /**
         * the result in the working datastructure. User name.
         */
        private String username;

        /**
         * the result in the working datastructure. Reservation expiration date.
         */
        private String expirationDate;

        /**
         * Instantiates a new Result with specified user and date
         * 
         * @param username
         *            the reservation user
         * @param expirationDate
         *            the reservation expiration date
         */
        protected Result(String username, String expirationDate) {
            this.username = username;
            this.expirationDate = expirationDate;
        }

        /**
         * Returns the user name.
         * 
         * @return the user who reserved the Group.
         */
        public String getUsername() {
            return username;
        }

        /**
         * Returns the expiration date in string format &quot;-1&quot; or in the default date format
         * 
         * @return the string representation of the reservation expiration date.
         */
        public String getExpirationDate() {
            return expirationDate;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return new ToStringHelper(this).append("username", username).append("expirationDate", expirationDate)
                    .toString();
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // Callers get a read-only list.
        return Collections.unmodifiableList(executeEnumContainerReservation(handler, node));
    }

    /**
     * Executes on the specified node
     * 
     * @param handler
     *            the responseHandler
     * @param node
     *            the node to execute on
     * @return a list of Results that contains the reservation information.
     * @throws OperationVetoException
     *             failed operation
     * @throws CommandFailedException
     *             failed operation
     */
    private List<Result> executeEnumContainerReservation(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {
        // A null node also fails this check.
        if (!(node instanceof FolderNode)) {
            throw new CommandFailedException("Input argunment mismatch");
        }

        List<Result> results;
        EnumContainerReservationsCommand cmd = EnumContainerReservationsCommand.create();
        // Includes reservations inherited from parent containers, not only those set on this
        // folder.
        cmd.setInherited(true);
        List<ContainerReservation> cmdList = (List<ContainerReservation>) cmd.execute(handler, node);
        // A folder with no reservations gives an empty list, not an error.
        if (cmdList.isEmpty()) {
            results = Collections.emptyList();
        } else {
            results = new ArrayList<Result>(cmdList.size());
            // i only numbers the debug log lines.
            int i = 0;
            for (ContainerReservation element : cmdList) {
                Instant reservationTime = element.getExpirationDate();
                String uname = element.getReserver().getName();

                // A reservation without an expiration date is reported as "-1". Otherwise the date
                // is formatted by sdf.
                Result result = new Result(uname, null == reservationTime ? "-1"
                        : sdf.format(reservationTime.toDate()));

                Log.writeDebug(this.getClass().getName() + ": " + i + " = " + result);

                results.add(result);
                i++;
            }
        }

        return results;
    }
}
