package com.ibm.aspera;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dratetro.workgroup.ptransferservice.provider.engine.transport.IFileTransfer;
import com.dratetro.workgroup.ptransferservice.provider.engine.transport.StatusEvent;
import com.ibm.aspera.service.LocalTransferUtility;

public class AsperaIDSTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void putMoveDeleteAndRmdirThroughTheLocalUtility() throws Exception {
        File local = tmp.newFile("clip.mxf");
        Files.write(local.toPath(), "essence bytes".getBytes());
        try (LocalTransferUtility utility = new LocalTransferUtility(tmp.newFolder("remote"), LocalTransferUtility.PORT)) {
            IFileTransfer transfer = new AsperaIDS();
            List<StatusEvent> events = new ArrayList<>();
            transfer.addListener(events::add);
            transfer.open("127.0.0.1", 33001, "editor", "secret");

            File target = new File("/media/in/\u0160tudio-\u65e5\u672c.mxf");
            assertEquals(local.length(), transfer.put(local, 0, target));
            assertEquals(100, events.get(events.size() - 1).getPercentageComplete());
            assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(utility.remote(target.getAbsolutePath()).toPath()));
            assertTrue(new File(utility.remote("/media/in").getPath()).list().length == 1);

            File moved = new File("/media/done/clip.mxf");
            assertTrue(transfer.move(target, moved));
            assertTrue(utility.remote(moved.getAbsolutePath()).exists());
            assertFalse("moving a missing file is refused", transfer.move(target, moved));

            transfer.delete(moved);
            transfer.rmdir(new File("/media/in"));
            transfer.close();
            Thread.sleep(200);
            assertFalse(utility.remote(moved.getAbsolutePath()).exists());
            assertFalse(utility.remote("/media/in").exists());
        }
    }

    @Test
    public void putWithoutAListenerCompletes() throws Exception {
        File local = tmp.newFile("clip.mxf");
        try (LocalTransferUtility utility = new LocalTransferUtility(tmp.newFolder("remote"), LocalTransferUtility.PORT)) {
            AsperaIDS transfer = new AsperaIDS();
            transfer.open("127.0.0.1", 33001, "editor", "secret");
            assertEquals(local.length(), transfer.put(local, 0, new File("/media/in/clip.mxf")));
            transfer.close();
        }
    }

    @Test
    public void failedTransferIsReportedAsIOException() throws Exception {
        try (LocalTransferUtility utility = new LocalTransferUtility(tmp.newFolder("remote"), LocalTransferUtility.PORT)) {
            AsperaIDS transfer = new AsperaIDS();
            transfer.addListener(e -> { });
            transfer.open("127.0.0.1", 33001, null, null);
            try {
                transfer.put(new File(tmp.getRoot(), "missing.mxf"), 0, new File("/x/missing.mxf"));
                fail();
            } catch (IOException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("Aspera transfer error"));
            }
        }
    }

    @Test
    public void withoutTheUtilityOpenFails() {
        AsperaIDS transfer = new AsperaIDS();
        try {
            transfer.open("127.0.0.1", 33001, "editor", "secret");
            fail();
        } catch (Exception expected) {
            // the code reports the missing utility service by failing to send and read
        }
    }
}
