/*
 * Declares batch lookups against a media indexer: media availability for master clips, file paths
 * for mob ids given as strings or as UMIDs, workspace names, and an iterator over one data source.
 * Each of the five calls may throw CommandFailedException.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.qm.MasterClipInfo;
import com.dratetro.qm.MasterClipMediaAvailability;
import com.dratetro.ummd.UMID;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Defines a connection to avid mediaindexer.
 */
public interface MediaIndexerConnection {
    public List<MasterClipMediaAvailability> getClipsMediaAvailability(List<MasterClipInfo> masterClipInfos) throws CommandFailedException;

    public List<String> getPathById(List<String> mobIds) throws CommandFailedException;

    public List<String> getPathByUMID(List<UMID> mobIds) throws CommandFailedException;

    public DataSourceIterator dataSourceIterator(String datasource, int relative_status) throws CommandFailedException;

    public List<String> getWorkspaces() throws CommandFailedException;
}
