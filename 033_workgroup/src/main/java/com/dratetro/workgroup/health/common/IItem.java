package com.dratetro.workgroup.health.common;

import java.text.Format;

/**
 * A health item: named, keyed, optionally indexed value with description, units and format. Setters
 * mark the item modified when the value changes.
 */
public interface IItem {

    String getName();

    String getKey();

    String getDescription();

    String getUnits();

    int getIndex();

    IItem setName(String name);

    IItem setKey(String key);

    IItem setDescription(String description);

    IItem setUnits(String units);

    IItem setIndex(int index);

    boolean isValid();

    void setValid(boolean valid);

    IItem setFormat(Format format);

    Format getFormat();

    boolean isModified();

    void setUnmodified();

    /**
     * @param cloneType 1 clones always; otherwise only a modified item is cloned (else null).
     */
    Object cloneAndSetUnmodified(int cloneType) throws CloneNotSupportedException;

    String getValueString();

    IItem setValue(String value);
}
