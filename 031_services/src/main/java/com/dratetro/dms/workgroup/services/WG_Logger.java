/*
 * Formats log messages into optional fixed-width columns and writes them, prefixed with the time
 * of day, to a Swing text field, a text area and a file. Log builds a line from a type label from
 * getTypeString, the object, routine and message joined by AddString2Msg, and an optional wrapped
 * second line, then hands it to Dump. Dump filters by destination and level mask, restarts the
 * text area or file at their line limits, and writes a one-time header. Nothing is output until
 * SetLogLevel sets a nonzero mask, and file output also needs SetFileLogging.
 */
package com.dratetro.dms.workgroup.services;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Calendar;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class WG_Logger implements LoggerInterface {
	// Logging

	protected int _LogLevel_File = 0;
	protected int _LogLevel_User = 0;
	protected int _maxTextLines = -1;
	protected int _maxFileLines = -1;
	protected int _TextLinesCount = 0;
	protected int _FileLinesCount = 0;
	protected String _fileName = null;
	protected PrintStream _file = null;
	protected boolean _autoFormat = false;
	protected boolean _nextLine = false;
	protected String _machineTime = "";
	protected String _postMsg = "";
	protected String _postMsgNumber = "";
	protected String _postMsgType = "";
	protected String _postObject = "";
	protected String _postRoutine = "";
	protected String _object = "";
	protected String _routine = "";
	/**
	 * Column widths under auto-format: the object starts at _msgTypeField, the routine after the
	 * object column, the message after that.
	 */
	protected int _objectField = 15;
	protected int _routineField = 15;
	protected int _msgTypeField = 10;
	protected int _msgField = 35;
	protected static String _startTime = "";
	/**
	 * Blank padding for columns; its length less one caps every width set by SetAutoFormat.
	 */
	protected final static String pad = "                                                                                                                         ";
	protected JTextField _DbgOutTF = null;
	protected JTextArea _DbgOutTA = null;
	protected JScrollPane _DbgOutTP = null;

	static private WG_Logger _Logger = null;
	/**
	 * Cleared before Dump logs the header through LogMsg, so that nested Dump call does not repeat
	 * it.
	 */
	private boolean _needHeader = true;
	/**
	 * Labels indexed by bit position: 0 to 3 the standard types, 16 to 20 the DMS types, the rest
	 * blank until DescribeType fills them.
	 */
	private String[] outTypes = new String[24];

	static public LoggerInterface GetLogger() {
		return LoggerFactory.GetLogger();
	}

	public WG_Logger(JTextField tf, JTextArea ta) {
		this._DbgOutTF = tf;
		this._DbgOutTA = ta;

		this.outTypes[0] = "Log       ";
		this.outTypes[1] = "Warning   ";
		this.outTypes[2] = "Debug     ";
		this.outTypes[3] = "Error     ";
		for (int i = 4; i < 16; i++)
			this.outTypes[i] = "          ";

		this.outTypes[16] = "dmsLog    ";
		this.outTypes[17] = "dmsWarn   ";
		this.outTypes[18] = "Error     ";
		this.outTypes[19] = "dmsDebug  ";
		this.outTypes[20] = "dmsStore  ";
		for (int i = 21; i < 24; i++)
			this.outTypes[i] = "        ";

		Calendar now = Calendar.getInstance();
		_startTime = "" + now.get(Calendar.MONTH) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-"
				+ now.get(Calendar.HOUR) + "-" + now.get(Calendar.MINUTE);
		_startTime = _startTime.replace(':', '-');

	}


	@Override
    public void DescribeType(int type, String descrip) {
		if (descrip != null) {
			// Drops the four standard bits and labels only the lowest remaining set bit; for
			// example type 0x20 gives test 2, stops at i 1 and writes outTypes[5], padded and cut
			// to ten characters.
			int test = type >> 4;
			for (int i = 0; i < 20; i++) {
				if ((test & 0x01) != 0) {
					this.outTypes[i + 4] = descrip + "          ";
					this.outTypes[i + 4] = this.outTypes[i + 4].substring(0, 10);
					break;
				}
				test >>= 1;
			}
		}
	}

	@Override
	public void SetMaxLogLines(int inTextArea, int inFile) {
		this._maxTextLines = inTextArea;
		this._maxFileLines = inFile;
	}

	@Override
    public void LogMsg(String msg) {
		// The Log_ALL type matches any nonzero user level. Output goes to the user destinations
		// only.
		Dump(msg, null, Log_ALL, WG_Logger.Dump_User);
	}

	@Override
    public void Log(String msg) {
		Log(msg, Log_ALL, " ", " ");
	}

	@Override
    public void Log(String msg, int msgType) {
		Log(msg, msgType, " ", " ");
	}

	@Override
    public void Log(String msg, int msgType, String obj) {
		Log(msg, msgType, obj, " ");
	}

	@Override
    public void Log(String msg, int msgType, String obj, String routine) {
		// With both levels 0 no output can pass Dump, so all formatting is skipped.
		if ((this._LogLevel_User != 0) || (this._LogLevel_File != 0)) {
			String nxtLine = null;
			String out = getTypeString(msgType);
			out = AddString2Msg(out, obj, this._msgTypeField);
			out = AddString2Msg(out, routine, this._msgTypeField + this._objectField);
			out = AddString2Msg(out, msg, this._msgTypeField + this._objectField + this._routineField);
			// The line is padded and cut to the sum of all four columns; with defaults 10, 15, 15
			// and 35 that is 75 characters, the message starting at column 40.
			if (this._autoFormat && (out.length() > 0) && (this._msgField > 0)) {
				out = out + this.pad;
				out = out.substring(0, this._msgTypeField + this._objectField + this._routineField + this._msgField);
				if (this._nextLine && (this._msgField < msg.length())) {
					// Scans back from the message width to a space or punctuation mark; if none is
					// found i reaches 0 and the whole message is repeated on the indented second
					// line.
					int i = this._msgField;
					char c = msg.charAt(i);
					for (i = this._msgField; i > 0; i--) {
						c = msg.charAt(i);
						if ((c == ' ') || (c == '.') || (c == ':') || (c == ';') || (c == ',')) {
							break;
						}
					}
					nxtLine = "                 " + msg.substring(i);
					if (nxtLine.length() > out.length()) {
						nxtLine = nxtLine.substring(0, out.length());
					}
				}
			}
			Dump(out, nxtLine, msgType, WG_Logger.Dump_Both);
		}
	}

	@Override
	public void LogException(Throwable e) {
		// Not filtered by any level; stack traces go to the log file when open, else to standard
		// error.
		if (this._file != null) {
			e.printStackTrace(this._file);
		} else {
			e.printStackTrace();
		}
	}

	@Override
    public void SetAutoFormat(boolean autoFormatOn) {
		this._autoFormat = autoFormatOn;
	}

	@Override
    public void SetAutoFormat(boolean on, int objLen, int routineLen, int typeLen, int msgLen, boolean nextLine) {
		this._autoFormat = on;
		this._nextLine = nextLine;
		// Widths are capped at pad length less one. Object and routine columns become 0 when off
		// or nonpositive, while type and message widths keep their old value; the type width never
		// drops below 10, the label length.
		int max = this.pad.length() - 1;
		if (on && (objLen > 0)) {
			this._objectField = objLen <= max ? objLen : max;
		} else {
			this._objectField = 0;
		}
		if (on && (routineLen > 0)) {
			this._routineField = routineLen <= max ? routineLen : max;
		} else {
			this._routineField = 0;
		}
		if (on && (typeLen > 0)) {
			this._msgTypeField = typeLen <= max ? typeLen : max;
		}
		if (this._msgTypeField < 10) {
			this._msgTypeField = 10;
		}
		if (on && (msgLen > 0)) {
			this._msgField = msgLen <= max ? msgLen : max;
		}
	}

	@Override
    public void SetFileLogging(String fileName) {
		this._fileName = fileName;
		if (this._file != null) {
			this._file.close();
		}
		try {
			// Creating the PrintStream creates or truncates the file, so reopening the same name
			// starts it empty, which Dump relies on for its line limit.
			this._file = new PrintStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
    public int getUserLogLevel() {
		return this._LogLevel_User;
	}

	@Override
    public int getFileLogLevel() {
		return this._LogLevel_File;
	}

	@Override
    public void SetLogLevel(int userLevel) {
		SetLogLevel(userLevel, 0);
	}

	@Override
    public void SetLogLevel(int userLevel, int fileLevel) {
		// A level is replaced only by a numerically greater value, so it can only grow, and
		// passing 0 leaves it unchanged, as the one-argument form does for the file level.
		if (userLevel > this._LogLevel_User) {
			this._LogLevel_User = userLevel;
		}
		if (fileLevel > this._LogLevel_File) {
			this._LogLevel_File = fileLevel;
		}
	}

	@Override
    public void SetTextArea(JTextArea ta, JScrollPane tp) {
		this._DbgOutTA = ta;
		this._DbgOutTP = tp;
	}

	@Override
    public void SetTextField(JTextField tf) {
		this._DbgOutTF = tf;
	}

	protected String MakeDateString() {
		Calendar rightNow = Calendar.getInstance();
		int val;
		String date = "@";
		val = rightNow.get(Calendar.HOUR_OF_DAY);
		if (val < 10) {
			date = date + "0" + val;
		} else {
			date = date + val;
		}
		val = rightNow.get(Calendar.MINUTE);
		if (val < 10) {
			date = date + (":0" + val);
		} else {
			date = date + (":" + val);
		}
		val = rightNow.get(Calendar.SECOND);
		if (val < 10) {
			date = date + (":0" + val);
		} else {
			date = date + (":" + val);
		}
		return date;
	}

	protected String AddString2Msg(String msg, String add, int sizeBeforeAdd) {
		// With auto-format, pads then cuts the text so the added part starts at column
		// sizeBeforeAdd; otherwise it just appends.
		if (this._autoFormat && (msg.length() > 0)) {
			msg = msg + this.pad;
			msg = msg.substring(0, sizeBeforeAdd);
		}
		return msg + add;
	}

	private static int Dump_File = 1;
	private static int Dump_User = 2;
	private static int Dump_Both = 3;

	protected void Dump(String msg, String nxtLine, int lvl, int dest) {
		if (msg != null) {
			if (this._needHeader) {
				this._needHeader = false;
				LogMsg("Logging Started " + Calendar.getInstance().getTime().toString() + "  " + this);
			}
			this._machineTime = MakeDateString();
			String out = this._machineTime + " " + msg;
			// Needs the user bit in dest and a bit shared by lvl and the user mask; Type_Debug 0x4
			// against Log_Normal 0xF passes.
			if (((dest & WG_Logger.Dump_User) != 0) && ((lvl & this._LogLevel_User) != 0)) {
				if (this._DbgOutTF != null) {
					this._DbgOutTF.setText(out);
				}
				if (this._DbgOutTA != null) {
					this._TextLinesCount++;
					// Past a positive limit the text area is replaced by the current line and
					// counting restarts; the wrapped second line is never counted.
					if ((this._maxTextLines > 0) && (this._TextLinesCount > this._maxTextLines)) {
						// text area is full: start over with the current line
						this._DbgOutTA.setText(out + "\n");
						this._TextLinesCount = 0;
					} else {
						this._DbgOutTA.append(out + "\n");
					}
					if (nxtLine != null) {
						this._DbgOutTA.append(nxtLine + "\n");
					}
					if (this._DbgOutTP != null) {
						JScrollBar vScroll = this._DbgOutTP.getVerticalScrollBar();
						if (vScroll != null) {
							vScroll.setValue(vScroll.getMaximum());
						}
					}
				}
			}
			if (((dest & WG_Logger.Dump_File) != 0) && ((lvl & this._LogLevel_File) != 0) && (this._file != null)) {
				this._FileLinesCount++;
				// Past a positive limit the file is reopened under the same name, which empties
				// it.
				if ((this._maxFileLines > 0) && (this._FileLinesCount > this._maxFileLines)) {
					// file is full: start over with the current line
					this._file.close();
					SetFileLogging(this._fileName);
					this._FileLinesCount = 0;
				}
				this._file.println(out);
				if (nxtLine != null) {
					this._file.println(nxtLine);
				}
			}
		}
	}

	private String getTypeString(int type) {
		int test = type;
		// Returns the label of the lowest set bit, so Log_ALL shows Log; type 0 gets ten blanks.
		for (int i = 0; i < 24; i++) {
			if ((test & 0x01) != 0) {
				return this.outTypes[i];
			}
			test >>= 1;
		}
		return "          ";
	}
}
