/*
 * Holds one pending exception per thread and rethrows it on request. Code stores a failure with
 * setException, and a later handleDPAException on that same thread throws a DPAException as is,
 * wraps any other exception in a new DPAException, or returns quietly when nothing is stored.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;

public class DPAExceptionHandler {

	public static final DPALogger logger = DPALogger
			.getLogger(DPAExceptionHandler.class);
	private static final String LOGTAG = "DPAExceptionHandler - ";
	private static DPAExceptionHandler instance = null;
	/**
	 * Static and shared by all callers, but each thread reads only the value it set itself.
	 */
	private static ThreadLocalException ex = new ThreadLocalException();

	private static class ThreadLocalException extends ThreadLocal<Exception> {
		public Exception initialValue() {
			// If the thread has not yet called set(),
			// then simply return null.
			return null;
		}
	}

	private DPAExceptionHandler() {
	}

	public static DPAExceptionHandler getInstance() {

		if (null == instance) {
			instance = new DPAExceptionHandler();
		}
		return instance;
	}

	public Exception getException() {
		return ex.get();
	}

	public void setException(Exception e) {
		ex.set(e);
	}

	public void handleDPAException() throws DPAException {

		if (logger.isDebugEnabled()) {
			logger.debug(LOGTAG + "handleDPAException : START");
		}
		// The stored exception is not cleared here, so each later call on this thread throws it
		// again until setException(null) is called.
		Exception newEx = ex.get();
		if (null != newEx) {
			if (logger.isDebugEnabled()) {
				logger.debug("Exception - " + newEx);
			}

			if (newEx instanceof DPAException) {
				throw (DPAException) newEx;
			} else {
				throw new DPAException(newEx);
			}

		}
		if (logger.isDebugEnabled()) {
			logger.debug(LOGTAG + "handleDPAException : END");
		}
	}

}
