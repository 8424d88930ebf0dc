/*
 * Declares HTTP-style operations against a media server named by hostname: streaming an item's
 * metadata or headframe, listing catalogs and workspaces, checking a DbNode into a catalog or
 * workspace, and reading the server's version and TM server name. Every operation reports failure
 * as a CommandFailedException.
 */
package com.dratetro.workgroup.abplugins.mm;

import java.io.InputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;

public interface Client
{
	/** Media Manager version 4.0 */
	public static final String MM = "4.0";

	/** Version 5.0 */
	public static final String AB = "5.0";

	/**
	 * get a stream to read metadata from the target cataloged item
	 */
	public InputStream getStreamForMetadata(final String hostname, final String id) throws CommandFailedException;

	/**
	 * Takes the same hostname and item id as getStreamForMetadata but reads the item's headframe
	 * instead.
	 */
	public InputStream getStreamForHeadframe(final String hostname, final String id) throws CommandFailedException;

	public String[] getCatalogs(final String hostname, final String username) throws CommandFailedException;

	public String[] getWorkspaces(final String hostname, final String username) throws CommandFailedException;

	/**
	 * The catalog and workspace check-ins take the same arguments and differ only in which named
	 * container receives the node.
	 */
	public boolean checkintoCatalog(final String aHostname, final String aCatalogName, final DbNode aNode)
			throws CommandFailedException;

	public boolean checkintoWorkspace(final String aHostname, final String aWorkspaceName, final DbNode aNode)
			throws CommandFailedException;

	public String getWGVersion(final String hostname) throws CommandFailedException;

    public String getTMServerName(final String hostname) throws CommandFailedException;
}
