package com.dratetro.workgroup.abplugins.commands.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.interfaces.AvDeleteMobsCmd;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;

import net.lorrerel.JXDK.connection.CapabilityType;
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
        File[] media = DeleteTest.checkInWithMedia(project, store, "");
        mxf = media[0];
        omf = media[1];
    }

    private AvDeleteMobsCmd.ResultSet delete(String preflight) throws Exception {
        AvDeleteMobsCmd cmd = AvDeleteMobsCmd.create();
        cmd.setNodes(DeleteTest.clips(project, store));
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
    public void clipsResolvingToNothingDeleteNothing() throws Exception {
        AvDeleteMobsCmd cmd = AvDeleteMobsCmd.create();
        cmd.setClipMonikers(java.util.Collections.<String>emptyList());
        cmd.setDeleteMetadata("T");
        cmd.setPreFlight("F");
        assertEquals(0, cmd.execute(handler, project).getTotalMetadataDeleted());
    }

    @Test
    public void forcedLockDeleteBehaviourDeletesLockedMedia() throws Exception {
        SetDeleteBehaviorCommand.create(LockDeleteBehavior.FORCE, OmfDeleteBehavior.ALLOW).execute(handler, project);
        delete("F");
        assertFalse(mxf.exists());
        assertFalse(omf.exists());
    }
}
