/*
 * Lazily loads and caches two webject definition maps through UnMarshall: core definitions from a
 * classpath resource and plugin definitions from a file under adapter home. Lookups by name check
 * plugin entries before core ones. Each loader moves its "VERSION" entry into a shared versionMap,
 * core under "VERSION" and plugin under "PLUGIN-VERSION", so the cached maps hold only webjects.
 * All state is static; once a map is loaded it is reused, although the file name fields are
 * rebuilt on each call.
 */
package com.lorlevik.dpa.toolkit.adapter.schemaObjects;

import com.lorlevik.dpa.toolkit.adapter.util.DPAConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

public class WebjectInfo {

	/**
	 * Plugin webjects XML file
	 */
	static private String pluginFileName = null;
	/**
	 * Core adapter webjects XML resource
	 */
	static private String adapterFileName = null;

	static private Map<String, Object> adapterCoreMap = null;

	static private Map<String, Object> versionMap = null;

	static private Map<String, Object> adapterPluginMap = null;

	private static void createVersionMap() {

		versionMap = new Hashtable<String, Object>();

	}

	public static Map<String, Object> getAllCoreWebjects()
			throws FileNotFoundException, Exception {
		
		// Example: adapter.xml "config" and a webjects property "core.xml" give
		// "/config/core.xml", resolved from the classpath root.
		adapterFileName = "/" + DPAConfiguration.getConfiguration("adapter.xml") +
				"/"
				+ DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.core.adapter.webjects.xml");

		if (null == adapterCoreMap) {
			// A missing resource gives a null stream, getInfo then returns null, and the version
			// lookup below throws NullPointerException.
			try (InputStream in = WebjectInfo.class.getResourceAsStream(adapterFileName)) {
				adapterCoreMap = (Map<String, Object>) UnMarshall.getInfo(in);
			}

			if (versionMap == null) {
				createVersionMap();
			}
			// The version is copied out before removal so the core map contains only webject
			// entries.
			versionMap.put("VERSION", adapterCoreMap.get("VERSION"));
			adapterCoreMap.remove("VERSION");
		}
		return adapterCoreMap;
	}

	public static Map<String, Object> getAllCustomWebjects()
			throws FileNotFoundException, Exception {

		// Example: adapter.home "/opt/adapter" and plugin property "plugin.xml" give
		// "/opt/adapter/plugin.xml" on a system using "/" as separator.
		pluginFileName = DPAConfiguration
				.getConfiguration("adapter.home")
				+ File.separator
				+ DPAConfiguration
						.getConfiguration("com.lorlevik.dpa.toolkit.core.adapter.plugin.webjects.xml");

		if (null == adapterPluginMap) {
			// This is a file path, so a missing plugin file is only warned about inside
			// UnMarshall.
			adapterPluginMap = (Map<String, Object>) UnMarshall
					.getInfo(pluginFileName);

			if (versionMap == null) {
				createVersionMap();
			}

			versionMap.put("PLUGIN-VERSION", adapterPluginMap.get("VERSION"));
			adapterPluginMap.remove("VERSION");
		}
		return adapterPluginMap;
	}

	/**
	 * Get Adapter and Plugin Webjects
	 * 
	 * @return Map representing both Adapter and Plugin Webjects
	 */
	public static Map<String, Object> getAllWebjects()
			throws FileNotFoundException, Exception {
		Map<String, Object> retAll = new Hashtable<String, Object>();

		// Loads whichever map is not loaded yet, then merges them. Plugin entries are added last,
		// so they win on a name clash.
		getAllCoreWebjects();
		getAllCustomWebjects();
		if (null != adapterCoreMap && null != adapterPluginMap) {
			retAll.putAll(adapterCoreMap);
			retAll.putAll(adapterPluginMap);
			return retAll;
		} else
			return retAll;
	}

	public static Object getInfo(String webJectName)
			throws FileNotFoundException, Exception {

		// Loads whichever map is not loaded yet.
		if (null == adapterCoreMap || null == adapterPluginMap) {
			getAllCoreWebjects();
			getAllCustomWebjects();

		}
		Object retVal = null;
		// Plugin entries are checked first and override core entries of the same name; a null name
		// throws, because Hashtable rejects null keys.
		if (null != (retVal = adapterPluginMap.get(webJectName))) {
			return retVal;
		} else if (null != (retVal = adapterCoreMap.get(webJectName))) {
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Returns the shared versionMap itself, holding "VERSION" and "PLUGIN-VERSION" once both maps
	 * have loaded.
	 */
	public static Object getVersionInfo() throws FileNotFoundException,
			Exception {

		if (null == adapterCoreMap || null == adapterPluginMap) {
			getAllCoreWebjects();
			getAllCustomWebjects();
		}
		return versionMap;
	}
}
