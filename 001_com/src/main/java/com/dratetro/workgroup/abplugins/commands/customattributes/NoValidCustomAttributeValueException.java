/*
 * Signals that a custom attribute file yielded no usable values, carrying a localized message.
 */
package com.dratetro.workgroup.abplugins.commands.customattributes;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;

import net.lorrerel.JXDK.CommandFailedException;

public class NoValidCustomAttributeValueException extends CommandFailedException {
	private static final long serialVersionUID = 1L;

	public NoValidCustomAttributeValueException(String attributeName, String fileName) {
		// The message arguments are ordered file name first, then attribute name, the reverse of
		// the constructor's parameters.
		super(InterplayLegacyLocalization.getInstance().formatMessage("com.dratetro.workgroup.abplugins.exception.NoValidCustomAttributeValue", new Object[] { fileName, attributeName } ));
	}
	
}
