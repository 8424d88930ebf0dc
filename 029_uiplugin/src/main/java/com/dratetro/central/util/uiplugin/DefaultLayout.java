/*
 * Holds one layout's definition for the Layout interface: an id, a localized name, the set of view
 * types it shows, a model name, a primary flag, an optional selector and a property map. Both
 * constructors end in the seven-argument one, which stores every value as passed except the view
 * types. Equality and hashing look only at id, model, view types and the primary flag, so two
 * layouts that differ only in name, selector or properties are equal.
 */
package com.dratetro.central.util.uiplugin;

import com.dratetro.central.utility.l10n.LocalizedString;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation
 */
public class DefaultLayout implements Layout {

    private final String id;
    private final LocalizedString name;
    private final Set<String> viewTypes;
    private final String model;
    private final boolean primary;
    private final String selector;

    private final Map<String, String> properties;

    public DefaultLayout(@NonNull String id, @NonNull LocalizedString name, @NonNull Collection<String> viewTypes, @NonNull String model, boolean primary) {
        // Defaults to no selector and an empty, immutable property map.
        this(id, name, viewTypes, model, primary, null, Collections.<String, String>emptyMap());
    }

    public DefaultLayout(@NonNull String id, @NonNull LocalizedString name,
            @NonNull Collection<String> viewTypes, String model, boolean primary, @Nullable String selector,
            @NonNull Map<String, String> properties) {
        this.id = id;
        this.name = name;
        this.model = model;
        // View types are copied into a new set and wrapped as unmodifiable, so later changes to
        // the caller's collection don't reach this layout, and duplicate types collapse to one.
        this.viewTypes = Collections.unmodifiableSet(new HashSet<>(viewTypes));
        this.primary = primary;
        this.selector = selector;
        // The property map is kept as the same reference the caller passed, not copied.
        this.properties = properties;
    }

    @Override
    public @CheckForNull
    String getSelector() {
        return selector;
    }

    @Override
    public boolean isPrimary() {
        return primary;
    }

    @Override
    public @NonNull
    String getId() {
        return id;
    }

    @Override
    public @NonNull
    LocalizedString getName() {
        return name;
    }

    @Override
    public @NonNull
    String getModel() {
        return model;
    }

    @Override
    public @NonNull
    Set<String> getViewTypes() {
        return viewTypes;
    }

    @Override
    public @NonNull
    Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        // Reads the name through getName().getDefault(), so name must be non-null here; selector
        // is left out of the text.
        return "Layout{" + "id='" + id + '\'' + ", name='" + getName().getDefault() + '\'' + ", viewTypes=" + viewTypes + ", model='" + model + '\'' + ", primary=" + primary + ", properties=" + properties
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DefaultLayout layout = (DefaultLayout) o;

        if (primary != layout.primary) {
            return false;
        }
        if (id != null ? !id.equals(layout.id) : layout.id != null) {
            return false;
        }
        if (model != null ? !model.equals(layout.model) : layout.model != null) {
            return false;
        }
        if (viewTypes != null ? !viewTypes.equals(layout.viewTypes) : layout.viewTypes != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares; e.g. id "a" (97), empty view types (0),
        // model "m" (109) and primary true give ((97*31+0)*31+109)*31+1 = 2893107.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (viewTypes != null ? viewTypes.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);

        result = 31 * result + (primary ? 1 : 0);
        return result;
    }

}
