package com.dratetro.workgroup.framework.systemconfig;

import static org.junit.Assert.*;

import com.dratetro.workgroup.framework.systemconfig.common.PasswordEncryption;
import com.dratetro.workgroup.framework.systemconfig.common.base64.BASE64Decoder;
import com.dratetro.workgroup.framework.systemconfig.common.base64.BASE64Encoder;
import com.dratetro.workgroup.framework.systemconfig.common.base64.Base64;
import com.dratetro.workgroup.framework.systemconfig.common.base64.CEFormatException;

import java.util.Arrays;

import org.junit.Test;

public class Base64Test {

    @Test
    public void roundTripWrapsLinesAt76() throws Exception {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        String encoded = new BASE64Encoder().encodeBuffer(data);
        String[] lines = encoded.split("\n");
        assertEquals(2, lines.length);
        assertEquals(76, lines[0].length());
        assertTrue(Arrays.equals(data, new BASE64Decoder().decodeBuffer(encoded)));
        assertTrue(Arrays.equals(data, new Base64().convertBase64ChunkToChunk(new String(new Base64().convertChunkToBase64Chunk(data)))));
    }

    @Test(expected = CEFormatException.class)
    public void badInputIsAFormatError() throws Exception {
        new BASE64Decoder().decodeBuffer("not*base64");
    }

    @Test
    public void passwordIsAnEncodedShaDigest() throws Exception {
        String digest = PasswordEncryption.encrypt("secret");
        assertEquals(20, new BASE64Decoder().decodeBuffer(digest).length);
        assertEquals(digest, PasswordEncryption.encrypt("secret"));
        assertFalse(digest.equals(PasswordEncryption.encrypt("other")));
    }
}
