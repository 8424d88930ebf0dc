/*
 * Lists the media coverage states and the string each one uses on the server, with a lookup from
 * that string back to the state.
 */
package com.dratetro.workgroup.abplugins.util;

import javax.annotation.Nonnull;

public enum MediaCoverage {
    ONLINE {
        @Nonnull
        @Override
        public String getServerValue() {
            return "online";
        }
    },
    NEARLINE {
        @Nonnull
        @Override
        public String getServerValue() {
            // The server string for NEARLINE is "nearonline", not the constant's name in lower
            // case.
            return "nearonline";
        }
    },
    PARTIAL {
        @Nonnull
        @Override
        public String getServerValue() {
            return "partial";
        }
    },
    OFFLINE {
        @Nonnull
        @Override
        public String getServerValue() {
            return "offline";
        }
    },
    UNKNOWN {
        @Nonnull
        @Override
        public String getServerValue() {
            return "unknown";
        }
    };

    @SuppressWarnings("NullableProblems")
    @Nonnull
    public abstract String getServerValue();

    @Nonnull
    public static MediaCoverage fromServerValue(@Nonnull String value) {
        // Exact, case-sensitive comparison over all constants; "Online" or any unknown string
        // throws IllegalArgumentException, and a null value throws NullPointerException.
        for (MediaCoverage state : values()) {
            if (value.equals(state.getServerValue())) {
                return state;
            }
        }
        throw new IllegalArgumentException("Unknown coverage " + value);
    }
}
