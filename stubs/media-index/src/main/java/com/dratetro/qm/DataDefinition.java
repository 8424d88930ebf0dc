/* Stand-in for the quality-manager client API (DataDefinition): the kind of a track. */
package com.dratetro.qm;

public final class DataDefinition {
    public static final DataDefinition PICTURE = new DataDefinition("Picture");
    public static final DataDefinition SOUND = new DataDefinition("Sound");
    public static final DataDefinition DATA = new DataDefinition("Data");

    private final String name;

    private DataDefinition(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
