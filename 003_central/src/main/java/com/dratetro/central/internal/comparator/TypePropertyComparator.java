/*
 * Orders item type names by a fixed rank from folder through group, with unknown names and null
 * after them. Two unknown values are compared case-insensitively, with null last.
 */
package com.dratetro.central.internal.comparator;

import java.util.Comparator;

public class TypePropertyComparator implements Comparator<String> {

    enum TypePropertyEnum {
        FOLDER("folder"), SEQUENCE("sequence"), MASTERCLIP("masterclip"), MASTERCLIP_AUDIOONLY(
                "masterclip audioonly"), SUBCLIP("subclip"), EFFECT("effect"), RENDERED_EFFECT(
                        "renderedeffect"), MOTION_EFFECT("motioneffect"), GROUP("group"), OTHER("");

        private final String status;

        TypePropertyEnum(String val) {
            this.status = val;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Matching is exact and case-sensitive, so "Folder" is OTHER. The empty string and null
         * are OTHER too.
         */
        public static TypePropertyEnum statusOf(String val) {

            if (val == null) {
                return OTHER;
            }

            if (FOLDER.getStatus().equals(val)) {
                return FOLDER;
            }

            if (SEQUENCE.getStatus().equals(val)) {
                return SEQUENCE;
            }

            if (MASTERCLIP.getStatus().equals(val)) {
                return MASTERCLIP;
            }

            if (MASTERCLIP_AUDIOONLY.getStatus().equals(val)) {
                return MASTERCLIP_AUDIOONLY;
            }

            if (SUBCLIP.getStatus().equals(val)) {
                return SUBCLIP;
            }

            if (EFFECT.getStatus().equals(val)) {
                return EFFECT;
            }

            if (RENDERED_EFFECT.getStatus().equals(val)) {
                return RENDERED_EFFECT;
            }

            if (MOTION_EFFECT.getStatus().equals(val)) {
                return MOTION_EFFECT;
            }

            if (GROUP.getStatus().equals(val)) {
                return GROUP;
            }

            return OTHER;
        }
    }

    @Override
    public int compare(String o1, String o2) {
        // The raw strings are compared only when both sides are unknown, because their ranks would
        // tie.
        if (TypePropertyEnum.statusOf(o1).equals(TypePropertyEnum.OTHER) && TypePropertyEnum.statusOf(o2).equals(TypePropertyEnum.OTHER)) {
            if (o1 == null || o2 == null) {
                // Two nulls are equal, and a single null sorts after the other string.
                return o1 == o2 ? 0 : (o1 == null ? 1 : -1);
            }
            return o1.compareToIgnoreCase(o2);
        }
        // OTHER has the highest ordinal, so "folder" vs "group" gives 0 - 8 = -8, and any known
        // type precedes an unknown one.
        return TypePropertyEnum.statusOf(o1).ordinal() - TypePropertyEnum.statusOf(o2).ordinal();
    }

}
