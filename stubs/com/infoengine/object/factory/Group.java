/*
 * Stand-in for the host framework's group, written for this project from its callers: a named
 * list of elements with a type (1 data, 2 status), a status and messages.
 */
package com.infoengine.object.factory;

import com.infoengine.object.IeGroup;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Group implements IeGroup, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int type;
	private int status;
	private Vector<String> messages = new Vector<String>();
	private Vector<Element> elements = new Vector<Element>();

	public Group() {
	}

	public Group(String name) {
		this.name = name;
	}

	/**
	 * A view of the same group: it shares the elements and messages.
	 */
	public Group(IeGroup group) {
		Group g = (Group) group;
		name = g.name;
		type = g.type;
		status = g.status;
		messages = g.messages;
		elements = g.elements;
	}

	public static Group newStatusGroup(String name, String message, int status) {
		Group g = new Group(name);
		g.setType(2);
		g.setStatus(status);
		g.addMessage(message);
		return g;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The first message, or null.
	 */
	public String getMessage() {
		return messages.isEmpty() ? null : messages.firstElement();
	}

	public void setMessage(String message) {
		messages.clear();
		messages.add(message);
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public void addElement(Element element) {
		elements.add(element);
	}

	public void removeElement(Element element) {
		elements.remove(element);
	}

	public Enumeration getElements() {
		return new Vector<Element>(elements).elements();
	}

	public int getElementCount() {
		return elements.size();
	}

	public Element getElementWithMetaValue(String name, String value) {
		for (Element e : elements)
			if (value != null && value.equals(e.getMetaValue(name)))
				return e;
		return null;
	}

	/**
	 * Adds the value to the attribute of the element at the index, creating the element and the
	 * attribute when missing.
	 */
	public void addAttributeValue(int index, String attName, Object value) {
		while (elements.size() <= index)
			elements.add(new Element());
		Element e = elements.get(index);
		Att a = e.getAtt(attName);
		if (a == null) {
			a = new Att(attName);
			e.addAtt(a);
		}
		a.addValue(value);
	}

	public Object getAttributeValue(int index, String attName) {
		if (index >= elements.size())
			return null;
		Att a = elements.get(index).getAtt(attName);
		return a == null ? null : a.getValue();
	}

	public void printTree() {
		System.out.print(this);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("Group " + name + " (type " + type + ", status " + status + ")\n");
		for (String m : messages)
			sb.append("  message: ").append(m).append('\n');
		for (Element e : elements)
			sb.append(e);
		return sb.toString();
	}
}
