/*
 * A PasswordChangeException with a fixed message, raised when the user must change their password.
 */
package com.dratetro.central.services.usersession;

import com.dratetro.central.services.authentication.um.PasswordChangeException;

public class ForcePasswordChangeException extends PasswordChangeException {
	public ForcePasswordChangeException() {
		super("User must change password");
	}
}
