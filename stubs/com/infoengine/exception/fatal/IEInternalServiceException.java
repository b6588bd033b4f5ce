/*
 * Stand-in for the host framework's internal service exception, written for this project from its
 * callers.
 */
package com.infoengine.exception.fatal;

import com.infoengine.util.IEException;

public class IEInternalServiceException extends IEException {

	private static final long serialVersionUID = 1L;

	public IEInternalServiceException(Throwable cause) {
		super(cause);
	}
}
