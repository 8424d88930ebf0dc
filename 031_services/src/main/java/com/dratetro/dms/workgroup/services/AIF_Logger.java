package com.dratetro.dms.workgroup.services;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Adapter onto java.util.logging. Every Log overload writes at the fixed level INFO and ignores
 * msgType. The formatting, level and output setters do nothing here.
 */
public class AIF_Logger implements LoggerInterface {
	private Logger logger = Logger.getLogger(AIF_Logger.class.getName());
	private Level logLevel = Level.INFO;
	static private AIF_Logger _Logger = null;

	public AIF_Logger() {
	}

	@Override
	public void DescribeType(int type, String descrip) {
		// not supported in this implementation

	}

	@Override
	public void Log(String msg) {
		this.logger.log(this.logLevel, msg);
	}

	@Override
	public void Log(String msg, int msgType) {
		this.logger.log(this.logLevel, msg);
	}

	@Override
	public void Log(String msg, int msgType, String obj) {
		// obj is passed as a message parameter, so it appears only where msg contains {0}.
		this.logger.log(this.logLevel, msg, obj);
	}

	@Override
	public void Log(String msg, int msgType, String obj, String routine) {
		// obj and routine are recorded as the source class and source method, not as message text.
		this.logger.logp(this.logLevel, obj, routine, msg);
	}

	@Override
	public void LogException(Throwable e) {
		// Exceptions always go out at SEVERE, with the stack trace attached.
		this.logger.log(Level.SEVERE, "Exception occurred: " + e, e);
	}

	@Override
	public void LogMsg(String msg) {
		this.logger.log(this.logLevel, msg);
	}

	@Override
	public void SetAutoFormat(boolean on, int objLen, int routineLen, int typeLen, int msgLen, boolean nextLine) {
		// not supported in this implementation

	}

	@Override
	public void SetAutoFormat(boolean on) {
		// not supported in this implementation

	}

	@Override
	public void SetFileLogging(String fileName) {
		// not supported in this implementation

	}

	@Override
	public void SetLogLevel(int userLevel) {
		// not supported in this implementation

	}

	@Override
	public void SetLogLevel(int userLevel, int fileLevel) {
		// not supported in this implementation

	}

	@Override
	public void SetTextArea(JTextArea ta, JScrollPane tp) {
		// not supported in this implementation

	}

	@Override
	public void SetTextField(JTextField tf) {
		// not supported in this implementation

	}

	@Override
	public void SetMaxLogLines(int inTextArea, int inFile) {
		// not supported in this implementation

	}

	@Override
	public int getUserLogLevel() {
		// No user or file level is kept, so both getters report 0.
		return 0;
	}

	@Override
	public int getFileLogLevel() {
		return 0;
	}

}
