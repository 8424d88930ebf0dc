package com.dratetro.dms.workgroup.services;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WG_LoggerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sharedLoggerWritesToItsTextSinks() {
		LoggerInterface log = WG_Logger.GetLogger();
		assertSame(log, WG_Logger.GetLogger());
		JTextArea ta = new JTextArea();
		JTextField tf = new JTextField();
		log.SetTextArea(ta, null);
		log.SetTextField(tf);
		log.SetLogLevel(LoggerInterface.Log_ALL);
		log.Log("disk full", LoggerInterface.Type_Error, "Store", "write");
		assertTrue(ta.getText(), ta.getText().contains("disk full"));
		assertTrue(tf.getText().contains("disk full"));
	}

	@Test
	public void levelMaskFiltersAndFullAreaStartsOver() {
		WG_Logger log = new WG_Logger(null, null);
		JTextArea ta = new JTextArea();
		log.SetTextArea(ta, null);
		log.SetLogLevel(LoggerInterface.Type_Warning);
		log.Log("not shown", LoggerInterface.DMS_Type_Debug);
		assertFalse(ta.getText().contains("not shown"));
		log.SetMaxLogLines(2, -1);
		log.Log("one", LoggerInterface.Type_Warning);
		log.Log("two", LoggerInterface.Type_Warning);
		log.Log("three", LoggerInterface.Type_Warning);
		assertFalse(ta.getText().contains("one"));
		assertTrue(ta.getText().contains("three"));
	}

	@Test
	public void debugHasItsOwnBitAndLabel() {
		WG_Logger log = new WG_Logger(null, null);
		JTextArea ta = new JTextArea();
		log.SetTextArea(ta, null);
		log.SetLogLevel(LoggerInterface.Type_Log | LoggerInterface.Type_Warning);
		log.Log("not shown", LoggerInterface.Type_Debug);
		assertFalse(ta.getText().contains("not shown"));
		log.SetLogLevel(LoggerInterface.Log_Normal);
		log.Log("tracing", LoggerInterface.Type_Debug);
		log.Log("disk full", LoggerInterface.Type_Error);
		assertTrue(ta.getText(), ta.getText().contains("Debug       tracing"));
		assertTrue(ta.getText(), ta.getText().contains("Error       disk full"));
	}

	@Test
	public void exceptionIsLoggedWithoutAFile() {
		new WG_Logger(null, null).LogException(new Exception("shown on the console"));
	}

	@Test
	public void fileLevelWritesMatchingLinesToTheFile() throws Exception {
		File f = new File(tmp.getRoot(), "wg.log");
		WG_Logger log = new WG_Logger(null, null);
		log.SetFileLogging(f.getPath());
		log.SetLogLevel(LoggerInterface.Type_Log, LoggerInterface.Type_Error);
		log.Log("user only", LoggerInterface.Type_Log);
		log.Log("disk full", LoggerInterface.Type_Error, "Store", "write");
		String text = new String(Files.readAllBytes(f.toPath()));
		assertTrue(text, text.contains("disk full"));
		assertFalse(text, text.contains("user only"));
	}
}
