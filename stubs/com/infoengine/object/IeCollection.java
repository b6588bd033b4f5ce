/*
 * Stand-in for the host framework's group collection (a VDB), written for this project from its
 * callers: groups in the order added, one per name.
 */
package com.infoengine.object;

import com.infoengine.object.factory.Group;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IeCollection implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Vector<Group> groups = new Vector<Group>();
	private final Hashtable<String, String> metaValues = new Hashtable<String, String>();

	public Object getGroup(String name) {
		for (Group g : groups)
			if (name != null && name.equalsIgnoreCase(g.getName()))
				return g;
		return null;
	}

	public Object lastGroup() {
		return groups.isEmpty() ? null : groups.lastElement();
	}

	public Enumeration getGroups() {
		return new Vector<Group>(groups).elements();
	}

	/**
	 * A group replaces the one of the same name.
	 */
	public void addGroup(Group group) {
		Object old = getGroup(group.getName());
		if (old != null)
			groups.set(groups.indexOf(old), group);
		else
			groups.add(group);
	}

	public void removeGroup(Group group) {
		groups.remove(group);
	}

	public void clearGroups() {
		groups.clear();
	}

	public void addMetaValue(String name, String value) {
		metaValues.put(name, value);
	}

	public Object deepClone() {
		return copy(this);
	}

	/**
	 * A copy made by serializing the object and reading it back.
	 */
	public static Object copy(Serializable o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream(bytes).writeObject(o);
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Group g : groups)
			sb.append(g);
		return sb.toString();
	}
}
