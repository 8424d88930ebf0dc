package com.dratetro.workgroup.health.common;

import java.io.Serializable;

/**
 * Base of the health items that are copied by clone when they are handed on.
 */
public abstract class CloneableItem implements Cloneable, Serializable {

    private static final long serialVersionUID = 256;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
