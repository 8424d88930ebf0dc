/*
 * Reorders a collection of imports so stylesheet types come before scripts, using the filter order
 * from ImportType. sortImports makes one bucket per filter, drops each import into the first
 * bucket whose filter accepts its type, then concatenates the buckets. Order inside a bucket
 * follows the input's iteration order, so a LinkedHashSet input [a.js, b.css, c.less] comes out as
 * [b.css, c.less, a.js].
 */
package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Responsible for sorting a list of imports in the correct order.
 *
 */
final class ImportResourceSorter {

    private ImportResourceSorter() {
    }

    /**
     * Sort imports pushing css before js.
     * @param imports unsorted imports
     * @return list of imports sorted in preferred order
     */
    @NonNull
    static List<Import> sortImports(@NonNull Collection<Import> imports) {
        List<ImportType.TypeFilter> filters = ImportType.getTypesInPreferredOrder();

        List<List<Import>> collections = setupCollections(filters);
        // Buckets line up with filters by index, which the sorting loop relies on.
        assert collections.size() == filters.size();
        sortImports(imports, filters, collections);

        List<Import> result = toFlatList(imports, collections);

        // Holds because each import lands in exactly one bucket or the sort throws first.
        assert result.size() == imports.size() : "Resources lost during sorting.";

        return result;
    }


    @NonNull
    private static List<Import> toFlatList(@NonNull Collection<Import> imports, @NonNull List<List<Import>> collections) {
        List<Import> result = new ArrayList<>(imports.size());

        for (List<Import> list : collections) {
            result.addAll(list);
        }
        return result;
    }

    private static void sortImports(@NonNull Collection<Import> imports, List<ImportType.TypeFilter> filters, @NonNull List<List<Import>> collections) {
        for (Import imp : imports) {

            boolean added = false;
            //LOOK FOR THE RIGHT COLLECTOR
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).accept(imp.getType())) {
                    collections.get(i).add(imp);
                    added = true;
                    // Stopping at the first accepting filter keeps an import from landing in two
                    // buckets if filters ever overlap.
                    break;
                }
            }
            if (!added) {
                // An import type that no filter accepts aborts the whole sort instead of being
                // dropped.
                throw new IllegalStateException("Unexpected type: " + imp.getType() + " Import: " + imp);
            }
        }
    }

    @NonNull
    private static List<List<Import>> setupCollections(@NonNull List<ImportType.TypeFilter> filters) {
        List<List<Import>> collections = new ArrayList<List<Import>>(filters.size());
        //SETUP COLLECTIONS
        for (ImportType.TypeFilter f : filters) {
            collections.add(new ArrayList<Import>());
        }
        return collections;
    }


}
