/*
 * Holds the per-mob results of a bulk get as a read-only map from string keys to entries. Each
 * entry extends MasterMobInfo with its parent node and mob id, and adds lists of file mob ids,
 * lists of forward and backward dependency ids, a link node with its parents, a target node and
 * three property sets. Every field is final and set once in a constructor, so both classes are
 * only read through their getters after construction.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ArrayUtilities;

public class MasterMobInfoBulkResultGet {

    private final Map<String,MasterMobInfoResultGet> masterMobInfos;

    /**
     * Entries are built only from within the package, because the constructor is package-private,
     * and none of them exposes a setter.
     */
    static public class MasterMobInfoResultGet extends MasterMobInfo {

        private final List<String> fileMobs;
        private final List<String> abstractForwardDependencyMobs;
        private final List<String> abstractBackwardDependencyMobs;

        private final LinkNode linkNode;
        private final List<DbNode> linkNodeParents;
        private final DbNode targetNode;

        private final AnonymousPropertyList anonymousProps;
        private final PropertyList linkNodePropertyList;//The properties in propertylist is for link node
        private final PropertyList targetNodePropertyList;//The properties in propertylist is for target node

        /**
         * The three id lists arrive untyped and are passed through ArrayUtilities.checkedListCast
         * with String.class, so the stored fields are typed List<String>.
         */
        MasterMobInfoResultGet(DbNode parent,
                String mobId,
                List<?> fileMobs,
                List<?> abstractForwardDependencyMobs,
                List<?> abstractBackwardDependencyMobs,
                LinkNode linkNode,
                List<? extends DbNode> linkNodeParents,
                DbNode targetNode,
                AnonymousPropertyList anonymousProps,
                PropertyList linkNodePropertyList,
                PropertyList targetNodePropertyList) {
            super(parent, mobId);
            this.linkNode = linkNode;
            // Collections.unmodifiableList throws NullPointerException on a null list. The view it
            // returns rejects changes but still shows later changes made through the caller's
            // original list.
            this.linkNodeParents = Collections.unmodifiableList(linkNodeParents);
            this.targetNode = targetNode;
            this.fileMobs = ArrayUtilities.checkedListCast( fileMobs, String.class );
            this.abstractForwardDependencyMobs = ArrayUtilities.checkedListCast( abstractForwardDependencyMobs, String.class );
            this.abstractBackwardDependencyMobs = ArrayUtilities.checkedListCast( abstractBackwardDependencyMobs, String.class );
            this.anonymousProps = anonymousProps;
            this.linkNodePropertyList = linkNodePropertyList;
            this.targetNodePropertyList = targetNodePropertyList;
        }

        public List<String> getFileMobs() {
            return this.fileMobs;
        }

        public List<String> getAbstractForwardDependencyMobs() {
            return this.abstractForwardDependencyMobs;
        }

        public List<String> getAbstractBackwardDependencyMobs() {
            return this.abstractBackwardDependencyMobs;
        }

        public LinkNode getLinkNode() {
            return this.linkNode;
        }

        public List<DbNode> getLinkNodeParents() {
            return this.linkNodeParents;
        }

        public DbNode getTargetNode() {
            return this.targetNode;
        }

        public AnonymousPropertyList getAnonymousProps() {
            return this.anonymousProps;
        }

        public PropertyList getLinkNodePropertyList() {
            return this.linkNodePropertyList;
        }

        public PropertyList getTargetNodePropertyList() {
            return this.targetNodePropertyList;
        }
    }

    public MasterMobInfoBulkResultGet(Map<String, MasterMobInfoResultGet> masterMobInfos) {
        // A null map fails here, before any field is set.
        if (masterMobInfos == null) {
            throw new NullPointerException("masterMobEntries");
        }
        // Callers get a view that rejects put and remove, but entries the builder later adds to
        // its own map still appear in it.
        this.masterMobInfos = Collections.unmodifiableMap(masterMobInfos);
    }

    public Map<String, MasterMobInfoResultGet> getMasterMobInfos() {
        return this.masterMobInfos;
    }
}
