package com.dratetro.workgroup.abplugins.interfaces;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.testsupport.AvFixture;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Handle;

/** The property stream helpers of the commands. */
public class AvCommandTest extends AvFixture {

    @Test
    public void aPropertyThatCannotBeCommittedFailsTheWrite() throws Exception {
        DbNode clip = project.getConnection().node(new Handle(store.byPath("/Incoming/Clip A").id));
        // The storage refuses the value when its stream is closed, e.g. when the disk is full.
        DbNode full = new DbNode(clip.getConnection(), clip.getHandle()) {
            @Override
            public NodeProperties properties() {
                return new NodeProperties.Local() {
                    @Override
                    public OutputStream getOutputStream(PropertyKey key) {
                        return new ByteArrayOutputStream() {
                            @Override
                            public void close() throws IOException {
                                throw new IOException("disk full");
                            }
                        };
                    }
                };
            }
        };
        File file = File.createTempFile("binary", ".bin");
        try {
            AvCommand.setAAFBinary(full, file);
            fail("the zipped binary was not stored");
        } catch (CommandFailedException expected) {
        }
        try {
            AvCommand.setStreamedProperty(full, file, AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET);
            fail("the headframe was not stored");
        } catch (CommandFailedException expected) {
        }
    }
}
