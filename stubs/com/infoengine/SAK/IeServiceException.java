/*
 * Stand-in for the host framework's service exception, written for this project from its callers.
 */
package com.infoengine.SAK;

import com.infoengine.util.IEException;

public class IeServiceException extends IEException {

	private static final long serialVersionUID = 1L;

	public IeServiceException(Throwable cause) {
		super(cause);
	}
}
