/* Part of the client SDK stand-in: removal of records for the delete and destroy commands. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.ServerCommands;

final class Destroyer {
    private Destroyer() {
    }

    static boolean isReserved(AssetDatabase.Store store, AssetDatabase.Record r, int userId) {
        return ServerCommands.isReserved(store, r, userId);
    }

    /** Removes the record; with ALWAYS the assets that links below it point at are removed too when no other link is left. */
    static void remove(AssetDatabase.Store store, AssetDatabase.Record r, RemovePolicy policy) {
        java.util.List<Integer> targets = new java.util.ArrayList<Integer>();
        collectTargets(store, r, targets);
        store.delete(r);
        if (policy == RemovePolicy.ALWAYS || policy == RemovePolicy.IF_UNREFERENCED) {
            for (Integer t : targets) {
                AssetDatabase.Record target = store.get(t.intValue());
                if (target != null && (policy == RemovePolicy.ALWAYS || !isLinked(store, t.intValue()))) {
                    store.delete(target);
                }
            }
        }
    }

    private static void collectTargets(AssetDatabase.Store store, AssetDatabase.Record r, java.util.List<Integer> targets) {
        if (r.target > 0) {
            targets.add(Integer.valueOf(r.target));
        }
        for (AssetDatabase.Record c : store.children(r)) {
            collectTargets(store, c, targets);
        }
    }

    private static boolean isLinked(AssetDatabase.Store store, int target) {
        for (AssetDatabase.Record x : store.all()) {
            if (x.target == target) {
                return true;
            }
        }
        return false;
    }
}
