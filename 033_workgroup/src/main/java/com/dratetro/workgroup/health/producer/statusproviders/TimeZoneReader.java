package com.dratetro.workgroup.health.producer.statusproviders;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import java.time.zone.ZoneRulesProvider;

final class TimeZoneReader {
    /** Magic number at the head of ZoneInfoMappings. */
    private static final byte[] JAVAZM_LABEL = { 'j', 'a', 'v', 'a', 'z', 'm' };

    /**
     * Reads the tz data version from java.home/lib/zi/ZoneInfoMappings, or from the JDK's tz rules
     * provider where that file no longer exists (Java 8 and later). A wrong header, newer format or
     * absent version record throws IOException.
     */
    public String getVersion() throws IOException {
        File zoneInfoDir = new File(new File(System.getProperty("java.home"), "lib"), "zi");
        File file = new File(zoneInfoDir, "ZoneInfoMappings");
        if (!file.exists()) {
            return ZoneRulesProvider.getVersions("UTC").lastKey();
        }
        FileInputStream fis = new FileInputStream(file);
        try {
            DataInputStream dis = new DataInputStream(fis);
            try {
                byte[] label = new byte[JAVAZM_LABEL.length];
                dis.readFully(label);
                for (int i = 0; i < label.length; i++) {
                    if (label[i] != JAVAZM_LABEL[i]) {
                        throw new IOException("ZoneInfo: wrong magic number");
                    }
                }
    
                // Format versions above 1 are rejected; 1 and lower are accepted.
                byte version = dis.readByte();
                final byte JAVAZM_VERSION = 1;   // The JAVAZM version supported
                if (JAVAZM_VERSION < version) {
                    throw new IOException("ZoneInfo: incompatible version: " + version + " vs. " + JAVAZM_VERSION);
                }
                
                // Records are a tag byte, a two-byte big-endian length and a payload. Reaching end
                // of file without the version record ends in EOFException from readByte.
                for (;;) {
                    byte tag = dis.readByte();
                    // For example, length bytes 0x01 0x02 give 256 + 2 = 258.
                    int len = ((dis.readByte() & 0xFF) << 8) + (dis.readByte() & 0xFF);
                    // tag of the tz data version record
                    if (tag == 68) {
                        byte[] utf8 = new byte[len];
                        dis.readFully(utf8);
                        // A trailing NUL byte is dropped from the returned string.
                        if (utf8[len - 1] == 0) {
                            len--;
                        }
                        return new String(utf8, 0, len, "UTF-8");
                    }
                    if (dis.skipBytes(len) != len) {
                        throw new IOException("Failed to skip " + len + " bytes");
                    }
                }
            } finally {
                // Errors on close are ignored so they cannot replace the result or the original
                // exception.
                try { dis.close(); } catch (IOException e) { }
            }
        } finally {
            try { fis.close(); } catch (IOException e) { }
        }
    }
}
