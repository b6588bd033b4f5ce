/*
 * Stand-in for the host framework's log writer, written for this project from its callers.
 * LogWriter.log is the shared writer; until a service sets its own, it writes to standard output.
 */
package com.infoengine.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

	public static LogWriter log = new LogWriter(System.out, null);

	public boolean verbose = true;
	public boolean verboseInfo = true;
	public boolean verboseDebug = true;
	public boolean verboseError = true;
	public boolean verboseStat = true;
	public boolean verboseAudit = true;

	private final PrintStream out;
	private final String serviceName;

	private LogWriter(PrintStream out, String serviceName) {
		this.out = out;
		this.serviceName = serviceName;
	}

	/**
	 * Appends to the file, creating its folder; if it cannot be opened, the lines go to standard
	 * error.
	 */
	public LogWriter(String fileName, String serviceName) {
		this(open(fileName), serviceName);
	}

	private static PrintStream open(String fileName) {
		try {
			File file = new File(fileName).getAbsoluteFile();
			file.getParentFile().mkdirs();
			return new PrintStream(new FileOutputStream(file, true), true);
		} catch (IOException e) {
			System.err.println("Cannot open log " + fileName + ": " + e);
			return System.err;
		}
	}

	public static void setLog(LogWriter logWriter) {
		log = logWriter;
	}

	public String getServiceName() {
		return serviceName;
	}

	public synchronized void println(Object o) {
		out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + o);
		if (o instanceof Throwable)
			((Throwable) o).printStackTrace(out);
	}

	public void println(String level, Object o) {
		println(level + ": " + o);
		if (o instanceof Throwable)
			((Throwable) o).printStackTrace(out);
	}

	public synchronized void print(Object o) {
		out.print(o);
		out.flush();
	}
}
