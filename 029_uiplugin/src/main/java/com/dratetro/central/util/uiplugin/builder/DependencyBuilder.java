package com.dratetro.central.util.uiplugin.builder;

import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.ImportHolder;
import com.dratetro.central.util.uiplugin.LibraryDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class which handle dependencies with imports and library dependencies.
 * 
 */
public abstract class DependencyBuilder<T> implements Builder<T> {

    private UIPluginBuilder builder;

    private final List<LibraryDependency> libraryDependencies = new ArrayList<LibraryDependency>();

    private final ImportHolder<ImportBuilder> imports = new ImportHolder<ImportBuilder>();


    /**
     * @param builder
     *            which created this builder
     */
    DependencyBuilder(UIPluginBuilder builder) {
        this.builder = builder;

    }

    /**
     * Add an import for the given agent, or a default import if the agent is
     * null.
     */
    public final void addImport(String path, String type, String agent, boolean forceReload) {
        // The agent is also stored in the ImportBuilder, so default imports carry a null agent.
        if (agent == null) {
            this.imports.addDefaultImport(new ImportBuilder(path, type, agent, forceReload));
        } else {
            this.imports.addImportFor(agent, new ImportBuilder(path, type, agent, forceReload));
        }
    }

    /**
     * Add a library dependency to the associated library resource from another
     * bundle
     */
    public final void addLibraryDependency(String name, String version) {
        libraryDependencies.add(new LibraryDependency(name, version));
    }

    /**
     * @return the unmodifiable list of library dependencies
     */
    public List<LibraryDependency> getLibraryDependencies() {
        // Returns a copy, so later addLibraryDependency calls do not change a list already handed
        // out.
        return BuildUtils.unmodifiableCopy(libraryDependencies);
    }

    /**
     * Each call makes new Import objects from the stored builders.
     */
    public ImportHolder<Import> createImports(Context ctx) {
        return BuildUtils.create(imports, ctx);
    }

    /**
     * Final so that subclasses cannot skip this order: imports and library dependencies are built
     * first, then handed to the subclass create.
     */
    @Override
    public final T create(Context ctx) {
        ImportHolder<Import> imports = createImports(ctx);
        List<LibraryDependency> libraryDependencies = getLibraryDependencies();

        return create(ctx, imports, libraryDependencies);
    }

    /**
     * Create the objects T with the created values from the ImportHolder and
     * LibraryDependency lists.
     * 
     * @param ctx
     *            builder context
     * @param imports
     *            already created imports
     * @param libraryDependencies
     *            already created library dependencies
     * @return the final object
     */
    protected abstract T create(Context ctx, ImportHolder<Import> imports, List<LibraryDependency> libraryDependencies);

}
