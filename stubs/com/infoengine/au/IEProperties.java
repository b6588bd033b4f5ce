/*
 * Stand-in for the host framework's property view, written for this project from its callers.
 * The properties of a service VM are written "<vm>.<name>" in ie.properties and read as
 * "com.infoengine.<name>".
 */
package com.infoengine.au;

import java.util.Properties;

public class IEProperties {

	private static final String PREFIX = "com.infoengine.";

	private final Properties properties;
	private final String vmName;

	IEProperties(Properties properties, String vmName) {
		this.properties = properties;
		this.vmName = vmName;
	}

	public String getProperty(String name) {
		if (name.startsWith(PREFIX)) {
			String value = properties.getProperty(vmName + "." + name.substring(PREFIX.length()));
			if (value != null)
				return value;
		}
		return properties.getProperty(name);
	}

	/**
	 * The name a loaded key is known by: "<vm>.x" gives "com.infoengine.x".
	 */
	String globalName(String key) {
		return key.startsWith(vmName + ".") ? PREFIX + key.substring(vmName.length() + 1) : key;
	}
}
