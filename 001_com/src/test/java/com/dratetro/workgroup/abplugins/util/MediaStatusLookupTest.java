package com.dratetro.workgroup.abplugins.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.qm.DataDefinition;
import com.dratetro.qm.MasterClipInfo;
import com.dratetro.qm.TrackID;
import com.dratetro.ummd.MediaIndexTable;
import com.dratetro.ummd.Rate;
import com.dratetro.ummd.UMID;
import com.dratetro.ummd.UMMDAudioQualityDescriptor;
import com.dratetro.ummd.UMMDDataSource;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorSetting;
import com.dratetro.workgroup.testsupport.LookupService;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MobCommands;
import net.lorrerel.JXDK.connection.PropertyList;

/** Media status of clips asked through the media-indexer stand-in, found over a Jini lookup service on 127.0.0.1. */
public class MediaStatusLookupTest {
    private static final String GROUP = "media-status-test";
    private static LookupService lookup;
    private static final MediaIndexTable INDEX = new MediaIndexTable();

    @BeforeClass
    public static void startIndexer() throws Exception {
        lookup = LookupService.start(GROUP, LookupService.freePort());
        GroupLocatorsSetting.makeInstance(GROUP,
                new LookupLocatorSetting[] { LookupLocatorSetting.makeInstance(lookup.getLocator(), true) }).write();
        INDEX.register(lookup.getLocator().getRegistrar(), GROUP, "localhost");
    }

    @AfterClass
    public static void stopIndexer() throws Exception {
        lookup.stop();
    }

    @Test
    public void clipStatusComesFromTheIndexedMedia() throws Exception {
        AssetDatabase.Store s = AvFixture.seed();
        s.root.props.put(AvPropertyKeys.WORKGROUPNAMEDIRECT.getPropertyName(), GROUP);
        AssetDatabase.Record noMedia = clip(s, new UMID(7, 1, 1));
        AssetDatabase.Record indexed = clip(s, new UMID(7, 1, 2));
        UMID fileMobId = new UMID(7, 2, 1);
        UMMDDataSource ds = new UMMDDataSource();
        ds.m_fmobid = fileMobId;
        ds.m_path = "/workspaces/news/clip.mxf";
        INDEX.addDataSource(ds);

        AvConnection connection = AvFixture.connect("editor", "secret");
        try {
            ProjectNode project = connection.getProjectNode();
            PropertyList fileMobProperties = new PropertyList();
            fileMobProperties.put(AvPropertyKeys.RESOLUTIONUIDDIRECT, 1237);
            SetFileMobInfoBulkCommand.create(Arrays.asList(new FileMobInfoSet(indexed.name, fileMobId.toString(), fileMobProperties)))
                    .execute(new ResponseHandler(), project);
            DbNode indexedNode = project.getConnection().node(new Handle(indexed.id));
            MediaIndexerConnection mi = DefaultMediaIndexerConnection.getConnection(project);
            assertEquals(Arrays.asList(ds.m_path, null), mi.getPathByUMID(Arrays.asList(fileMobId, new UMID(7, 2, 9))));

            List<MasterMobStatus> status = new QualityManagerLookup(mi).getMasterMobStatus(new ResponseHandler(),
                    Arrays.asList(project.getConnection().node(new Handle(noMedia.id)), indexedNode));
            assertEquals(MediaCoverage.OFFLINE, status.get(0).getMediaCoverage());
            assertEquals(MediaCoverage.ONLINE, status.get(1).getMediaCoverage());
            assertEquals(ds.m_path, status.get(1).getFileMobStatus().get(0).getLocator());
        } finally {
            connection.logout();
        }
    }

    @Test
    public void aSoundTrackIsOnlineInItsFilesAudioResolution() throws Exception {
        AssetDatabase.Store s = AvFixture.seed();
        s.root.props.put(AvPropertyKeys.WORKGROUPNAMEDIRECT.getPropertyName(), GROUP);
        AssetDatabase.Record mxf = soundClip(s, 8, "/workspaces/news/sound.mxf");
        AssetDatabase.Record wav = soundClip(s, 9, "/workspaces/news/sound.wav");
        AvConnection connection = AvFixture.connect("editor", "secret");
        try {
            DbNode node = connection.getProjectNode().getConnection().node(new Handle(mxf.id));
            QualityManagerLookup lookup = new QualityManagerLookup(DefaultMediaIndexerConnection.getConnection(connection.getProjectNode()));
            List<MasterMobStatus> status = lookup.getMasterMobStatus(new ResponseHandler(),
                    Arrays.asList(node, connection.getProjectNode().getConnection().node(new Handle(wav.id))));
            assertEquals(MediaCoverage.ONLINE, status.get(0).getMediaCoverage());
            assertEquals("PCM", status.get(0).getResolutionStatus().get(0).getResolution().getDisplayName());
            assertEquals("WAVE", status.get(1).getResolutionStatus().get(0).getResolution().getDisplayName());
            FileMobStatusEx file = lookup.getFileMobStatusEx(new ResponseHandler(), node).get(new UMID(8, 2, 1));
            assertEquals("A", file.getTrack());
            assertEquals(2, file.getTrackNum());
        } finally {
            connection.logout();
        }
    }

    /** A clip (UMIDs n.1.1, file n.2.1) whose one sound track is indexed in PCM quality at the path. */
    private static AssetDatabase.Record soundClip(AssetDatabase.Store s, int n, String path) {
        UMID clipId = new UMID(n, 1, 1);
        AssetDatabase.Record clip = clip(s, clipId);
        clip.props.put(AvPropertyKeys.QM_SOURCE_MOBID.getPropertyName(), clipId.toString());
        clip.props.put(AvPropertyKeys.QM_OFFSET_TO_SOURCE.getPropertyName(), 0L);
        clip.props.put(AvPropertyKeys.QM_TRACK_INFO.getPropertyName(), "1,SOUND,100,25/1");
        UMMDDataSource ds = new UMMDDataSource();
        ds.m_fmobid = new UMID(n, 2, 1);
        ds.m_originalFMobID = ds.m_fmobid;
        ds.m_qid = new UMID(n, 3, 1);
        MediaIndexTable.registerQuality(ds.m_qid, new UMMDAudioQualityDescriptor(new Rate(48000, 1), new Rate(25, 1), 16, 0, "PCM"));
        ds.m_channel = MasterClipInfo.channel(clipId, new TrackID(1, DataDefinition.SOUND));
        ds.m_duration = 100;
        ds.m_path = path;
        INDEX.addDataSource(ds);
        return clip;
    }

    private static AssetDatabase.Record clip(AssetDatabase.Store s, UMID id) {
        AssetDatabase.Record r = MobCommands.mob(s, id.toString(), true);
        r.props.put("MimeType", InterplayMimeType.MASTERCLIP.toString());
        s.addLink(s.byPath("/Incoming"), r);
        return r;
    }
}
