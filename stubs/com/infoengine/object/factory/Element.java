/*
 * Stand-in for the host framework's element, written for this project from its callers: a row of
 * a group, with attributes and meta values.
 */
package com.infoengine.object.factory;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Element implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private final Vector<Att> atts = new Vector<Att>();
	private final Hashtable<String, String> metaValues = new Hashtable<String, String>();

	public Element() {
	}

	public Element(String name) {
		this.name = name;
	}

	public void addAtt(Att att) {
		atts.add(att);
	}

	/**
	 * The first attribute of the name, ignoring case, or null.
	 */
	public Att getAtt(String name) {
		for (Att a : atts)
			if (a.getName().equalsIgnoreCase(name))
				return a;
		return null;
	}

	public Enumeration getAtts() {
		return atts.elements();
	}

	public void addMeta(String name, String value) {
		metaValues.put(name, value);
	}

	public String getMetaValue(String name) {
		return metaValues.get(name);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("  Element " + (name == null ? "" : name) + (metaValues.isEmpty() ? "" : " " + metaValues) + "\n");
		for (Att a : atts)
			sb.append("    ").append(a).append('\n');
		return sb.toString();
	}
}
