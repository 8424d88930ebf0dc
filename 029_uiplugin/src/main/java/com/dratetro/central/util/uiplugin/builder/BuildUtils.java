/*
 * Builds every element of a builder list or import holder with one shared context, and makes
 * read-only copies of collections. The dependency builders and the plugin builder call these
 * helpers to turn their stored builders into views, pages and imports, calling each builder's
 * create in list order.
 */
package com.dratetro.central.util.uiplugin.builder;

import com.dratetro.central.util.uiplugin.ImportHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Bunch of non-public static utility methods
 */
class BuildUtils {

    public static <T> List<T> create(List<? extends Builder<T>> list, Context ctx) {
        // A null list yields the shared empty list, so the result is never null.
        List<T> result = Collections.emptyList();
        if (list != null) {
            result = new ArrayList<T>(list.size());
            for (Builder<T> b : list) {
                result.add(b.create(ctx));
            }
            result = Collections.unmodifiableList(result);
        }

        return result;
    }

    /**
     * Default imports are built first, then each agent's imports under the same agent key; a null
     * holder gives an empty holder.
     */
    public static <T> ImportHolder<T> create(ImportHolder<? extends Builder<T>> holder, Context ctx) {
        ImportHolder<T> result = new ImportHolder<T>();

        if (holder != null) {

            for (Builder<T> b : holder.getImport()) {
                result.addDefaultImport(b.create(ctx));
            }

            for (String key : holder.getSpecificAgents()) {
                for (Builder<T> b : holder.getImportFor(key)) {
                    result.addImportFor(key, b.create(ctx));
                }
            }
        }

        return result;
    }

    /**
     * The list is copied before it is wrapped, so later additions to the source do not show in the
     * result; a null collection throws from the ArrayList constructor.
     */
    public static <T> List<T> unmodifiableCopy(Collection<T> list) {
        return Collections.unmodifiableList(new ArrayList<T>(list));
    }

}
