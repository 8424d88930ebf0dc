package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.Arrays;
import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

//GENERAL DESC: This class is responsible for getting the delete behavior settings
/**
 * Command to get the lock delete behavior and OMF delete behavior settings of a node
 *
 */
public class GetDeleteBehaviorCommand implements Command<DeleteBehavior>, Param {

	//DESC: getting lock delete behavior setting key from property key
	public static final PropertyKey LOCK_DELETE_BEHAVIOR_SETINGS_KEY = PropertyKey.get(
			"com.dratetro.workgroup.settings.LockDeleteBehavior", 1);

	//DESC: getting OMF delete behavior setting key from property key
	public static final PropertyKey OMF_DELETE_BEHAVIOR_SETINGS_KEY = PropertyKey.get(
			"com.dratetro.workgroup.settings.OMFDeleteBehavior", 1);
	/**
	 * Both keys are fetched in a single getAll call.
	 */
	private static Collection<PropertyKey> KEYS = Arrays.asList(new PropertyKey[] { LOCK_DELETE_BEHAVIOR_SETINGS_KEY,
			OMF_DELETE_BEHAVIOR_SETINGS_KEY });

	protected GetDeleteBehaviorCommand() {
	}

	public static GetDeleteBehaviorCommand create() {
		return CommandFactory.getInstance().createParam(GetDeleteBehaviorCommand.class);
	}

	/**
	 * Reads the settings from the project node that contains the given node, where
	 * SetDeleteBehaviorCommand stores them. Missing or unknown values fall back
	 * to defaults: lock gives Default, OMF gives NOT_ALLOW.
	 */
	public DeleteBehavior execute(ResponseHandler handler, Node node) throws CommandFailedException,
			OperationVetoException {
		PropertyMap map = JXDKUtilities.getProjectNode(node).properties().getAll(KEYS);

		// A null map is treated as empty, so both reads fall through to their defaults.
		if (map == null) {
			map = PropertyMap.EMPTY_MAP;
		}

		int lockDeleteValue = map.getInt(LOCK_DELETE_BEHAVIOR_SETINGS_KEY, LockDeleteBehavior.Default.getID());
		int omfDeleteValue = map.getInt(OMF_DELETE_BEHAVIOR_SETINGS_KEY, OmfDeleteBehavior.NOT_ALLOW.getID());

		return new DeleteBehavior(getLockDeleteBehavior(lockDeleteValue), getOmfDeleteBehavior(omfDeleteValue));
	}

	private OmfDeleteBehavior getOmfDeleteBehavior(int value) {
		switch (value) {
		case 0:
			return OmfDeleteBehavior.NOT_ALLOW;
		case 1:
			return OmfDeleteBehavior.ALLOW;

		}

		return OmfDeleteBehavior.NOT_ALLOW;
	}

	/**
	 * A stored 0 maps to Default, not SKIP, so a saved SKIP reads back as Default. Both report ID
	 * 0.
	 */
	private LockDeleteBehavior getLockDeleteBehavior(int value) {
		switch (value) {
		case 1:
			return LockDeleteBehavior.FORCE;
		case 2:
			return LockDeleteBehavior.ALLOW_USER_CHOICE;

		}
		return LockDeleteBehavior.Default;
	}

	/**
	 * Returns an int value of the LockDeleteBehavior id
	 * @param responseHandler 
	 * @param node 
	 */
	public int executeLockDeleteBehaviorValue(ResponseHandler responseHandler, Node node)
			throws CommandFailedException, OperationVetoException {
		// Returns 0 for both SKIP and Default.
		return execute(responseHandler, node).getLockDeleteBehavior().getID();
	}

	@Override
	public Object clone() {
		// A CloneNotSupportedException is not expected here, so it is rethrown as an
		// AssertionError instead of being declared.
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new AssertionError(ex);
		}
	}
}
