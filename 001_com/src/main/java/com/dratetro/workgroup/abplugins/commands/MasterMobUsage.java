/*
 * Reports master mob and file mob usage as two read-only lists. Master mob entries carry a node
 * and three flags, and file mob entries carry a node and an online flag. The report and its
 * entries are created only within the package and reject null lists or nodes with
 * NullPointerException. Their fields are final, and each toString spells out every field by name.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.ToStringHelper;

public class MasterMobUsage {

    private final List<MasterMobEntry> masterMobEntryList;
    private final List<FileMobEntry> fileMobEntryList;

    MasterMobUsage(List<MasterMobEntry> masterMobEntryList,
            List<FileMobEntry> fileMobEntryList) {
        // Both lists are checked before either is wrapped, so a null in either one fails before
        // any field is set.
        if (masterMobEntryList == null || fileMobEntryList == null) {
            throw new NullPointerException();
        }
        // These are views, not copies: they reject changes through the getters but show later
        // changes made through the builder's original lists.
        this.masterMobEntryList = Collections.unmodifiableList(masterMobEntryList);
        this.fileMobEntryList = Collections.unmodifiableList(fileMobEntryList);
    }

    public List<MasterMobEntry> getMasterMobEntryList() {
        return this.masterMobEntryList;
    }

    public List<FileMobEntry> getFileMobEntryList() {
        return this.fileMobEntryList;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .append("masterMobEntryList", masterMobEntryList)
                .append("fileMobEntryList", fileMobEntryList)
                .toString();
    }

    static public class MasterMobEntry {

        private final Node masterMob;
        private final boolean purgeable;
        private final boolean undeletedEssence;
        private final boolean otherwiseUnreferencedEssence;

        /**
         * Only the node is null-checked; the three flags are stored exactly as passed.
         */
        MasterMobEntry(Node masterMob,
                boolean purgeable,
                boolean undeletedEssence,
                boolean otherwiseUnreferencedEssence) {
            if (masterMob == null) {
                throw new NullPointerException("masterMob");
            }
            this.masterMob = masterMob;
            this.purgeable = purgeable;
            this.undeletedEssence = undeletedEssence;
            this.otherwiseUnreferencedEssence = otherwiseUnreferencedEssence;
        }

        public Node getMasterMob() {
            return masterMob;
        }

        public boolean isPurgeable() {
            return purgeable;
        }

        public boolean hasUndeletedEssence() {
            return undeletedEssence;
        }

        public boolean hasOtherwiseUnreferencedEssence() {
            return otherwiseUnreferencedEssence;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                    .append("masterMob", masterMob)
                    .append("purgeable", purgeable)
                    .append("undeletedEssence", undeletedEssence)
                    .append("otherwiseUnreferencedEssence", otherwiseUnreferencedEssence)
                    .toString();
        }
    }

    static public class FileMobEntry {

        private final DbNode fileMob;
        private final boolean online;

        /**
         * A null file mob node throws here; the online flag is stored as given.
         */
        FileMobEntry(DbNode fileMob, boolean online) {
            if( fileMob == null ) {
                throw new NullPointerException("fileMob");
            }

            this.fileMob = fileMob;
            this.online = online;
        }

        public DbNode getFileMob() {
            return this.fileMob;
        }

        public boolean isOnline() {
            return this.online;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                    .append("fileMob", fileMob)
                    .append("online", online)
                    .toString();
        }
    }
}
