package com.dratetro.workgroup.abplugins.commands;

import java.util.Map;

import net.lorrerel.JXDK.Node;
import net.lorrerel.common.ToStringHelper;

/**
 * Result of a bulk master mob edit. The map is stored exactly as given, neither copied nor
 * wrapped, so getResults shares it with whoever built this object.
 */
public class MasterMobInfoBulkResultSet {

    private final Map<String,MasterMobInfoResultSet> masterMobSetResults;

    static public class MasterMobInfoResultSet {

        private final Node parent;
        private final String mobId;
        private final Node returnNode;

        /**
         * The argument order is parent, return node, then mob id, which differs from the field
         * order.
         */
        MasterMobInfoResultSet(Node parent, Node returnNode, String mobId) {
            this.parent = parent;
            this.mobId = mobId;
            this.returnNode = returnNode;
        }

        /**
         * Gets the parent of edited Master mob.
         *
         * @return parent of edited Master mob
         */
        public Node getParent() {
            return parent;
        }

        /**
         * Gets the id of edited Master mob.
         *
         * @return id of edited Master mob
         */
        public String getMobId() {
            return mobId;
        }

        /**
         * This returns a Node with the updated properties
         * @return Node Master mob node with the updated properties
         */
        public Node getReturnNode() {
            return returnNode;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this).appendProperties(this).toString();
        }
    }

    /**
     * There is no null check here, so getResults returns null if it was built with null.
     */
    MasterMobInfoBulkResultSet(Map<String, MasterMobInfoResultSet> masterMobSetResults) {
        this.masterMobSetResults = masterMobSetResults;
    }

    public Map<String, MasterMobInfoResultSet> getResults() {
        return this.masterMobSetResults;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
