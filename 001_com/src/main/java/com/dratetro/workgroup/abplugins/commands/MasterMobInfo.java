/*
 * An immutable pair of a parent node and a mob identifier string, both required when it is built.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.Node;

public class MasterMobInfo {
    private final Node parent;
    private final String mobId;

    public MasterMobInfo(Node parent, String mobId) {
        super();
        // The null checks run before any field is assigned, so an instance never holds a null
        // parent or mobId.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        if (mobId == null) {
            throw new NullPointerException("mobId");
        }

        this.parent = parent;
        this.mobId = mobId;
    }
    /**
     * @return the parent
     */
    public Node getParent() {
        return parent;
    }
    /**
     * @return the mobId
     */
    public String getMobId() {
        return mobId;
    }
}
