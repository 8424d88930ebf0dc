package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.NodeAccessor;

/**
 * Shared NodeAccessor instance used by the interface commands to reach node requests.
 */
class AvInterfaceNodeAccessor extends NodeAccessor {

    /**
     * The class declares no fields of its own, so all interface commands share this one instance.
     */
    public static final AvInterfaceNodeAccessor instance = new AvInterfaceNodeAccessor();

}
