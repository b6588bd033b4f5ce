/*
 * Stand-in for the host framework's checked exception, written for this project from its callers.
 */
package com.infoengine.util;

public class IEException extends Exception {

	private static final long serialVersionUID = 1L;

	public IEException() {
		super();
	}

	public IEException(String message) {
		super(message);
	}

	public IEException(Throwable cause) {
		super(cause);
	}
}
