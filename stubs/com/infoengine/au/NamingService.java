/*
 * Stand-in for the host framework's naming service, written for this project from its callers:
 * it loads the VM's properties file (a path or a file: URL) and records where services listen.
 */
package com.infoengine.au;

import com.infoengine.object.ObjectDestination;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

public class NamingService {

	private static NamingService instance;
	private static String vmName;
	private static final Hashtable<String, ObjectDestination> services = new Hashtable<String, ObjectDestination>();

	private final Properties properties = new Properties();

	public static NamingService getInstance() {
		return instance;
	}

	public static void setVMName(String name) {
		vmName = name;
	}

	/**
	 * Throws FileNotFoundException when the file is missing.
	 */
	public static NamingService newInstance(String name, String resource, String[] args) throws IOException {
		NamingService ns = new NamingService();
		try (InputStream in = resource.startsWith("file:") ? new URL(resource).openStream() : new FileInputStream(resource)) {
			ns.properties.load(in);
		}
		instance = ns;
		return ns;
	}

	/**
	 * Makes each loaded property a system property, under its com.infoengine name; a system
	 * property already set is kept.
	 */
	public static void setGlobalProperties() {
		IEProperties ie = getIEProperties();
		for (String key : instance.properties.stringPropertyNames()) {
			String name = ie.globalName(key);
			if (System.getProperty(name) == null)
				System.setProperty(name, instance.properties.getProperty(key));
		}
	}

	public static IEProperties getIEProperties() {
		return new IEProperties(instance.properties, vmName);
	}

	public static void addService(String name, ObjectDestination destination) {
		services.put(name, destination);
	}

	public static ObjectDestination getService(String name) {
		return services.get(name);
	}

	public Properties getProperties() {
		return properties;
	}
}
