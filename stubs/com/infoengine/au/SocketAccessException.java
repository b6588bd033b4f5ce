/*
 * Stand-in for the host framework's socket listener exception, written for this project from its
 * callers.
 */
package com.infoengine.au;

public class SocketAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketAccessException(Throwable cause) {
		super(cause);
	}
}
