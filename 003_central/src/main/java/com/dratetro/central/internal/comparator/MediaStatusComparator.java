/*
 * Orders media status strings by a fixed rank: online, partial, nearonline, then offline, with any
 * other text ranked after all four.
 */
package com.dratetro.central.internal.comparator;

import java.util.Comparator;
import java.util.Locale;

public class MediaStatusComparator implements Comparator<String> {

    enum MediaStatusEnum {
        ONLINE("online"), PARTIAL("partial"), NEARONLINE("nearonline"), OFFLINE("offline"), OTHER(""), EMPTY("");

        private String status;

        MediaStatusEnum(String val) {
            this.status = val;
        }

        public static MediaStatusEnum statusOf(String val) {

            try {
                return MediaStatusEnum.valueOf(val.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return OTHER;
            }
        }
    }

    @Override
    public int compare(String o1, String o2) {
        // Case is ignored. For example, "Offline" vs "online" gives 3 - 0 = 3, so offline sorts
        // later.
        return MediaStatusEnum.statusOf(o1).ordinal() - MediaStatusEnum.statusOf(o2).ordinal();
    }

}
