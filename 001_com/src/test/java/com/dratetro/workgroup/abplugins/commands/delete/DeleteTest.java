package com.dratetro.workgroup.abplugins.commands.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.CheckInCheckOutTest;
import com.dratetro.workgroup.abplugins.interfaces.AvDeleteMobsCmd;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MobCommands;

/** Deleting the clips of the test bin, their media on disk a.mxf (locked) and b.omf, named as on a server share (//...). */
public class DeleteTest extends AvFixture {
    private File mxf;
    private File omf;

    @Override
    protected void addRecords() {
        store.capabilities.add(CapabilityType.FORCE_DELETE_LOCKED_CAPABLE);
    }

    @Before
    public void setUp() throws Exception {
        File[] media = checkInWithMedia(project, store, "/");
        mxf = media[0];
        omf = media[1];
    }

    /**
     * Checks a copy of the test bin in to /Incoming with its media written beside it, a.mxf (locked) and b.omf,
     * named in its locators as the prefix followed by their path; returns the two files.
     */
    static File[] checkInWithMedia(ProjectNode project, AssetDatabase.Store store, String prefix) throws Exception {
        File bin = new File(CheckInCheckOutTest.bin());
        File mxf = new File(bin.getParentFile(), "a.mxf");
        File omf = new File(bin.getParentFile(), "b.omf");
        Files.write(mxf.toPath(), new byte[] { 1 });
        Files.write(omf.toPath(), new byte[] { 2 });
        String xml = new String(Files.readAllBytes(bin.toPath()), "UTF-8");
        Files.write(bin.toPath(), xml.replace("//isis/ws1/media/a.mxf", prefix + mxf.getPath()).replace("//isis/ws1/media/b.mxf", prefix + omf.getPath()).getBytes("UTF-8"));
        CheckInCheckOutTest.checkIn(project, "/Incoming", bin.getPath());
        MobCommands.mob(store, id("1.200.1"), false).props.put("Locked", "1");
        return new File[] { mxf, omf };
    }

    /** The links of the two clips in /Incoming. */
    static List<DbNode> clips(ProjectNode project, AssetDatabase.Store store) throws Exception {
        List<DbNode> l = new ArrayList<DbNode>();
        for (String m : new String[] { "1.100.2", "1.100.3" }) {
            l.add(project.getConnection().node(new Handle(MobCommands.links(store, MobCommands.mob(store, id(m), false)).get(0).id)));
        }
        return l;
    }

    /** Deletes the clips and their media the way the project's delete behaviour setting says. */
    private void deleteClips() throws Exception {
        DeleteBehavior behavior = GetDeleteBehaviorCommand.create().execute(handler, project);
        AvDeleteMobsCmd cmd = AvDeleteMobsCmd.create();
        cmd.setNodes(clips(project, store));
        cmd.setDeleteMedia("T");
        cmd.setDeleteMetadata("T");
        cmd.setPreFlight("F");
        cmd.setForceLockDeletion(behavior.getLockDeleteBehavior() == LockDeleteBehavior.FORCE);
        cmd.execute(handler, project);
    }

    @Test
    public void deleteKeepsLockedMediaByDefault() throws Exception {
        deleteClips();
        assertTrue(mxf.exists());
        assertFalse(omf.exists());
        assertEquals("1", MobCommands.mob(store, id("1.200.2"), false).props.get("EssenceIsOffline"));
        assertTrue(MobCommands.links(store, MobCommands.mob(store, id("1.100.2"), false)).isEmpty());
        assertNotNull("the sequence still uses the clip", MobCommands.mob(store, id("1.100.2"), false));
    }

    @Test
    public void forcedLockDeleteBehaviourDeletesLockedMedia() throws Exception {
        SetDeleteBehaviorCommand.create(LockDeleteBehavior.FORCE, OmfDeleteBehavior.ALLOW).execute(handler, project);
        DeleteBehavior ofClip = GetDeleteBehaviorCommand.create().execute(handler, clips(project, store).get(0));
        assertEquals(LockDeleteBehavior.FORCE, ofClip.getLockDeleteBehavior());
        assertEquals(OmfDeleteBehavior.ALLOW, ofClip.getOmfDeleteBehavior());
        deleteClips();
        assertFalse(mxf.exists());
        assertFalse(omf.exists());
    }

    @Test
    public void mxfOnlyPolicyKeepsOtherMedia() throws Exception {
        MobCommands.mob(store, id("1.200.1"), false).props.remove("Locked");
        AvDeleteCommand cmd = AvDeleteCommand.create(new AvDeleteCommand.NodeDataSource(clips(project, store), false));
        cmd.setSelector(EnumSet.of(AvDeleteCommand.Selector.MEDIA));
        cmd.setOmfDeletePolicy(OmfDeletePolicy.MXF_ONLY);
        cmd.setPreflight(false);
        cmd.execute(handler, project);
        assertFalse(mxf.exists());
        assertTrue(omf.exists());
        assertEquals(1, MobCommands.links(store, MobCommands.mob(store, id("1.100.2"), false)).size());
    }

    @Test
    public void mediaDeleteOfAFolderKeepsTheFolderAndItsClip() throws Exception {
        AssetDatabase.Record sub = store.add(store.byPath("/Incoming"), "Sub", AssetDatabase.Kind.FOLDER);
        store.addLink(sub, MobCommands.mob(store, id("1.100.3"), false));
        AvDeleteMobsCmd cmd = AvDeleteMobsCmd.create();
        cmd.setNodes(java.util.Collections.singletonList(project.getConnection().node(new Handle(sub.id))));
        cmd.setDeleteMedia("T");
        cmd.setDeleteMetadata("F");
        cmd.setPreFlight("F");
        cmd.execute(handler, project);
        assertEquals(1, store.children(sub).size());
        assertNotNull(store.byPath("/Incoming/Sub"));
    }

    @Test
    public void deletingTheSequenceAlsoRemovesItsUnusedClipRecords() throws Exception {
        deleteClips();
        DbNode seq = project.getConnection().node(new Handle(MobCommands.links(store, MobCommands.mob(store, id("1.100.1"), false)).get(0).id));
        AvDeleteMobsCmd cmd = AvDeleteMobsCmd.create();
        cmd.setNodes(java.util.Collections.singletonList(seq));
        cmd.setDeleteMetadata("T");
        cmd.setPreFlight("F");
        cmd.execute(handler, project);
        assertNull(MobCommands.mob(store, id("1.100.1"), false));
    }
}
