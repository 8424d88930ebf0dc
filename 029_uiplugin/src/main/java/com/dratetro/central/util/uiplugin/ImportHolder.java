/*
 * Collects imports of any element type into one default list and into per-agent lists keyed by
 * agent type; the getters hand back the internal lists and key set themselves, so callers see
 * later additions.
 */
package com.dratetro.central.util.uiplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * ImportHolder keeps one default import and agent specific imports associated with the agent.
 *
 * @param <T> Type of imports e.g. String, ImportBuilder...
 */
public class ImportHolder<T> {

    private final List<T> defaultImport = new ArrayList<>();
    private final Map<String, List<T>> specificImports = new HashMap<>();

    public void addDefaultImport(T importBuilder) {
        defaultImport.add(importBuilder);
    }

    public void addImportFor(String agent, T importBuilder) {
        // A list is created on the first add for each agent, so repeated adds for the same agent
        // append in order and duplicates are kept.
        if (specificImports.get(agent) == null) {
            synchronized (specificImports) {
                specificImports.put(agent, new ArrayList<T>());
            }
        }
        specificImports.get(agent).add(importBuilder);
    }

    public List<T> getImport() {
        return defaultImport;
    }

    public List<T> getImportFor(String agent) {
        // An agent with no list of its own gets an empty immutable list rather than null.
        return specificImports.get(agent) != null ? specificImports.get(agent) : Collections.<T>emptyList();
    }

    public Set<String> getSpecificAgents() {
        return specificImports.keySet();
    }
}
