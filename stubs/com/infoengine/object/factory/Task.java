/*
 * Stand-in for the host framework's task of a request, written for this project from its
 * callers. It is a view of an IeRequest: every task made from the same request sees the same
 * webject, VDB and groups, and the request is what goes back to the caller.
 */
package com.infoengine.object.factory;

import com.infoengine.object.IeCollection;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeMultipartOutputStream;
import com.infoengine.object.IeRequest;

import java.util.Enumeration;

public class Task {

	private final IeRequest request;

	public Task() {
		this(new IeRequest());
	}

	public Task(IeRequest request) {
		this.request = request;
	}

	public IeRequest getRequest() {
		return request;
	}

	public Webject getWebject() {
		return request.getWebject();
	}

	public void setWebject(Webject webject) {
		request.setWebject(webject);
	}

	public String getName() {
		return request.getName();
	}

	public void setName(String name) {
		request.setName(name);
	}

	public String getDesc() {
		return request.getDesc();
	}

	public void setDesc(String desc) {
		request.setDesc(desc);
	}

	public String getType() {
		return request.getType();
	}

	public void setType(String type) {
		request.setType(type);
	}

	public int getStatus() {
		return request.getStatus();
	}

	public Enumeration getMessages() {
		return request.getMessages().elements();
	}

	public void addError(String message, int status) {
		request.getMessages().add(message);
		request.setStatus(status);
	}

	public IeMultipartInputStream getInputStream() {
		return (IeMultipartInputStream) request.getMetaValue("INPUT_STREAM");
	}

	public IeMultipartOutputStream getOutputStream() {
		return (IeMultipartOutputStream) request.getMetaValue("OUTPUT_STREAM");
	}

	public void setOutputStream(IeMultipartOutputStream stream) {
		request.setMetaValue("OUTPUT_STREAM", stream);
	}

	public Group getContextGroup(String name) {
		return request.getContextGroup(name);
	}

	public void addInput(Group group) {
		request.getInputs().addGroup(group);
	}

	public void removeInput(Group group) {
		request.getInputs().removeGroup(group);
	}

	public Group getInput(String name) {
		return (Group) request.getInputs().getGroup(name);
	}

	public Enumeration getInputGroups() {
		return request.getInputs().getGroups();
	}

	/**
	 * The VDB group named by the webject's GROUP_IN parameter, or null.
	 */
	public Group getGroupIn() {
		Webject w = getWebject();
		return w == null ? null : getVdb(w.getGroupInName());
	}

	public Group getGroupIn(String name) {
		return getVdb(name);
	}

	public IeCollection getVdb() {
		return request.getVdb();
	}

	public void setVdb(IeCollection vdb) {
		request.setVdb(vdb);
	}

	public Group getVdb(String name) {
		return (Group) request.getVdb().getGroup(name);
	}

	public void addVdb(Group group) {
		request.getVdb().addGroup(group);
	}

	public void addVdb(String name) {
		addVdb(new Group(name));
	}

	public void removeVdb(Group group) {
		request.getVdb().removeGroup(group);
	}

	public Group getVdbIn() {
		return getGroupIn();
	}

	public Group getVdbIn(String name) {
		return getVdb(name);
	}

	public void addOutput(Group group) {
		request.getOutputs().addGroup(group);
	}

	public Group getOutput(String name) {
		return (Group) request.getOutputs().getGroup(name);
	}

	public Enumeration getOutputGroups() {
		return request.getOutputs().getGroups();
	}

	/**
	 * The output group named by the webject's GROUP_OUT parameter, else the last output group.
	 */
	public Group getGroupOut() {
		Webject w = getWebject();
		Group g = w == null ? null : getOutput(w.getGroupOutName());
		return g != null ? g : (Group) request.getOutputs().lastGroup();
	}

	public Group getGroupOut(String name) {
		return getOutput(name);
	}
}
