/*
 * Stand-in for the host framework's request wrapper, written for this project from its callers.
 */
package com.infoengine.object.factory;

import com.infoengine.object.IeRequest;

public class Request {

	private final IeRequest request;

	public Request(IeRequest request) {
		this.request = request;
	}

	public IeRequest getRequest() {
		return request;
	}

	public Task getTask() {
		return new Task(request);
	}

	/**
	 * The stand-in's requests carry no credentials.
	 */
	public String getUserName() {
		return null;
	}

	public String getPassword() {
		return null;
	}
}
