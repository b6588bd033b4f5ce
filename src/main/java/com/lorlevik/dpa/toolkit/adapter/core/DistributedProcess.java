package com.lorlevik.dpa.toolkit.adapter.core;

import com.infoengine.object.factory.Task;
import com.infoengine.util.IEException;
import com.infoengine.webject.Webject;

/**
 * Abstract class used to create a task a distributed wrapper process 
 * 
 */
public abstract class DistributedProcess extends Webject {

	/**
	 * process failed with exceptions
	 */
	public static final String FAILED_WITH_EXCEPTIONS = "exceptions";

	/**
	 * process failed with errors
	 */
	public static final String FAILED = "failed";

	/**
	 * Process success
	 */
	public static final String SUCCESS = "success";

	/**
	 * Processes the given task
	 * 
	 * @param task -
	 *            task to process
	 * @return - resulting task
	 * @throws IEException
	 */
	abstract public Task process(Task task) throws IEException;

	/**
	 * Invoking the webject goes straight to process, so subclasses implement only process.
	 */
	@Override
	public Task invoke(Task task) throws IEException {
		return process(task);
	}
}
