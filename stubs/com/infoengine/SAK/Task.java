/*
 * Stand-in for the host framework's task runner, written for this project. No task XML is run
 * here: when one of the task's processors has an address (NamingService.addService), the task
 * travels to that listener as a task request and the groups that come back become its VDB;
 * otherwise the task URI, parameters, FORM group, groups and input blobs are written to
 * LogWriter.log and the VDB holds the groups the task was given.
 */
package com.infoengine.SAK;

import com.infoengine.au.NamingService;
import com.infoengine.au.SocketAccess;
import com.infoengine.log.LogWriter;
import com.infoengine.object.ContentHeader;
import com.infoengine.object.IeCollection;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeMultipartOutputStream;
import com.infoengine.object.IeRequest;
import com.infoengine.object.ObjectDestination;
import com.infoengine.object.factory.Group;
import com.infoengine.util.IEException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class Task {

	private String taskURI;
	private final Vector<String> processors = new Vector<String>();
	private final Vector<Object[]> params = new Vector<Object[]>();
	private final IeCollection groups = new IeCollection();
	private Group formGroup;
	private IeService service;
	private IeMultipartInputStream inputStream;
	private IeCollection vdb;

	public Task() {
	}

	public Task(String taskURI) {
		this.taskURI = taskURI;
	}

	public void addProcessor(String processor) {
		processors.add(processor);
	}

	public void setTaskURI(String taskURI) {
		this.taskURI = taskURI;
	}

	public String getTaskURI() {
		return taskURI;
	}

	public Object getTasklet() {
		return taskURI;
	}

	public void setService(IeService service) {
		this.service = service;
	}

	public void setFormGroup(Group group) {
		formGroup = group;
	}

	/**
	 * The SERVER and COOKIE groups are not read here, so they are not kept.
	 */
	public void setServerGroup(Group group) {
	}

	public void setCookieGroup(Group group) {
	}

	public void addGroup(Group group) {
		groups.addGroup(group);
	}

	public void addParam(String name, Object value) {
		params.add(new Object[] { name, value });
	}

	/**
	 * Reads the stream into one blob of the task's input.
	 */
	public void setInputStream(InputStream in, String fieldName, String fileName, String contentType) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		inputStream = new IeMultipartInputStream();
		inputStream.addBlob(new ContentHeader(fieldName, fileName, contentType, bytes.size()), bytes.toByteArray());
	}

	public void setInputStream(IeMultipartInputStream in) {
		inputStream = in;
	}

	/**
	 * No task run here writes output, so the stream is not kept.
	 */
	public void setOutputStream(IeMultipartOutputStream out) {
	}

	public void invoke() throws IEException, IOException {
		IeCollection given = new IeCollection();
		if (service != null)
			copyGroups(service.getCollection(), given);
		copyGroups(groups, given);

		ObjectDestination destination = null;
		for (String p : processors)
			if (destination == null && p != null)
				destination = NamingService.getService(p);

		if (destination != null) {
			IeRequest request = new IeRequest();
			request.setName(taskURI);
			request.setVdb(given);
			Group form = formGroup != null ? formGroup : new Group("FORM");
			for (Object[] p : params)
				form.addAttributeValue(0, (String) p[0], p[1]);
			request.setContextGroup("FORM", form);
			request.setMetaValue("INPUT_STREAM", inputStream);
			IeRequest response = SocketAccess.send(destination.getHost(), destination.getPort(), request);
			vdb = response.getVdb();
		} else {
			StringBuilder sb = new StringBuilder("Task " + taskURI + " run by the host stand-in\n");
			for (Object[] p : params)
				sb.append("  param ").append(p[0]).append(" = ").append(p[1]).append('\n');
			if (formGroup != null)
				sb.append(formGroup);
			sb.append(given);
			if (inputStream != null)
				sb.append("  input stream: ").append(inputStream).append('\n');
			LogWriter.log.println(sb.toString());
			vdb = given;
		}
		if (service != null)
			service.updateCollection(vdb);
	}

	private static void copyGroups(IeCollection from, IeCollection to) {
		for (Enumeration e = from.getGroups(); e.hasMoreElements();)
			to.addGroup((Group) e.nextElement());
	}

	public IeCollection getVDB() {
		return vdb;
	}
}
