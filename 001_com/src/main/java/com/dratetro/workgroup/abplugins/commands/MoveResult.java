/*
 * Pairs the nodes a move removed with the nodes it produced. Both collections are stored as given,
 * without null checks, and are returned unchanged by the getters.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.Collection;

import net.lorrerel.JXDK.Node;

public class MoveResult {

    private final Collection<Node> deletedMobs;
    private final Collection<Node> createdMobs;

    MoveResult(Collection<Node> deletedMobs, Collection<Node> createdMobs) {
        this.deletedMobs = deletedMobs;
        this.createdMobs = createdMobs;
    }

    public Collection<Node> getDeletedMobs() {
        return this.deletedMobs;
    }

    public Collection<Node> getCreatedMobs() {
        return this.createdMobs;
    }
}
