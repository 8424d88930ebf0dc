package com.dratetro.central.util.uiplugin.builder;

import com.dratetro.central.util.uiplugin.Import;

/**
 * Builder part for import objects
 * 
 * @see Import
 */
public final class ImportBuilder implements Builder<Import> {

    private String path;

    private String type;

    private boolean forceReload;

    private String agent;


    /**
     * @param path
     *            the path to the page from within the bundle
     * @param type
     *            the import type: "js", "css" or "less"
     * @param agent
     *            the agent for which the import should be visible, can be null
     *            for default import
     * @param forceReload
     *            true, if the import should be updated
     */
    public ImportBuilder(String path, String type, String agent, boolean forceReload) {
        this.path = path;
        this.type = type;
        this.agent = agent;
        this.forceReload = forceReload;
    }

    /**
     * The type string is converted only here. An unknown type therefore fails when the plugin is
     * created, not when the import is added.
     */
    @Override
    public Import create(Context ctx) {
        String fullPath = ctx.createFullPath(path);

        // Null for "uri:" paths.
        String originalFilePath = ctx.getOriginalFilePath(path);
        return new Import(ctx.getBundle(), ctx.convertType(type), originalFilePath, fullPath, forceReload, agent);
    }

}
