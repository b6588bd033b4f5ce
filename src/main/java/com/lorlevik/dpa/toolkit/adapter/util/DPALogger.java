package com.lorlevik.dpa.toolkit.adapter.util;

import org.apache.log4j.Logger;

/**
 * The logger of the toolkit's classes. It hands every call on to the log4j logger named after
 * the class, so the adapter home's log4j.properties decides what is written where. log4j is
 * first reached on the first call, not when the logger is made: DPAClassLoader makes one while
 * the JVM is still creating the system class loader.
 */
public class DPALogger {

	private final Class<?> clazz;
	private Logger logger;

	private DPALogger(Class<?> clazz) {
		this.clazz = clazz;
	}

	public static DPALogger getLogger(Class<?> clazz) {
		return new DPALogger(clazz);
	}

	private synchronized Logger logger() {
		if (logger == null)
			logger = Logger.getLogger(clazz);
		return logger;
	}

	public boolean isDebugEnabled() {
		return logger().isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger().isInfoEnabled();
	}

	public void trace(Object message) {
		logger().trace(message);
	}

	public void debug(Object message) {
		logger().debug(message);
	}

	public void info(Object message) {
		logger().info(message);
	}

	public void warn(Object message) {
		logger().warn(message);
	}

	/**
	 * An exception passed as the message is logged with its stack trace.
	 */
	public void error(Object message) {
		if (message instanceof Throwable) {
			logger().error(((Throwable) message).getLocalizedMessage(), (Throwable) message);
		} else {
			logger().error(message);
		}
	}

	public void error(Object message, Throwable t) {
		logger().error(message, t);
	}
}
