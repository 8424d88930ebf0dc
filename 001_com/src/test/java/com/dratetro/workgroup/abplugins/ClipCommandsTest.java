package com.dratetro.workgroup.abplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.AvDuplicateCommand;
import com.dratetro.workgroup.abplugins.commands.CreateSubClipCommand;
import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvCreateFolderCmd;
import com.dratetro.workgroup.abplugins.metadata.mob;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.connection.MobCommands;

/** Subclips, duplicates and clip status of clips checked in from the test bin. */
public class ClipCommandsTest extends AvFixture {
    private LinkNode sequence;

    @Before
    public void setUp() throws Exception {
        sequence = CheckInCheckOutTest.checkIn(project, "/Incoming", CheckInCheckOutTest.bin());
    }

    @Test
    public void subClipUsesItsMasterClip() throws Exception {
        CreateSubClipCommand cmd = CreateSubClipCommand.create(clip("1.100.2"), "Answer", 10, 25);
        LinkNode sub = cmd.execute(handler, JXDKUtilities.findNode(project, "/Incoming"));
        assertEquals("Answer", sub.getDisplayName());
        assertEquals("/Incoming", ((FolderNode) sub.getParent()).getDbPath());
        assertEquals(Arrays.asList(id("1.100.2")), MobCommands.uses(project.getConnection(), sub.getTarget().record(), MobCommands.ABSTRACT));
        List<mob> out = CheckInCheckOutTest.checkOut(project, sub.getTarget().getName());
        assertEquals("subclip", out.get(0).getSysAttr("type"));
        assertEquals("10", out.get(0).getSysAttr("Start"));
    }

    @Test
    public void duplicateIsANewClipWithANewName() throws Exception {
        DbNode dup = AvDuplicateCommand.create().execute(handler, clip("1.100.3"));
        assertNotEquals(id("1.100.3"), ((LinkNode) dup).getTarget().getName());
        assertTrue(dup.getDisplayName().startsWith("Broll_Dup_"));
        assertEquals(Arrays.asList(id("1.200.2")), MobCommands.uses(project.getConnection(), ((LinkNode) dup).getTarget().record(), MobCommands.PHYSICAL));
    }

    @Test
    public void clipStatusFollowsTheFileRecords() throws Exception {
        MobCommands.mob(store, id("1.200.1"), false).props.put("EssenceIsOffline", "");
        MobCommands.mob(store, id("1.200.2"), false).props.put("EssenceIsOffline", "1");
        UpdateClipStatusCommand.create().execute(handler, JXDKUtilities.findNode(project, "/Incoming"));
        assertEquals("online", MobCommands.mob(store, id("1.100.2"), false).props.get("NXN_Workgroup_Status"));
        assertEquals("offline", MobCommands.mob(store, id("1.100.3"), false).props.get("NXN_Workgroup_Status"));
        assertEquals("partial", sequence.getTarget().record().props.get("NXN_Workgroup_Status"));
    }

    @Test
    public void clipStatusReachesClipsOfACreatedFolder() throws Exception {
        AvCreateFolderCmd create = AvCreateFolderCmd.create();
        create.setPathList(Arrays.asList("Evening"));
        FolderNode evening = (FolderNode) create.execute(handler, project);
        LinkNode sub = CreateSubClipCommand.create(clip("1.100.2"), "Answer", 0, 5).execute(handler, evening);
        UpdateClipStatusCommand.create().execute(handler, evening);
        assertEquals("offline", sub.getTarget().record().props.get("NXN_Workgroup_Status"));
    }
}
