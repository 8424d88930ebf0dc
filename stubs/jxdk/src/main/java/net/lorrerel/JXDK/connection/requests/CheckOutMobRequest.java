/*
 * Stand-in for the client SDK's clip-record check-out request: writes the editor file (AAF binary) or the head frame
 * stored with the asset to a local file, unpacking a binary stored as a ZIP entry.
 */
package net.lorrerel.JXDK.connection.requests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.connection.AssetDatabase;

public class CheckOutMobRequest {
    static final String BINARY = "StreamedProperty_AAFBinary";
    static final String HEADFRAME = "StreamedProperty_Screenshot";
    static final String DECOMPRESSION = "com.dratetro.workgroup.Property.System.AAFBinary_Decompression_Class";

    private final DbNode node;
    private String binaryFile;
    private String headframeFile;

    public CheckOutMobRequest(DbNode node) {
        this.node = node;
    }

    public CheckOutMobRequest param(String name, Object value) {
        if ("binaryFile".equals(name)) {
            return binaryFile(value);
        }
        if ("headframeFile".equals(name) && value != null) {
            headframeFile = String.valueOf(value);
        }
        return this;
    }

    public CheckOutMobRequest binaryFile(Object file) {
        binaryFile = file == null ? null : file instanceof File ? ((File) file).getPath()
                : file instanceof net.lorrerel.platform.PlatformFile ? ((net.lorrerel.platform.PlatformFile) file).getAbsolutePath() : String.valueOf(file);
        return this;
    }

    public CheckOutMobRequest mergeDRM(boolean b) {
        return this;
    }

    public CheckOutMobRequest compressed(boolean b) {
        return this;
    }

    /** True when the file was written; false when the asset holds no head frame. */
    public Boolean execute() throws CommandFailedException {
        AssetDatabase.Record r = (node instanceof LinkNode ? ((LinkNode) node).getTarget() : node).record();
        try {
            if (binaryFile != null) {
                Object b = r.props.get(BINARY);
                if (!(b instanceof byte[])) {
                    throw new ObjectNotFoundException("no editor file stored with " + r.name);
                }
                InputStream in = new ByteArrayInputStream((byte[]) b);
                if (ZipInputStream.class.getName().equals(r.props.get(DECOMPRESSION))) {
                    ZipInputStream zip = new ZipInputStream(in);
                    zip.getNextEntry();
                    in = zip;
                }
                Files.copy(in, new File(binaryFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return true;
            }
            if (headframeFile != null && r.props.get(HEADFRAME) instanceof byte[]) {
                Files.write(new File(headframeFile).toPath(), (byte[]) r.props.get(HEADFRAME));
                return true;
            }
            return false;
        } catch (IOException e) {
            throw new CommandFailedException(e);
        }
    }
}
