/*
 * Stand-in for the host framework's webject base class, written for this project from its
 * callers. The base webject does nothing and hands the task back.
 */
package com.infoengine.webject;

import com.infoengine.object.factory.Task;
import com.infoengine.util.IEException;

public class Webject {

	public Task invoke(Task task) throws IEException {
		return task;
	}
}
