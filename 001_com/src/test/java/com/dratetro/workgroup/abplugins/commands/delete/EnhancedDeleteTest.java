package com.dratetro.workgroup.abplugins.commands.delete;

import static com.dratetro.workgroup.abplugins.CheckInCheckOutTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.CheckInCheckOutTest;
import com.dratetro.workgroup.abplugins.interfaces.AvDeleteMobsCmd;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MobCommands;

/** The delete of the test bin's two clips on a server that answers delete summaries; a.mxf is locked. */
public class EnhancedDeleteTest extends AvFixture {
    private File mxf;
    private File omf;

    @Override
    protected void addRecords() {
        store.capabilities.add(CapabilityType.ENHANCED_DELETE_INFO_CAPABLE);
    }

    @Before
    public void setUp() throws Exception {
        File bin = new File(CheckInCheckOutTest.bin());
        mxf = new File(bin.getParentFile(), "a.mxf");
        omf = new File(bin.getParentFile(), "b.omf");
        Files.write(mxf.toPath(), new byte[] { 1 });
        Files.write(omf.toPath(), new byte[] { 2 });
        String xml = new String(Files.readAllBytes(bin.toPath()), "UTF-8");
        Files.write(bin.toPath(), xml.replace("//isis/ws1/media/a.mxf", mxf.getPath()).replace("//isis/ws1/media/b.mxf", omf.getPath()).getBytes("UTF-8"));
        CheckInCheckOutTest.checkIn(project, "/Incoming", bin.getPath());
        MobCommands.mob(store, id("1.200.1"), false).props.put("Locked", "1");
    }

    private AvDeleteMobsCmd.ResultSet delete(String preflight) throws Exception {
        List<DbNode> clips = new ArrayList<DbNode>();
        for (String m : new String[] { "1.100.2", "1.100.3" }) {
            clips.add(project.getConnection().node(new Handle(MobCommands.links(store, MobCommands.mob(store, id(m), false)).get(0).id)));
        }
        AvDeleteMobsCmd cmd = AvDeleteMobsCmd.create();
        cmd.setNodes(clips);
        cmd.setDeleteMedia("T");
        cmd.setDeleteMetadata("T");
        cmd.setPreFlight(preflight);
        return cmd.execute(handler, project);
    }

    @Test
    public void summaryThenDeleteKeepsLockedMedia() throws Exception {
        assertEquals(2, delete("T").getTotalMetadataDeleted());
        assertTrue(omf.exists());
        assertEquals(1, MobCommands.links(store, MobCommands.mob(store, id("1.100.2"), false)).size());
        delete("F");
        assertTrue(mxf.exists());
        assertFalse(omf.exists());
        assertEquals("1", MobCommands.mob(store, id("1.200.2"), false).props.get("EssenceIsOffline"));
        assertTrue(MobCommands.links(store, MobCommands.mob(store, id("1.100.2"), false)).isEmpty());
    }

    @Test
    public void forcedLockDeleteBehaviourDeletesLockedMedia() throws Exception {
        SetDeleteBehaviorCommand.create(LockDeleteBehavior.FORCE, OmfDeleteBehavior.ALLOW).execute(handler, project);
        delete("F");
        assertFalse(mxf.exists());
        assertFalse(omf.exists());
    }
}
