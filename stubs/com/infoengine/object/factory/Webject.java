/*
 * Stand-in for the host framework's webject description, written for this project from its
 * callers: the name, type and class of the webject a request runs, and its parameters.
 */
package com.infoengine.object.factory;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Vector;

public class Webject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private final String type;
	private String className;
	private String userName;
	private String password;
	private final Vector<Param> params = new Vector<Param>();
	private final Hashtable<String, String> metaValues = new Hashtable<String, String>();
	private final Vector<String> output = new Vector<String>();

	public Webject(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGroupInName() {
		return paramValue("GROUP_IN");
	}

	public Enumeration getGroupInNames() {
		return paramValues("GROUP_IN");
	}

	public String getGroupOutName() {
		return paramValue("GROUP_OUT");
	}

	public Enumeration getGroupOutNames() {
		return paramValues("GROUP_OUT");
	}

	public void clearParams() {
		params.clear();
	}

	public void addParam(Param param) {
		params.add(param);
	}

	/**
	 * Replaces every parameter of the same name.
	 */
	public void setParam(Param param) {
		removeParams(param.getName());
		params.add(param);
	}

	public void removeParam(Param param) {
		params.remove(param);
	}

	public void removeParams(String name) {
		params.removeIf(p -> p.getName().equalsIgnoreCase(name));
	}

	public String paramValue(String name) {
		return paramValue(name, null);
	}

	public String paramValue(String name, String defaultValue) {
		Param p = getParam(name);
		return p == null ? defaultValue : p.getValue();
	}

	public Enumeration paramValues(String name) {
		Vector<String> values = new Vector<String>();
		for (Param p : params)
			if (p.getName().equalsIgnoreCase(name))
				values.add(p.getValue());
		return values.elements();
	}

	public Param getParam(String name) {
		for (Param p : params)
			if (p.getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	public Enumeration getParams(String name) {
		Vector<Param> found = new Vector<Param>();
		for (Param p : params)
			if (p.getName().equalsIgnoreCase(name))
				found.add(p);
		return found.elements();
	}

	public Enumeration getParamNames() {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (Param p : params)
			names.add(p.getName());
		return new Vector<String>(names).elements();
	}

	public String getMetaValue(String name) {
		return metaValues.get(name);
	}

	public void addMetaValue(String name, String value) {
		metaValues.put(name, value);
	}

	public Enumeration getOutput() {
		return output.elements();
	}

	public void addOutput(String value) {
		output.add(value);
	}

	public String toString() {
		return name + " " + params;
	}
}
