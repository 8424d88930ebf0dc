/*
 * Declares the logging contract implemented in this package, plus bit masks that callers combine
 * into message types and level masks. In WG_Logger a message passes only when its type shares a
 * bit with the current level, so levels act as masks rather than thresholds.
 */
package com.dratetro.dms.workgroup.services;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public interface LoggerInterface {
	// ///////////////
	// Log type and level masks
	public final static int Log_NONE = 0x00000000;
	/**
	 * Covers the four standard types, Type_Log through Type_Error.
	 */
	public final static int Log_Normal = 0x0000000F;
	public final static int Type_Log = 0x00000001;
	public final static int Type_Warning = 0x00000002;
	public final static int Type_Debug = 0x00000004;
	public final static int Type_Error = 0x00000008;
	/**
	 * Bits 4 to 15 are left for caller-defined types, which DescribeType can label.
	 */
	public final static int User_DefinedLogs = 0x0000FFF0;
	public final static int DMS_ReservedLogs = 0x00FF0000;
	public final static int DMS_Type_Log = 0x00010000;
	public final static int DMS_Type_Warning = 0x00020000;
	public final static int DMS_Type_Error = 0x00040000;
	public final static int DMS_Type_Debug = 0x00080000;
	public final static int DMS_Type_Store = 0x00100000;
	/**
	 * All 24 type bits; as a level it admits every type, and as a type it passes any nonzero
	 * level.
	 */
	public final static int Log_ALL = 0x00FFFFFF;
	// ///////////////

	public void LogMsg(String msg);

	public void Log(String msg);

	public void Log(String msg, int msgType);

	public void Log(String msg, int msgType, String obj);

	public void Log(String msg, int msgType, String obj, String routine);

	public void LogException(Throwable e);

	public void DescribeType(int type, String descrip);

	public void SetAutoFormat(boolean on, int objLen, int routineLen, int typeLen, int msgLen, boolean nextLine);

	public void SetAutoFormat(boolean on);

	public void SetFileLogging(String fileName);

	public int getUserLogLevel();

	public int getFileLogLevel();

	public void SetLogLevel(int userLevel);

	public void SetLogLevel(int userLevel, int fileLevel);

	public void SetTextArea(JTextArea ta, JScrollPane tp);

	public void SetTextField(JTextField tf);

	public void SetMaxLogLines(int inTextArea, int inFile);
}
