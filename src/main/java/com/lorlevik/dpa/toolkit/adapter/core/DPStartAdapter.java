/*
 * Command-line entry point that starts the adapter process from system properties. main calls
 * init, which needs ADAPTER_HOME and JAVA_HOME and exits with status 1 if either is blank. init
 * puts those two, plus ADAPTER_LIB and ADAPTER_PROPS when present, into a static parameter map. It
 * then loads jars, validates the map and passes it to DPAdapterMain. The jars are loaded before
 * validation and before DPAdapterMain's naming service, socket and gateway adapter steps run, in
 * that order.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import com.lorlevik.dpa.toolkit.adapter.util.DPAClassLoader;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;
import com.lorlevik.dpa.toolkit.adapter.util.utilResource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DPStartAdapter {
	/**
	 * Keyed by the property names themselves; a new map is created on each init call.
	 */
	private static Map paramMap = null;

	private static String lib = "lib";
	public final static String LOGTAG = "DPAdapterMain - ";
	final private static String ADAPTER_HOME = "ADAPTER_HOME";
	final private static String ADAPTER_PROPS = "ADAPTER_PROPS";
	final private static String JAVA_HOME = "JAVA_HOME";
	final private static String ADAPTER_LIB = "ADAPTER_LIB";
	public static final DPALogger logger = DPALogger.getLogger(DPStartAdapter.class);
	private static String adapterHome = null;
	private static String java_home = null;
	private static String adapterLib = null;
	private static String adapterProps = null;



	/**
	 * Any exception from init is logged by its localized message and ends the JVM with status 1.
	 */
	public static void main(final String [ ] args) {
		try {
			init();
		} catch (Exception e) {
			logger.error(LOGTAG + e.getLocalizedMessage());
			System.exit(1);
		}
	}

	/**
	 * Entry method to initialize the Adapter Process
	 * @throws DPAException
	 */
	private static void init() throws DPAException  {
		paramMap = new HashMap();

		// Fetching the inputs from system properties
		adapterHome = System.getProperty(ADAPTER_HOME);
		// Whitespace-only values count as unset. System.exit stops the JVM, so the lines after it
		// never run with a missing home.
		if(null == adapterHome || adapterHome.trim().isEmpty()) {
			logger.error(LOGTAG + "Adapter home is not set");
			System.exit(1);
		}
		java_home = System.getProperty(JAVA_HOME);
		if(null == java_home || java_home.trim().isEmpty()) {
			logger.error(LOGTAG + "Java Home is not set");
			System.exit(1);
		}
		adapterLib = System.getProperty(ADAPTER_LIB);
		// Optional properties are stored only when set, so an absent key means the property was
		// not given.
		if (null != adapterLib) {
			paramMap.put(ADAPTER_LIB, adapterLib);
		}
		adapterProps = System.getProperty(ADAPTER_PROPS);
		if (null != adapterProps) {
			paramMap.put(ADAPTER_PROPS, adapterProps);
		}
		
		paramMap.put(ADAPTER_HOME, adapterHome);
		paramMap.put(JAVA_HOME, java_home);

		// Loading the necessary jar file
		loadJars();
		if (logger.isInfoEnabled()) {
			logger.info(LOGTAG + "Loaded the dependant jars.");
		}

		// Validation runs only after the jars load, so the validator runs once those jars are on
		// the loader.
		DPAdapterInputsValidator.validateInputs(paramMap);
		if (logger.isInfoEnabled()) {
			logger.info(LOGTAG + "Validated the Inputs.");
		}
		DPAdapterMain.setAdapterParams(paramMap);

		DPAdapterMain.initializeNamingService();
		if (logger.isInfoEnabled()) {
			logger.info(LOGTAG + "Initialized the Naming Service.");
		}
		if (logger.isDebugEnabled()) {
			logger.debug(LOGTAG + "Initializing the DPAdapter : END.");
		}
			
		// Starting the socket to communicate with the Frame work
		DPAdapterMain.createSocketAccess();
		
		// Starting the GA
		DPAdapterMain.startGatewayAdapter();
	}

	/**
	 * Loads the jar files from the adapter lib folder (if set), the adapter home
	 * and the JDK's tools.jar
	 * @throws DPAException
	 */
	private static void loadJars() throws DPAException  {
		if (logger.isDebugEnabled()) {
			logger.debug(LOGTAG + "loadJars : START.");
		}
		try {			
			// The lib folder, when set, is loaded first, then every jar under adapter home, then
			// the JDK's tools.jar.
			if (null != adapterLib) {
				DPAClassLoader.loadAllJars(new File(adapterLib));
			} 
			DPAClassLoader.loadAllJars(adapterHome);
			// Example: JAVA_HOME=/opt/jdk gives /opt/jdk/lib/tools.jar on a system using "/" as
			// separator.
			DPAClassLoader.loadJar(new File(java_home+File.separator+lib+File.separator+"tools.jar"));
		 } catch (IOException ex) {
			logger.debug("Exception occurred while loading jars.");
			logger.debug("loadJars : END.");
			throw new DPAException(utilResource.class.getName(), utilResource.ERR_JARS_LOADING_FAILED, null);
		 }
		logger.debug("Successfully loaded Jars.");
		if (logger.isDebugEnabled()) {
			logger.debug(LOGTAG + "loadJars : END.");
		}
	}
}
