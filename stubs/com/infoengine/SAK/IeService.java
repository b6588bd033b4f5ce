/*
 * Stand-in for the host framework's service a task runs in, written for this project from its
 * callers: it holds the collection the task starts with and, after the run, its result.
 */
package com.infoengine.SAK;

import com.infoengine.object.IeCollection;

public class IeService {

	private IeCollection collection = new IeCollection();

	public void setEnableExceptions(boolean enable) {
	}

	public void updateCollection(IeCollection collection) {
		if (collection != null)
			this.collection = collection;
	}

	public IeCollection getCollection() {
		return collection;
	}

	public void setCredentials(String userName, String password) {
	}
}
