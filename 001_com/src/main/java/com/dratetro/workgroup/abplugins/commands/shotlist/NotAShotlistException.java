package com.dratetro.workgroup.abplugins.commands.shotlist;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Exception indicating that clip is not a shotlist.
 * 
 * This is only used internally.
 * 
 */
public final class NotAShotlistException extends CommandFailedException {

    /**
     * The fixed serial version keeps serialized instances compatible as long as this class's form
     * is unchanged.
     */
    private static final long serialVersionUID = -1404355792611268170L;

    NotAShotlistException() {

    }

    NotAShotlistException(Error error) {
        super(error);
    }
}
