package com.dratetro.workgroup.abplugins.archivemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.testsupport.AvFixture;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;

/** Auto-archive configuration and filters, and the archive check-in's refusals, on the in-memory database. */
public class ArchiveCommandsTest extends AvFixture {
    @Override
    protected void addRecords() {
        AssetDatabase.Record evening = store.add(store.add(store.root, "Catalogs", AssetDatabase.Kind.FOLDER), "Evening", AssetDatabase.Kind.FOLDER);
        for (String[] c : new String[][] { { "Open", "0" }, { "Kept", "0" }, { "Done", "0" }, { "Failing", "3" }, { "Media", "0" } }) {
            AssetDatabase.Record r = store.add(evening, c[0], AssetDatabase.Kind.ASSET);
            r.props.put("MimeType", (c[0].equals("Media") ? InterplayMimeType.FILEMOB : InterplayMimeType.MASTERCLIP).toString());
            r.props.put(AvPropertyKeys.AUTOARCHIVEFAILEDCOUNTFORWARD.getPropertyName(), c[1]);
        }
        store.byPath("/Catalogs/Evening/Kept").props.put(AvPropertyKeys.PREVENTAUTOARCHIVEFORWARD.getPropertyName(), "1");
        store.add(store.byPath("/Catalogs"), "Sports", AssetDatabase.Kind.FOLDER);
    }

    private FolderNode folder(String path) throws Exception {
        return (FolderNode) project.getConnection().node(new Handle(store.byPath(path).id));
    }

    @Test
    public void autoArchivePicksTheConfiguredFoldersAndClips() throws Exception {
        AutoArchiveConfiguration config = new AutoArchiveConfiguration(project);
        FolderNode evening = folder("/Catalogs/Evening");
        AutoArchiveConfiguration.setAutoArchiveFolder(Arrays.asList(evening, folder("/Catalogs/Sports")));
        AutoArchiveConfiguration.unsetAutoArchiveFolder(Arrays.asList(folder("/Catalogs/Sports")));
        assertEquals(Arrays.asList(evening), config.getAutoArchiveFolders());

        FolderNode archived = config.getPostArchiveFolder();
        config.getPostFailedArchiveFolder();
        assertEquals("/Catalogs/Auto Archive/Archived", archived.getDbPath());
        assertEquals("result folders are not scanned", Arrays.asList((Node) evening), config.scanAutoArchiveFolders());

        store.add(store.byPath(archived.getDbPath()), "Done", AssetDatabase.Kind.ASSET);
        List<String> picked = new ArrayList<String>();
        for (Node n : ((NodeCollection) config.getClipsByFolder(evening, new AutoArchiveNodeFilter(3))).toList()) {
            picked.add(n.getName());
        }
        assertEquals(Collections.singletonList("Open"), picked);
    }

    @Test
    public void archiveCheckInNeedsASourceHostAndAnArchiveProject() throws Exception {
        AvCheckinArchiveCmd checkin = AvCheckinArchiveCmd.create();
        checkin.setBinaryFile("evening.xml");
        try {
            checkin.execute(new ResponseHandler(), folder("/Catalogs/Evening"));
            fail("no source host");
        } catch (CommandFailedException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("nvalid"));
        }
        checkin.setSourceHost("localhost");
        try {
            checkin.execute(new ResponseHandler(), folder("/Catalogs/Evening"));
            fail("not an archive project");
        } catch (CommandFailedException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("not supported"));
        }
    }
}
