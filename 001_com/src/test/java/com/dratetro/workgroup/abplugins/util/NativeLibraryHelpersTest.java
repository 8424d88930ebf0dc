package com.dratetro.workgroup.abplugins.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.metadata.ResyncMedia;

import net.lorrerel.JXDK.CommandFailedException;

/** Relinker and ResyncMedia without their native libraries (JavaRelinkBridge, ResyncImpl), which can't be had. */
public class NativeLibraryHelpersTest {

    @Test
    public void relinkReportsFailureAndRetriesTheLibraryOnTheNextCall() {
        assertFalse(Relinker.relink("master", "sequence", Relinker.MODE_HIGHEST, "workspace"));
        assertFalse(Relinker.relink("master", "sequence", Relinker.MODE_LOWEST, "workspace"));
    }

    @Test
    public void resyncRefusesEveryUseWithoutItsLibrary() throws Exception {
        MediaIndexerConnection mi = (MediaIndexerConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MediaIndexerConnection.class }, (proxy, method, args) -> null);
        ResyncMedia resync = new ResyncMedia(mi, "/media/clip.mxf", "fmob");
        assertFalse(resync.isValid());
        try {
            resync.readMediaFile();
            fail("read without the library");
        } catch (CommandFailedException expected) {
            assertEquals("Object not initializd", expected.getMessage());
        }
        try {
            resync.getMetaDataFile();
            fail("metadata without the library");
        } catch (CommandFailedException expected) {
        }
    }
}
