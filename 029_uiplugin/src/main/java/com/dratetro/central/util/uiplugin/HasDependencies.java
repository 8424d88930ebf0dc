package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.List;

/**
 * This interface represents web view's or page's dependencies.
 */
public interface HasDependencies extends HasLibraryDependencies {
    /**
     * Get default imports. Note: these imports are resolved regardless of user agent.
     * @return list of default imports or empty list.
     */
    @NonNull List<Import> getDefaultImport();

    /**
     * Get agent specific dependency list.
     * @param agentType agent type
     * @return list of agent specific imports
     * @see Agent
     */
    @NonNull List<Import> getImports(String agentType);

    /**
     * List of agents which will influence on determining what imports should be resolved
     * @return agent collection
     */
    @NonNull List<Agent> getAgents();
}
