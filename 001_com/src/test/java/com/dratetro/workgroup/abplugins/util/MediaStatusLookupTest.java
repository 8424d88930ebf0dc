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
    public void aSoundTrackIsOnlineInItsAudioResolution() throws Exception {
        AssetDatabase.Store s = AvFixture.seed();
        s.root.props.put(AvPropertyKeys.WORKGROUPNAMEDIRECT.getPropertyName(), GROUP);
        UMID clipId = new UMID(8, 1, 1);
        AssetDatabase.Record clip = clip(s, clipId);
        clip.props.put(AvPropertyKeys.QM_SOURCE_MOBID.getPropertyName(), clipId.toString());
        clip.props.put(AvPropertyKeys.QM_OFFSET_TO_SOURCE.getPropertyName(), 0L);
        clip.props.put(AvPropertyKeys.QM_TRACK_INFO.getPropertyName(), "1,SOUND,100,25/1");
        UMMDDataSource ds = new UMMDDataSource();
        ds.m_fmobid = new UMID(8, 2, 1);
        ds.m_qid = new UMID(8, 3, 1);
        MediaIndexTable.registerQuality(ds.m_qid, new UMMDAudioQualityDescriptor(new Rate(48000, 1), new Rate(25, 1), 16, 0, "PCM"));
        ds.m_channel = MasterClipInfo.channel(clipId, new TrackID(1, DataDefinition.SOUND));
        ds.m_duration = 100;
        ds.m_path = "/workspaces/news/sound.mxf";
        INDEX.addDataSource(ds);

        AvConnection connection = AvFixture.connect("editor", "secret");
        try {
            DbNode node = connection.getProjectNode().getConnection().node(new Handle(clip.id));
            MasterMobStatus status = new QualityManagerLookup(DefaultMediaIndexerConnection.getConnection(connection.getProjectNode()))
                    .getMasterMobStatus(new ResponseHandler(), Arrays.asList(node)).get(0);
            assertEquals(MediaCoverage.ONLINE, status.getMediaCoverage());
            assertEquals("PCM", status.getResolutionStatus().get(0).getResolution().getDisplayName());
        } finally {
            connection.logout();
        }
    }

    private static AssetDatabase.Record clip(AssetDatabase.Store s, UMID id) {
        AssetDatabase.Record r = MobCommands.mob(s, id.toString(), true);
        r.props.put("MimeType", InterplayMimeType.MASTERCLIP.toString());
        s.addLink(s.byPath("/Incoming"), r);
        return r;
    }
}
