package com.dratetro.workgroup.abplugins.commands.shotlist;

import com.dratetro.workgroup.abplugins.CheckInCheckOutTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.testsupport.AvFixture;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.JXDK.connection.AnonymousProperties;

/** Shot lists over the clips of the test bin. */
public class ShotListTest extends AvFixture {
    private LinkNode sequence;

    @Before
    public void setUp() throws Exception {
        sequence = CheckInCheckOutTest.checkIn(project, "/Incoming", CheckInCheckOutTest.bin());
    }

    private CreateShotListCommand.Result create(List<Segment> segments) throws Exception {
        return CreateShotListCommand.create(segments, "Rundown").execute(handler,
                JXDKUtilities.findNode(project, "/Incoming"));
    }

    @Test
    public void shotListIsCreatedReadAndUpdated() throws Exception {
        List<Segment> segments = Arrays.asList(new Segment(clip("1.100.2"), 0, 50), new Segment(clip("1.100.3"), 5, 20));
        CreateShotListCommand.Result created = create(segments);
        LinkNode shotList = created.getNode();
        assertEquals("Rundown", shotList.getDisplayName());

        ShotlistInfo info = ReadShotListCommand.create().execute(handler, shotList);
        assertEquals(segments, info.getSegments());
        assertEquals(created.getUpdateToken().getSignature(), info.getUpdateToken().getSignature());

        FrameAnnotation note = new FrameAnnotation.Builder(12, "editor").comment("cut here").create();
        UpdateToken updated = UpdateShotlistCommand.create(
                Collections.singletonList(new AnnotationInfo(note, null)), info.getUpdateToken()).execute(handler, shotList);
        assertEquals(shotList.getTarget().getName(), updated.getMobId());
        assertTrue(AnonymousProperties.of(shotList.getTarget().record(), 0).values().iterator().next().contains("cut here"));
        info = ReadShotListCommand.create().execute(handler, shotList);
        assertEquals("cut here", info.getAnnotations().iterator().next().getAnnotation().getComment());
    }

    @Test
    public void changedSegmentsChangeTheSignature() throws Exception {
        CreateShotListCommand.Result a = create(Arrays.asList(new Segment(clip("1.100.2"), 0, 50)));
        CreateShotListCommand.Result b = create(Arrays.asList(new Segment(clip("1.100.2"), 0, 60)));
        assertNotEquals(a.getUpdateToken().getSignature(), b.getUpdateToken().getSignature());
    }

    @Test
    public void aSequenceThatIsNoShotListIsRefused() throws Exception {
        try {
            ReadShotListCommand.create().execute(handler, sequence);
            fail();
        } catch (NotAShotlistException expected) {
        }
    }
}
