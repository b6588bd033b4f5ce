/*
 * Stand-in for the host framework's attribute, written for this project from its callers: a name
 * with any number of values.
 */
package com.infoengine.object.factory;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Att implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Vector<Object> values = new Vector<Object>();

	public Att(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The first value, or null when there is none.
	 */
	public Object getValue() {
		return values.isEmpty() ? null : values.firstElement();
	}

	public Enumeration getValues() {
		return values.elements();
	}

	public void addValue(Object value) {
		values.add(value);
	}

	public String toString() {
		return name + "=" + values;
	}
}
