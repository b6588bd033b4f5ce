/*
 * Stand-in for the host framework's task processor, written for this project: it runs a
 * request's task through the host stand-in (SAK.Task) and answers with the task's VDB.
 */
package com.infoengine.procunit.task;

import com.infoengine.SAK.Task;
import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Request;
import com.infoengine.procunit.IeMultithreadedProcessor;
import com.infoengine.util.IEException;

import java.io.IOException;
import java.util.Enumeration;

public class TaskProcessorImpl implements IeMultithreadedProcessor {

	public void initialize(String serviceName, LogWriter logWriter) {
	}

	public IeRequest processRequest(Request request) throws IEException {
		com.infoengine.object.factory.Task factoryTask = request.getTask();
		Task task = new Task(factoryTask.getName());
		for (Enumeration e = factoryTask.getVdb().getGroups(); e.hasMoreElements();)
			task.addGroup((Group) e.nextElement());
		task.setFormGroup(factoryTask.getContextGroup("FORM"));
		if (factoryTask.getInputStream() != null)
			task.setInputStream(factoryTask.getInputStream());
		try {
			task.invoke();
		} catch (IOException e) {
			throw new IEException(e);
		}
		IeRequest response = new IeRequest();
		response.setVdb(task.getVDB());
		return response;
	}
}
