package com.dratetro.workgroup.abplugins.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.CreateContainerReservationCommand;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.AvGetAPCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.drm.AvCreateDRMCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.drm.AvGetAllDRMIDsCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.drm.AvGetDRMCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.drm.AvSetDRMCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator.AvConditionalSetFrameLocatorCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator.AvCreateFrameLocatorCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator.AvCreateMergeFrameLocatorFromLocalBinCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator.AvGetAllFrameLocatorIDsCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator.AvGetFrameLocatorCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator.AvRemoveFrameLocatorCmd;
import com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator.AvSetFrameLocatorCmd;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.JXDK.connection.PropertyList;

/** Anonymous properties of a clip: frame locators and DRM markers, through AvConnection on the in-memory database. */
public class AnonymousPropertyCommandsTest extends AvFixture {
    private DbNode clip;

    @Before
    public void setUp() throws Exception {
        clip = clip();
    }

    private DbNode login(String user, String password) throws Exception {
        connection = connect(user, password);
        return clip();
    }

    private DbNode clip() throws Exception {
        AvFindNodeByPathCmd byPath = AvFindNodeByPathCmd.create();
        byPath.setPathList(Arrays.asList("Incoming", "Clip A"));
        return (DbNode) byPath.execute(handler, connection.getProjectNode());
    }

    static PropertyMap locator(String frame, String comment) {
        PropertyMap m = new PropertyList();
        m.put(AvPropertyKeys.FRAMELOCATOR_FRAME_NUM, frame);
        m.put(AvPropertyKeys.FRAMELOCATOR_COMMENT, comment);
        m.put(AvPropertyKeys.FRAMELOCATOR_COLOR, "red");
        m.put(AvPropertyKeys.FRAMELOCATOR_USERNAME, "editor");
        return m;
    }

    private int create(PropertyMap values) throws Exception {
        AvCreateFrameLocatorCmd create = AvCreateFrameLocatorCmd.create();
        create.setPropertyList(values);
        return create.execute(handler, clip);
    }

    private String comment(int id) throws Exception {
        AvGetFrameLocatorCmd get = AvGetFrameLocatorCmd.create();
        get.setPCID(id);
        List<AvGetAPCmd.Result> r = get.execute(handler, clip);
        return r.get(0).getPropertyMap().getString(AvPropertyKeys.FRAMELOCATOR_COMMENT, null);
    }

    @Test
    public void frameLocatorsAreCreatedReadSetListedAndRemoved() throws Exception {
        int first = create(locator("10", "start"));
        int second = create(locator("20", "cut"));
        assertEquals(Arrays.asList(first, second), AvGetAllFrameLocatorIDsCmd.create().execute(handler, clip));
        assertEquals("start", comment(first));

        AvSetFrameLocatorCmd set = AvSetFrameLocatorCmd.create();
        set.setPCID(second);
        set.setPropertyList(locator("20", "cut to black"));
        set.execute(handler, clip);
        assertEquals("cut to black", comment(second));
        assertEquals(2, AvGetFrameLocatorCmd.create().execute(handler, clip).size());

        AvRemoveFrameLocatorCmd remove = AvRemoveFrameLocatorCmd.create();
        remove.setPCID(first);
        remove.execute(handler, clip);
        assertEquals(Arrays.asList(second), AvGetAllFrameLocatorIDsCmd.create().execute(handler, clip));
        assertTrue("DRM markers are numbered apart", AvGetAllDRMIDsCmd.create().execute(handler, clip).isEmpty());
    }

    @Test
    public void markupCharactersInACommentReadBack() throws Exception {
        String comment = "cut <here> & \"there\" isn't";
        assertEquals(comment, comment(create(locator("10", comment))));
    }

    @Test
    public void conditionalSetWritesOnlyOverTheComparedValue() throws Exception {
        int id = create(locator("10", "start"));
        AvConditionalSetFrameLocatorCmd set = AvConditionalSetFrameLocatorCmd.create();
        set.setPCID(id);
        set.setOldValues(locator("10", "stale"));
        set.setNewValues(locator("10", "lost"));
        assertFalse((Boolean) set.execute(handler, clip));
        assertEquals("start", comment(id));
        set.setOldValues(locator("10", "start"));
        set.setNewValues(locator("10", "kept"));
        assertTrue((Boolean) set.execute(handler, clip));
        assertEquals("kept", comment(id));
    }

