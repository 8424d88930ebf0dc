package com.dratetro.workgroup.health.common;

import java.io.Serializable;

/**
 * Placed second in a health payload (after the ServiceIDItem) to mark it as a complete set.
 */
public class CompleteMarker implements Serializable {

    private static final long serialVersionUID = 256;
}
