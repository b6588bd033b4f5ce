/*
 * Stand-in for the host framework's request, written for this project from its callers. It holds
 * the task the request carries (name, webject, VDB, input and output groups, context groups such
 * as FORM) and travels between the host and the adapter by Java serialization; the output stream
 * does not travel.
 */
package com.infoengine.object;

import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Webject;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class IeRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String desc;
	private String type;
	private int status;
	private final Vector<String> messages = new Vector<String>();
	private Webject webject;
	private IeCollection vdb = new IeCollection();
	private final IeCollection inputs = new IeCollection();
	private final IeCollection outputs = new IeCollection();
	private final Hashtable<String, Group> contextGroups = new Hashtable<String, Group>();
	private final Hashtable<String, Object> metaValues = new Hashtable<String, Object>();
	private IeMultipartInputStream inputStream;
	private transient IeMultipartOutputStream outputStream;

	public Object deepClone() {
		return IeCollection.copy(this);
	}

	/**
	 * INPUT_STREAM and OUTPUT_STREAM name the request's streams.
	 */
	public Object getMetaValue(String key) {
		if ("INPUT_STREAM".equals(key))
			return inputStream;
		if ("OUTPUT_STREAM".equals(key))
			return outputStream;
		return metaValues.get(key);
	}

	public void setMetaValue(String key, Object value) {
		if ("INPUT_STREAM".equals(key))
			inputStream = (IeMultipartInputStream) value;
		else if ("OUTPUT_STREAM".equals(key))
			outputStream = (IeMultipartOutputStream) value;
		else if (value == null)
			metaValues.remove(key);
		else
			metaValues.put(key, value);
	}

	/**
	 * Adds the collection's groups to the VDB.
	 */
	public void addCollection(IeCollection collection) {
		for (java.util.Enumeration e = collection.getGroups(); e.hasMoreElements();)
			vdb.addGroup((Group) e.nextElement());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Vector<String> getMessages() {
		return messages;
	}

	public Webject getWebject() {
		return webject;
	}

	public void setWebject(Webject webject) {
		this.webject = webject;
	}

	public IeCollection getVdb() {
		return vdb;
	}

	public void setVdb(IeCollection vdb) {
		this.vdb = vdb;
	}

	public IeCollection getInputs() {
		return inputs;
	}

	public IeCollection getOutputs() {
		return outputs;
	}

	public Group getContextGroup(String name) {
		return contextGroups.get(name);
	}

	public void setContextGroup(String name, Group group) {
		if (group == null)
			contextGroups.remove(name);
		else
			contextGroups.put(name, group);
	}

	public String toString() {
		return "request " + name + (webject != null ? " webject " + webject : "") + "\n" + vdb;
	}
}
