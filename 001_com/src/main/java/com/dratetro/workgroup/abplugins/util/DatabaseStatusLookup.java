/*
 * Reports media availability for a batch of master mobs by reading their file mobs from the
 * project database through two bulk commands. getFileMobProperties first asks for every master
 * mob's file mob ids, then fetches a fixed property set for the distinct ids. It returns one
 * property list per master mob, in input order. getMasterMobStatus turns each list into
 * per-file-mob statuses and per-resolution coverage, using the locators and track types taken from
 * the same lists index by index. It then folds that coverage into one MasterMobStatus per master
 * mob.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.ummd.UMID;
import com.dratetro.workgroup.abplugins.commands.FileMobInfo;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;

public class DatabaseStatusLookup implements StatusLookup {

    /**
     * Properties requested for every file mob in the second bulk command; any key read later by
     * addStatus, getLocators or getTrackTypes has to be in this list, or the read falls back to
     * its default or fails.
     */
    private static final Collection<PropertyKey> FILE_MOB_PROPERTIES;

    static {
        FILE_MOB_PROPERTIES = Collections.unmodifiableList(Arrays.asList(
                PropertyKey.NAME_DIRECT,
                AvPropertyKeys.RESOLUTIONUIDDIRECT,
                AvPropertyKeys.REMOTEDIRECT,
                AvPropertyKeys.SAMPLE_SIZE_DIRECT,
                AvPropertyKeys.SAMPLE_RATE_DIRECT,
                AvPropertyKeys.FILEMOBSIZEDIRECT,
                AvPropertyKeys.FILE_MOB_LOCATORDIRECT,
                AvPropertyKeys.FILEMOBSTATUS,
                AvPropertyKeys.FILE_MOB_TYPEDIRECT));
    }

    @Override
    public List<MasterMobStatus> getMasterMobStatus(ResponseHandler handler, List<? extends Node> masterMobs)
            throws CommandFailedException, OperationVetoException {

        // Each inner list holds the file mobs of the master mob at the same index of masterMobs,
        // so result keeps the caller's order.
        List<List<PropertyMap>> allFileMobProperties = getFileMobProperties(handler, masterMobs);
        List<MasterMobStatus> result = new ArrayList<MasterMobStatus>(masterMobs.size());
        for (List<PropertyMap> fileMobProperties : allFileMobProperties) {
            List<String> locators = getLocators(fileMobProperties);
            List<String> tracks = getTrackTypes(fileMobProperties);
            assert (fileMobProperties.size() == locators.size());
            // Both maps are rebuilt for each master mob; resolutionPerTrack is working state that
            // combineResolutionCoverage uses while folding each file mob into resolutionStatus.
            Map<Resolution, MediaCoverage> resolutionStatus = new HashMap<Resolution, MediaCoverage>();
            Map<String, Map<Resolution, MediaCoverage>> resolutionPerTrack = new HashMap<String, Map<Resolution, MediaCoverage>>();
            List<FileMobStatus> fileMobStatus = new ArrayList<FileMobStatus>();

            for (int i = 0; i < fileMobProperties.size(); i++) {
                PropertyMap fileMobProps = fileMobProperties.get(i);
                String locator = locators.get(i);
                String track = tracks.get(i);
                addStatus(fileMobProps, locator, resolutionPerTrack, resolutionStatus, fileMobStatus, track);
            }

            // Entries come out in HashMap iteration order, so the order of resolutions in the
            // status is not fixed.
            List<ResolutionStatus> resolutionStatusList = new ArrayList<ResolutionStatus>(resolutionStatus.size());
            for (Map.Entry<Resolution, MediaCoverage> entry : resolutionStatus.entrySet()) {
                resolutionStatusList.add(new ResolutionStatus(entry.getKey(), entry.getValue()));
            }
            result.add(createMasterMobStatus(resolutionStatusList, fileMobStatus));
        }
        return result;
    }

    /**
     * Track type per file mob, null where the property is absent, aligned by index with the input
     * list.
     */
    protected List<String> getTrackTypes(List<PropertyMap> fileMobProperties) {
        List<String> tracks = new ArrayList<>(fileMobProperties.size());
        for (PropertyMap fileMobProps : fileMobProperties) {
            tracks.add(fileMobProps.getString(AvPropertyKeys.FILE_MOB_TYPEDIRECT, null));
        }
        return tracks;
    }

    @Override
    public SubClipStatus getSubClipStatus(ResponseHandler handler, Node subClip)
            throws CommandFailedException, OperationVetoException {
        return null;
    }

    private MasterMobStatus createMasterMobStatus(List<ResolutionStatus> resolutionStatus, List<FileMobStatus> fileMobStatus) {
        // The master mob's overall coverage is derived only from the per-resolution list, not from
        // the individual file mob statuses.
        CoverageCombiner combiner = new CoverageCombiner();
        MediaCoverage mediaCoverage = combiner.combine(resolutionStatus);
        return new MasterMobStatus(mediaCoverage, resolutionStatus, fileMobStatus);
    }

    private void addStatus(PropertyMap fileMobProps, String locator,
            Map<String, Map<Resolution, MediaCoverage>> resolutionPerTrack, Map<Resolution, MediaCoverage> resolutionStatus, List<FileMobStatus> fileMobStatus,
            String track) throws CommandFailedException {
        int uid = fileMobProps.getInt(AvPropertyKeys.RESOLUTIONUIDDIRECT);
        boolean remote = fileMobProps.getBoolean(AvPropertyKeys.REMOTEDIRECT, false);
        Resolution resolution = Resolutions.fromVCID(uid);
        UMID fileMobId = new UMID(fileMobProps.getString(PropertyKey.NAME_DIRECT));
        // With no locator, bit depth, file size and sample rate become -1 and the resolution null
        // in the file mob status, while the coverage merge below still uses the real resolution.
        FileMobStatus.Builder builder = new FileMobStatus.Builder()
                .setBitDepth(locator != null ? getBitDepth(fileMobProps) : -1)
                .setFileMobId(fileMobId)
                .setFileSize(locator != null ? getFileSize(fileMobProps) : -1L)
                .setLocator(locator)
                .setUpdate(true)
                .setAlreadyLinked(true)
                .setResolution(locator != null ? resolution : null)
                .setMediaCoverage(getFileMobStatus(locator))
                .setSampleRate(locator != null ? getSampleRate(fileMobProps) : -1L);

        // Coverage for this file mob's resolution and track: ONLINE when a locator exists,
        // otherwise NEARLINE or OFFLINE by the remote flag.
        StatusLookupUtilities.combineResolutionCoverage(resolutionPerTrack, resolutionStatus, resolution,
                getResolutionStatus(locator != null, remote), track);
        fileMobStatus.add(builder.create());
    }

    private int getSampleRate(PropertyMap fileMobProps) {
        // Returns -1 when the property is absent; the int is widened to long by setSampleRate.
        return fileMobProps.getInt(AvPropertyKeys.SAMPLE_RATE_DIRECT, -1);
    }

    private MediaCoverage getFileMobStatus(String locator) {
        return locator != null ? MediaCoverage.ONLINE : MediaCoverage.OFFLINE;
    }

    private List<List<PropertyMap>> getFileMobProperties(ResponseHandler handler, List<? extends Node> masterMobs)
            throws CommandFailedException, OperationVetoException {
        // Empty input returns at once without sending either bulk command.
        if (masterMobs.isEmpty()) {
            return Collections.emptyList();
        }

        List<MasterMobInfoGet> masterMobInfo = new ArrayList<MasterMobInfoGet>(masterMobs.size());
        // Every master mob is queried against the project of the first one.
        ProjectNode project = JXDKUtilities.getProjectNode(masterMobs.get(0));
        for (Node masterMob : masterMobs) {
            masterMobInfo.add(new MasterMobInfoGet(project, masterMob.getName()));
        }

        MasterMobInfoBulkResultGet masterMobResults = GetMasterMobInfoBulkCommand
                .create(masterMobInfo).execute(handler, project);
        // A set so that a file mob shared by several master mobs is requested only once.
        Set<String> fileMobIds = new HashSet<String>();
        for (MasterMobInfoBulkResultGet.MasterMobInfoResultGet result : masterMobResults.getMasterMobInfos().values()) {
            fileMobIds.addAll(result.getFileMobs());
        }
        List<FileMobInfo> fileMobInfo = new ArrayList<FileMobInfo>(fileMobIds.size());
        for (String id : fileMobIds) {
            fileMobInfo.add(new FileMobInfo(id));
        }

        FileMobInfoBulkResultGet fileMobResults = GetFileMobInfoBulkCommand
                .create(fileMobInfo, FILE_MOB_PROPERTIES).execute(handler, project);

        List<List<PropertyMap>> results = new ArrayList<List<PropertyMap>>();
        // Walks the request list, not the result map, so the output order matches masterMobs and
        // each master mob's file mob order is kept.
        for (MasterMobInfoGet info : masterMobInfo) {
            MasterMobInfoBulkResultGet.MasterMobInfoResultGet masterInfo = masterMobResults.getMasterMobInfos().get(info.getMobId());
            List<PropertyMap> fileMobProps = new ArrayList<PropertyMap>(masterInfo.getFileMobs().size());
            for (String fileMobId : masterInfo.getFileMobs()) {
                fileMobProps.add(fileMobResults.getFileMobInfos().get(fileMobId).getProperties());
            }
            results.add(fileMobProps);
        }

        return results;
    }

    protected List<String> getLocators(List<PropertyMap> fileMobProperties) throws CommandFailedException {
        List<String> locators = new ArrayList<String>(fileMobProperties.size());
        for (PropertyMap fileMobProps : fileMobProperties) {
            // A true status flag is read as missing essence and yields a null locator, which
            // addStatus then treats as not online.
            boolean essenceOffline = fileMobProps.getBoolean(AvPropertyKeys.FILEMOBSTATUS, false);
            if (essenceOffline) {
                locators.add(null);
                continue;
            }
            locators.add(fileMobProps.getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, null));
        }
        return locators;
    }

    private long getFileSize(PropertyMap fileMobProps) {
        long size = fileMobProps.getLong(AvPropertyKeys.FILEMOBSIZEDIRECT, -1L);
        // The -1 "absent" marker passes through unscaled; any other value is multiplied by 1024,
        // e.g. 2048 becomes 2097152.
        if (size != -1L) {
            size = size * 1024;
        }
        return size;
    }

    private int getBitDepth(PropertyMap fileMobProps) {
        int bitDepth = fileMobProps.getInt(AvPropertyKeys.SAMPLE_SIZE_DIRECT, -1);
        // As with file size, -1 is kept; otherwise the stored value is scaled by 8, e.g. 3 becomes
        // 24.
        if (bitDepth != -1) {
            bitDepth = bitDepth * 8;
        }
        return bitDepth;
    }

    /**
     * Online wins over remote; for example online false and remote true gives NEARLINE, and both
     * false gives OFFLINE.
     */
    private MediaCoverage getResolutionStatus(boolean online, boolean remote) {
        if (online) {
            return MediaCoverage.ONLINE;
        }

        return remote ? MediaCoverage.NEARLINE : MediaCoverage.OFFLINE;
    }
}
