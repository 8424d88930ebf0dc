package com.dratetro.dms.workgroup.services;

import static org.junit.Assert.*;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

public class WG_LoggerTest {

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
}
