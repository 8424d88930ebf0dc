/*
 * Copy command whose execution is the inherited copy logic unchanged, with static helpers that
 * find which container reservations on a folder would no longer hold when it is placed under a new
 * parent. Both folders' reservations, inherited ones included, are enumerated. Each list is
 * reduced to one longest-lived reservation per user, where no expiration date counts as forever.
 * The destination's survivors are then removed from the folder's survivors.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.commands.ContainerReservation;
import com.dratetro.workgroup.abplugins.commands.EnumContainerReservationsCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CopyCommand;
import net.lorrerel.common.Instant;

/** {@link CopyCommand} extension with support for container reservations. */
public class AvCopyCmd extends CopyCommand {
	
	protected AvCopyCmd(FolderNode theParent) {
		this.setParent(theParent);
	}
	
	/** Creates a copy command. */
	public static AvCopyCmd create(FolderNode theParent) {
		return new AvCopyCmd(theParent);
	}
	
	@Override
	public Node executeCopy(ResponseHandler handler, Node parent)
			throws CommandFailedException, OperationVetoException {
			return super.executeCopy(handler, parent);
	}
    
    public static Collection<ContainerReservation> evaluateParentReservationsNoExceptionForCortex(ResponseHandler rh, FolderNode folder, FolderNode newParent) throws CommandFailedException, OperationVetoException {
        
        // Only UnsupportedOperationException from the evaluation becomes an empty set; command
        // failures and vetoes still propagate.
        try {
            return evaluateParentReservations(rh, folder, newParent);
        } catch (UnsupportedOperationException e) {
            // Doesn't matter
            return Collections.emptySet();
        }
    }
	
	/**
	 * Returns a set of all container reservations that belong to <code>folder</code> and are not effective when <code>newParent</code> is used as top-level reservation.
	 */
	public static Collection<ContainerReservation> evaluateParentReservations(ResponseHandler rh, FolderNode folder, FolderNode newParent) throws CommandFailedException, OperationVetoException {
		
		// Fails with a named NullPointerException before any property of the folder is read.
		if (folder == null) {
			throw new NullPointerException("folder");
		}
			
		String mimetype = folder.properties().getString(PropertyKey.MIMETYPE_DIRECT, null);
		if (!AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER.equals(mimetype)) {
			// Nothing to do for non-folders
			return Collections.emptyList();
		}
		
        // One enumeration command with inheritance switched on serves both folders, so each list
        // also holds reservations inherited from their ancestors.
        EnumContainerReservationsCommand enumReservations = EnumContainerReservationsCommand.create();
        enumReservations.setInherited(true);
        List<ContainerReservation> reservations = enumReservations.executeEnumContainerReservations(rh, folder);
		List<ContainerReservation> destReservations = enumReservations.executeEnumContainerReservations(rh, newParent);
		
		// Only the folder's list is checked here; a null destination list is turned into an empty
		// collection by getLongestReservations, so nothing is removed.
		if (reservations != null) {
			Collection<ContainerReservation> longestRes = getLongestReservations(reservations);
			Collection<ContainerReservation> longestResDest = getLongestReservations(destReservations);
			return getReservationSubset(longestResDest, longestRes);
		} else {
			return Collections.emptyList();
		}
	}
	
	/**
	 * Given a list of container reservations, return all of the longest reservations for each user.
	 */
	static Collection<ContainerReservation> getLongestReservations(List<ContainerReservation> reservations) throws CommandFailedException {
		if (reservations == null) return Collections.emptyList();
		
		Map<String, ContainerReservation> reservationMap = new HashMap<String, ContainerReservation>();

		for (ContainerReservation res : reservations) {
			// Keyed by user name; the first reservation seen for a user stays unless a later one
			// outlives it according to isBefore.
			if (!reservationMap.containsKey(res.getUserName())) {
				reservationMap.put(res.getUserName(), res);
			} else {
				if (isBefore(reservationMap.get(res.getUserName()).getExpirationDate(), res.getExpirationDate())) {
					reservationMap.put(res.getUserName(), res);
				}
			}
		}
		
		// Map values come out in no defined order, one per distinct user name.
		return reservationMap.values();
	}
	
	/**
	 * Compatible with <code>null</code> values. Empty values are treated as "forever".
	 */
	private static boolean isBefore(Instant instant1, Instant instant2) {
	    // Covers the case where both are null, and the same instance, so neither counts as
	    // earlier.
	    if (instant1 == instant2) {
	        return false;
	    }
	    // A missing first date means forever, which nothing can outlast. Example: a stored
	    // reservation without a date is never replaced.
	    if (instant1 == null) {
	        return false;
	    }
	    // Any dated instant is earlier than forever. Example: stored date t1 and new date null
	    // gives true, so the undated reservation replaces it.
	    if (instant2 == null) {
	        return true;
	    }
	    return instant1.before(instant2);
	}

	static Collection<ContainerReservation> getReservationSubset(Collection<ContainerReservation> toRemove, Collection<ContainerReservation> reservations) {
		// Copies the reservations so the caller's collection is left as is; removeAll then drops
		// every element equal, by equals, to any element of toRemove.
		Collection<ContainerReservation> result = new ArrayList<ContainerReservation>(reservations);
		result.removeAll(toRemove);
		return result;
	}
}
