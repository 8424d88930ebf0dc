/*
 * Lists the import kinds and the filter order the sorter uses to place them.
 */
package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * The type of the import.
 */
public enum ImportType{
    JS,
    CSS,
    LESS;

    /**
     * Order here is output order: CSS and LESS share the first group, JS comes second.
     */
    private static final List<TypeFilter> LIST = Arrays.asList(new TypeFilter(EnumSet.of(CSS, LESS)),
            new TypeFilter(EnumSet.of(JS))
    );


    @NonNull
    static List<TypeFilter> getTypesInPreferredOrder() {
        return LIST;
    }

    static final class TypeFilter {
        private final EnumSet set;

        public TypeFilter(@NonNull EnumSet set) {
            this.set = set;
        }

        /**
         * Plain membership test against the set given at construction.
         */
        public boolean accept(@NonNull ImportType t) {
            return set.contains(t);
        }
    }
}