    @Test
    public void locatorsFromALocalBinAreMergedWithEqualOnes() throws Exception {
        int id = create(locator("10", "start"));
        AvCreateMergeFrameLocatorFromLocalBinCmd merge = AvCreateMergeFrameLocatorFromLocalBinCmd.create();
        merge.setPropertyList(locator("10", "from the bin"));
        assertEquals(id, (int) merge.execute(handler, clip));
        assertEquals("from the bin", comment(id));
        merge.setPropertyList(locator("30", "new"));
        int added = merge.execute(handler, clip);
        assertEquals(Arrays.asList(id, added), AvGetAllFrameLocatorIDsCmd.create().execute(handler, clip));
    }

    @Test
    public void drmMarkersSetTheClipStatusUntilAllAreDeleted() throws Exception {
        DRM drm = new DRM.Builder(new UMID(1, 2, 3), 100, 50, "editor").comment("licensed").create();
        AvCreateDRMCmd create = AvCreateDRMCmd.create();
        create.setPropertyList(DRMUtilities.drmToPropertyMap(drm));
        int id = create.execute(handler, clip);
        assertEquals("1", clip.properties().getString(AvPropertyKeys.DRM_STATUS, null));

        List<AvGetAPCmd.Result> read = AvGetDRMCmd.create().execute(handler, clip);
        DRM back = DRMUtilities.propertyMapToDRM(read.get(0).getPropertyMap());
        assertEquals(id, read.get(0).getPCID());
        assertEquals(drm.getUid(), back.getUid());
        assertEquals(100, back.getFrameNumber());
        assertEquals("licensed", back.getComment());

        // set by the marker's own id (no PCID): the stored one is updated, and once deleted the clip has no DRM
        PropertyMap deleted = DRMUtilities.drmToPropertyMap(new DRM.Builder(drm.getUid(), 100, 50, "editor").deleted(true).create());
        AvSetDRMCmd set = AvSetDRMCmd.create();
        set.setPropertyList(deleted);
        set.execute(handler, clip);
        assertEquals(Arrays.asList(id), AvGetAllDRMIDsCmd.create().execute(handler, clip));
        assertTrue(DRMUtilities.propertyMapToDRM(AvGetDRMCmd.create().execute(handler, clip).get(0).getPropertyMap()).isDeleted());
        assertEquals("0", clip.properties().getString(AvPropertyKeys.DRM_STATUS, null));
    }

    @Test
    public void deletingOneOfTwoMarkersWithTheSameIdKeepsTheClipStatus() throws Exception {
        DRM drm = new DRM.Builder(new UMID(1, 2, 3), 100, 50, "editor").create();
        for (int i = 0; i < 2; i++) {
            AvCreateDRMCmd create = AvCreateDRMCmd.create();
            create.setPropertyList(DRMUtilities.drmToPropertyMap(drm));
            create.execute(handler, clip);
        }
        AvSetDRMCmd set = AvSetDRMCmd.create();
        set.setPropertyList(DRMUtilities.drmToPropertyMap(new DRM.Builder(drm.getUid(), 100, 50, "editor").deleted(true).create()));
        set.execute(handler, clip);
        assertEquals("1", clip.properties().getString(AvPropertyKeys.DRM_STATUS, null));
    }

    @Test
    public void markersAndLocatorsWithoutOptionalFieldsAreMapped() throws Exception {
        PropertyMap drm = DRMUtilities.drmToPropertyMap(new DRM.Builder(new UMID(1, 2, 3), 100, 50, "editor").create());
        drm.remove(DRMUtilities.DRM_MOD_DATE);
        assertEquals(100, DRMUtilities.propertyMapToDRM(drm).getFrameNumber());
        PropertyMap fl = new PropertyList();
        fl.put(AnnotationUtilities.FRAMELOCATOR_FRAME_NUM, 10);
        fl.put(AnnotationUtilities.FRAMELOCATOR_USERNAME, "editor");
        assertEquals(AnnotationColor.UNDEFINED, AnnotationUtilities.mapToAnnotation(fl).getColor());
    }

    @Test
    public void anotherUsersReservationRefusesWrites() throws Exception {
        connection.logout();
        clip = login("assistant", "assistant");
        CreateContainerReservationCommand.create(connection.getProjectNode().getCurrentUser())
                .execute(handler, clip.getParent());
        create(locator("5", "own reservation"));
        connection.logout();
        clip = login("editor", "secret");
        try {
            create(locator("10", "start"));
            fail("write to a reserved folder");
        } catch (CommandFailedException expected) {
            assertEquals(1, AvGetAllFrameLocatorIDsCmd.create().execute(handler, clip).size());
        }
    }
}
