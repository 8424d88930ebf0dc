package com.dratetro.workgroup.abplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.FileMobInfo;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.FileMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.GetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.GetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultSet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoGet;
import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetFileMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.MobCommands;
import net.lorrerel.JXDK.connection.PropertyList;

/** Bulk get and set of master-clip and file-record info; the tests run with MaxRequestSize 2 (see the pom). */
public class MobInfoBulkTest extends AvFixture {
    private static final PropertyKey TAPE = PropertyKey.get("com.dratetro.workgroup.Property.System.Tape", 16);
    private FolderNode incoming;

    @Override
    protected void addRecords() {
        store.add(store.root, "Other", AssetDatabase.Kind.FOLDER);
    }

    @Before
    public void setUp() throws Exception {
        CheckInCheckOutTest.checkIn(project, "/Incoming", CheckInCheckOutTest.bin());
        incoming = (FolderNode) JXDKUtilities.findNode(project, "/Incoming");
    }

    @Test
    public void getMasterMobInfoSplitsRequestsAndMergesAnswers() throws Exception {
        List<MasterMobInfoGet> ask = new ArrayList<MasterMobInfoGet>();
        for (String m : new String[] { "1.100.1", "1.100.2", "1.100.3", "1.100.9" }) {
            ask.add(new MasterMobInfoGet(incoming, id(m)));
        }
        GetMasterMobInfoBulkCommand cmd = GetMasterMobInfoBulkCommand.create(ask);
        PropertyList props = new PropertyList();
        props.put(TAPE, "");
        cmd.setTargetNodeProperties(props);
        cmd.setDoGetDependencies(true);
        cmd.setSkipBackwardDependencies(false);
        Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> infos = cmd.executeGetMasterMobInfoBulk(handler, project).getMasterMobInfos();
        assertEquals(4, infos.size());
        assertEquals(Arrays.asList(id("1.100.2"), id("1.100.3")), infos.get(id("1.100.1")).getAbstractForwardDependencyMobs());
        assertEquals(Arrays.asList(id("1.100.1")), infos.get(id("1.100.2")).getAbstractBackwardDependencyMobs());
        assertEquals(Arrays.asList(id("1.200.1")), infos.get(id("1.100.2")).getFileMobs());
        assertEquals("T1", infos.get(id("1.100.2")).getTargetNodePropertyList().getString(TAPE, null));
        assertNotNull(infos.get(id("1.100.3")).getLinkNode());
        assertNull(infos.get(id("1.100.9")).getTargetNode());
    }

    @Test
    public void setMasterMobInfoLinksClipsIntoAnotherFolderAndSetsProperties() throws Exception {
        FolderNode other = (FolderNode) JXDKUtilities.findNode(project, "/Other");
        List<MasterMobInfoSet> set = new ArrayList<MasterMobInfoSet>();
        for (String m : new String[] { "1.100.1", "1.100.2", "1.100.3" }) {
            MasterMobInfoSet info = new MasterMobInfoSet(other, id(m), null);
            PropertyList p = new PropertyList();
            p.put(TAPE, "T9");
            info.setPropertyUpdateList(p);
            set.add(info);
        }
        MasterMobInfoBulkResultSet result = SetMasterMobInfoBulkCommand.create(set).executeSetMasterMobInfoBulk(handler, project);
        assertEquals(3, result.getResults().size());
        LinkNode link = (LinkNode) result.getResults().get(id("1.100.2")).getReturnNode();
        assertEquals("/Other", ((FolderNode) link.getParent()).getDbPath());
        assertEquals("T9", link.properties().getString(TAPE, null));
        assertEquals(2, MobCommands.links(store, MobCommands.mob(store, id("1.100.3"), false)).size());
    }

    @Test
    public void fileMobInfoIsSetAndReadInBulk() throws Exception {
        PropertyList offline = new PropertyList();
        offline.put(PropertyKey.get("EssenceIsOffline"), "1");
        List<FileMobInfoSet> set = Arrays.asList(new FileMobInfoSet(id("1.200.1"), offline), new FileMobInfoSet(id("1.200.2"), offline));
        SetFileMobInfoBulkCommand.create(set).executeSetFileMobInfoBulk(handler, project);
        List<FileMobInfo> get = Arrays.asList(new FileMobInfo(id("1.200.1")), new FileMobInfo(id("1.200.2")), new FileMobInfo(id("1.200.9")));
        Map<String, FileMobInfoBulkResultGet.FileMobInfoResultGet> infos = GetFileMobInfoBulkCommand
                .create(get, Arrays.asList(PropertyKey.get("EssenceIsOffline"))).executeGetFileMobInfoBulkCommand(handler, project).getFileMobInfos();
        assertEquals(3, infos.size());
        assertEquals("1", infos.get(id("1.200.2")).getNode().properties().getString(PropertyKey.get("EssenceIsOffline"), null));
        assertEquals(Arrays.asList(id("1.100.2")), infos.get(id("1.200.1")).getMasterMobIds());
        assertNull(infos.get(id("1.200.9")).getNode());
    }
}
