/*
 * Groups plain public-field holder classes: a process list response holding process items, each
 * carrying one process's identity, state, progress and context, plus a removal result flag.
 */
package com.dratetro.central.services.process.rest.marshal;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DTO {
    public static class ProcessListResponse {
        /**
         * Starts as an empty list, so a new response never holds null.
         */
        public List<ProcessItem> processes = new LinkedList<ProcessItem>();
    }

    public static class ProcessItem {
        public int ranking;
        public String priority;
        public String type;
        public String title;
        public String group;
        public int progress;
        public String message;
        public String id;
        public String parentId;
        public long createdAt;
        public String stateString;
        public String stateName;
        public Map context;
    }

    public static class Remove {
        public boolean successful;
    }
}
