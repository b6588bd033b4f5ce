/*
 * Stand-in for the host framework's webject parameter, written for this project from its callers.
 */
package com.infoengine.object.factory;

import java.io.Serializable;

public class Param implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public Param(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
