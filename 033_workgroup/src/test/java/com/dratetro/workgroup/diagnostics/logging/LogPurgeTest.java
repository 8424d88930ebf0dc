package com.dratetro.workgroup.diagnostics.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.junit.Before;
import org.junit.Test;

public class LogPurgeTest {

    private File m_dir;

    @Before
    public void createDir() throws Exception {
        m_dir = Files.createTempDirectory("logs").toFile();
    }

    private List<String> files(long ageMs, int... sizes) throws Exception {
        List<String> names = new ArrayList<String>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < sizes.length; i++) {
            String name = AvidLogFile.createFilename(new Date(now - ageMs * (sizes.length - i)), i);
            FileOutputStream out = new FileOutputStream(new File(m_dir, name));
            out.write(new byte[sizes[i]]);
            out.close();
            names.add(name);
        }
        return names;
    }

    private List<String> remaining() {
        return new ArrayList<String>(Arrays.asList(AvidLogFile.list(m_dir)));
    }

    @Test
    public void maxFileCountKeepsTheNewest() throws Exception {
        List<String> names = files(1000, 1, 1, 1, 1);
        List<String> left = new MaxFileCountLogPurgeStrategy(2).purge(m_dir, new ArrayList<String>(names));
        assertEquals(names.subList(2, 4), left);
        assertEquals(2, remaining().size());
    }

    @Test
    public void maxDaysRemovesOlderFiles() throws Exception {
        List<String> names = files(2L * 24 * 3600 * 1000, 1, 1, 1);
        List<String> left = new MaxDaysLogPurgeStrategy(3).purge(m_dir, new ArrayList<String>(names));
        assertEquals(names.subList(2, 3), left);
        assertEquals(left, remaining());
    }

    @Test
    public void maxTotalBytesRemovesOldestUntilUnderLimit() throws Exception {
        List<String> names = files(1000, 40, 30, 50);
        List<String> left = new MaxTotalBytesLogPurgeStrategy(60).purge(m_dir, new ArrayList<String>(names));
        assertEquals(names.subList(2, 3), left);
        assertEquals(0, new MaxTotalBytesLogPurgeStrategy(0).purge(m_dir, new ArrayList<String>()).size());
    }

    @Test
    public void fileHandlerRotatesAndPurges() throws Exception {
        String p = AvidFileHandler.class.getName();
        String cfg = p + ".dir=" + m_dir.getAbsolutePath().replace('\\', '/') + "\n" + p + ".limit=200\n" + p + ".count=2\n";
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(cfg.getBytes("UTF-8")));
        try {
            AvidFileHandler handler = new AvidFileHandler();
            for (int i = 0; i < 3; i++) {
                // one rotation per second, so that each file gets a name of its own
                Thread.sleep(1100);
                handler.publish(new LogRecord(Level.INFO, "message number " + i));
            }
            handler.close();
            List<String> logs = remaining();
            java.util.Collections.sort(logs, AvidLogFile.FILENAME_COMPARATOR);
            assertEquals(logs.toString(), 2, logs.size());
            String last = new String(Files.readAllBytes(new File(m_dir, logs.get(0)).toPath()), "UTF-8");
            assertTrue(last, last.contains("message number 2"));
        } finally {
            LogManager.getLogManager().readConfiguration();
        }
    }

    @Test
    public void exclusiveLockKeepsTheFileContent() throws Exception {
        File log = new File(m_dir, "kept.alf");
        Files.write(log.toPath(), "kept content".getBytes("UTF-8"));
        AvidLogFile.ILock lock = AvidLogFile.getExclusiveLock(log);
        assertNotNull(lock);
        lock.release();
        assertEquals("kept content", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }

    static class StackTrace implements IThrown, IStackTrace {
        public String toStringWithStack() { return "at X.<init>(X.java:1) & more"; }
        public String getDescription() { return null; }
        public IThrown getIThrown() { return null; }
        public int getStackFrameCount() { return 0; }
        public String getClassName(int index) { return null; }
        public String getMethodName(int index) { return null; }
        public int getLineNumber(int index) { return -1; }
    }

    @Test
    public void formatterUsesTheAltKeyAndEscapesAStackTrace() throws Exception {
        AvidLogRecord record = AvidLogRecord.getAvidLogRecord(Level.INFO, "key", "altkey");
        record.setAltResourceBundle(new ListResourceBundle() {
            protected Object[][] getContents() { return new Object[][] { { "altkey", "alt text" } }; }
        });
        AvidXMLFormatter formatter = new AvidXMLFormatter();
        assertEquals("alt text", formatter.formatAltMessage(record));
        assertTrue(formatter.format(record, new StackTrace()).contains("<stacktrace>at X.&lt;init&gt;(X.java:1) &amp; more</stacktrace>"));
    }
}
