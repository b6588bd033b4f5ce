/*
 * Checks the adapter's startup inputs before it runs: a map of directory parameters, then the two
 * property files found through those directories. validateInputs is the only public entry and runs
 * the steps in a fixed order: it checks the map, works out the properties directory, passes both
 * directories to DPAConfiguration, builds the required-key lists, then checks each file. The mode
 * (async or sync) decides which keys are required and where ie.properties is read from. All state
 * is static: the mode flag, the service name, the required-key map and the two port values are
 * written by earlier steps and read by later ones.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import com.lorlevik.dpa.toolkit.adapter.util.DPACommon;
import com.lorlevik.dpa.toolkit.adapter.util.DPAConfiguration;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;
import com.lorlevik.dpa.toolkit.adapter.util.utilResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import wt.util.WTMessage;

public class DPAdapterInputsValidator {

	/**
	 * Logger
	 */
	public static final DPALogger logger = DPALogger.getLogger(DPAdapterInputsValidator.class); 
	private static final String LOGTAG = "DPAdapterInputsValidator - ";
	private static final String CONFIG_PROP_FILE = "configuration.properties";
	private static final String IE_PROP_FILE = "ie.properties";
	private static final String WEB_INF = "WEB-INF";
	private static final String ADAPTER_HOME = "ADAPTER_HOME";
	private static final String ADAPTER_PROPS = "ADAPTER_PROPS";
	private static final String ADAPTER_LIB = "ADAPTER_LIB";
	private static final String CONFIGURATION_PROPERTY_FILE = "configuration.properties";
	private static final String IE_PROPERTY_FILE = "ie.properties";
	private static final String RESOURCE 	= utilResource.class.getName();
	private static final String SERVICE_NAME = "com.lorlevik.toolkit.serviceName";
	private static final String LISTEN_PORT = "com.lorlevik.dpa.toolkit.listenPort";
	private static final String QUEUE_NAME = "com.lorlevik.dpa.toolkit.queueName";
	private static final String WINDCHILL_INSTANCE = "windchill.instance";
	private static final String NAMING_SERVICE_NAME = "com.lorlevik.dpa.toolkit.namingServiceName";
	private static final String PROP_FILE = "com.lorlevik.dpa.toolkit.propFile";
	private static final String SUPPORTED_TASKS = "com.lorlevik.dpa.supportedTasks";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String ADMIN_OBJECT_TTL = "jms.adminObjectTTL";
	private static final String CLASSPATH = "compiler.classpath";
	private static final String TCP_PORT_NUMBER = "SocketFactory.hostname.TCPportNumber";
	private static final String HOME = "home";
	private static final String TASK_ROOT_DIRECTORY = "taskRootDirectory";
	private static final String WES_BASEURI = "wes.baseUri";
	private static final String JAVA_HOME = "JAVA_HOME";
	private static final String MSG_BASEURI = "msg.baseUri";
	private static final String LIB_DIRECTORY = "compiler.libDirectory";
	private static final String CODEBASE = "codebase";
	private static final String HOSTNAME = "SocketFactory.hostname";
	private static final String JMS_BASEURI = "jms.baseUri";
	private static final String QUEUE_CONN_FACTORY = "msg.queueConnectionFactory";

	/**
	 * Maps a property file name to the keys that must be present and non-empty in it.
	 * initializePropertyFileValidator fills it and validatePropertyFiles reads it by file name.
	 */
	private static Map<String, String[]> reqdKeysMap = new HashMap<String, String[]>();
	private static String [] config_prop_keys = null;
	private static String [] ie_prop_keys = null;
	/**
	 * Becomes true only when the configured prop-file value is a "file:/" URL; nothing in this
	 * class sets it back to false.
	 */
	private static boolean isAsync = false;
	private static String serviceName = null;
	/**
	 * Read from configuration.properties in async mode and later compared with tcpPortNumber.
	 */
	private static String listenPort = null;
	/**
	 * Read from ie.properties in async mode, under the service-name-prefixed TCP port key.
	 */
	private static String tcpPortNumber = null;

	/**
	 * validateInputs calls this after DPAConfiguration.setAdapterParams; it reads the mode and the
	 * service name through DPAConfiguration.getConfiguration.
	 */
	private static void initializePropertyFileValidator() throws DPAException {
		final String METHOD = LOGTAG + "initializePropertyFileValidator : ";
		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "START.");
		}
		String property_file = DPAConfiguration.getConfiguration(PROP_FILE);
		if(logger.isDebugEnabled()) {
			logger.debug("property File - " + property_file);
		}
		// For example, a value of "file:/opt/adapter/props" selects async mode, while null, an
		// empty value or a plain path such as "/opt/props" leaves the sync default.
		if(null != property_file && !"".equalsIgnoreCase(property_file) && property_file.startsWith("file:/")) {
			isAsync = true;
		}
		if(logger.isDebugEnabled()) {
			logger.debug("isAsync - " + isAsync);
		}
		if(isAsync) {
			// Async mode requires seven keys in configuration.properties, including the queue name
			// and the prop-file setting itself.
			config_prop_keys = new String[7];
			config_prop_keys[0] = SERVICE_NAME;
			config_prop_keys[1] = LISTEN_PORT;
			config_prop_keys[2] = QUEUE_NAME;
			config_prop_keys[3] = WINDCHILL_INSTANCE;
			config_prop_keys[4] = NAMING_SERVICE_NAME;
			config_prop_keys[5] = PROP_FILE;
			config_prop_keys[6] = SUPPORTED_TASKS;
	
			reqdKeysMap.put(CONFIGURATION_PROPERTY_FILE, config_prop_keys);
			
			serviceName = DPAConfiguration.getConfiguration(SERVICE_NAME);
			// Each ie.properties key is prefixed with the service name, so "svc" gives
			// "svc.SocketFactory.hostname.TCPportNumber". If the service name is not configured,
			// Java string concatenation produces the prefix "null.".
			ie_prop_keys = new String[13];
			ie_prop_keys[0] = serviceName + "." + ADMIN_OBJECT_TTL;
			ie_prop_keys[1] = serviceName + "." + CLASSPATH;
			ie_prop_keys[2] = serviceName + "." + TCP_PORT_NUMBER;
			ie_prop_keys[3] = serviceName + "." + HOME;
			ie_prop_keys[4] = serviceName + "." + TASK_ROOT_DIRECTORY;
			ie_prop_keys[5] = serviceName + "." + WES_BASEURI;
			ie_prop_keys[6] = serviceName + "." + JAVA_HOME;
			ie_prop_keys[7] = serviceName + "." + MSG_BASEURI;
			ie_prop_keys[8] = serviceName + "." + LIB_DIRECTORY;
			ie_prop_keys[9] = serviceName + "." + CODEBASE;
			ie_prop_keys[10] = serviceName + "." + HOSTNAME;
			ie_prop_keys[11] = serviceName + "." + JMS_BASEURI;
			ie_prop_keys[12] = serviceName + "." + QUEUE_CONN_FACTORY;
			reqdKeysMap.put(IE_PROPERTY_FILE, ie_prop_keys);
		}
		else {
			// Sync mode requires five configuration keys and adds no ie.properties entry. The
			// ie.properties file is still loaded, but with a null key list none of its keys are
			// checked.
			config_prop_keys = new String[5];
			config_prop_keys[0] = SERVICE_NAME;
			config_prop_keys[1] = LISTEN_PORT;
			config_prop_keys[2] = WINDCHILL_INSTANCE;
			config_prop_keys[3] = NAMING_SERVICE_NAME;
			config_prop_keys[4] = SUPPORTED_TASKS;
			reqdKeysMap.put(CONFIGURATION_PROPERTY_FILE, config_prop_keys);	
			serviceName = DPAConfiguration.getConfiguration(SERVICE_NAME);
		}

		if(logger.isDebugEnabled()) {
			logger.debug("Required Key Map - " + reqdKeysMap);
			logger.debug(METHOD + "END.");
		}

	}

	/**
	 * validates the input passed for null values and invalid path
	 * @param param_map
	 * @throws DPAException
	 */
	public static void validateInputs(Map param_map) throws DPAException {
		final String METHOD = LOGTAG + "validateInputs : ";
		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "START.");
		}

		validateParamMap(param_map);
		logger.debug("Validated param map.");

		// getParam turns a File into its absolute path, returns a String as it is, and returns
		// null for anything else.
		String adapterHome = getParam(param_map, ADAPTER_HOME);
		String adapterProps = getParam(param_map,ADAPTER_PROPS);

		// A missing or empty ADAPTER_PROPS falls back to ADAPTER_HOME, so both files are then
		// looked for under the adapter home. In sync mode ie.properties is still read from
		// codebase/WEB-INF.
		if(null == adapterProps ||
				"".equalsIgnoreCase(adapterProps)) {
			adapterProps = adapterHome;
		}

		if(logger.isDebugEnabled()) {
			logger.debug(" Adapter Home : " + adapterHome);
			logger.debug(" Properties directory : " + adapterProps);
		}
		
		DPAConfiguration.setAdapterParams(adapterHome,adapterProps);
		logger.debug("Set the adapter parameters.");

		
		// Must follow setAdapterParams and come before validatePropertyFiles, which looks up the
		// keys built here.
		initializePropertyFileValidator();
		logger.debug("Initialised the property file validator.");
		
		validatePropertyFiles(adapterHome,adapterProps);
		logger.debug("Validated the property files.");
 
		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "END.");
		}

	}

	/**
	 * validates the parameters in the param map
	 * @param map
	 * @throws DPAException
	 */
	private static void validateParamMap(Map map) throws DPAException {
		final String METHOD = LOGTAG + "validateParamMap : ";
		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "START.");
		}

		// Both keys must be present in the map. A value that is neither a String nor a File (null
		// included) leaves dir null and skips the existence check.
		String [] requiredParams = new String[2];
		requiredParams[0] = ADAPTER_HOME;
		requiredParams[1] = JAVA_HOME;
		for(String key : requiredParams) {
			if(!map.containsKey(key)) {
				if(logger.isDebugEnabled()) {
					logger.debug("Missing Required Input : "+  key);
					logger.debug("validateParamMap : END.");
				}
				// A missing key fails at once with the key name; any later parameters are not
				// checked.
				throw new DPAException(RESOURCE, utilResource.ERR_MISSING_REQD_INPUT_PARAM, new Object[]{key});
			}
			else {
				Object obj = map.get(key);
				File dir = null;
				if(obj instanceof String) {
					dir = new File((String)obj);
				}
				else if(obj instanceof File) {
					dir = (File)obj;
				}
				if(null != dir 
						&& dir.exists() == false) {
					if(logger.isDebugEnabled()) {
						logger.debug("The directory path passed is not a valid path or doesn't exists : " +
								dir.getAbsolutePath());
						logger.debug("validateParamMap : END.");
					}
					throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS, new Object[]{dir.getAbsolutePath()});
				}
			}
		}
		//adapter properties passed is optional parameter. If not set the configuration.properties
		//and ie.properties will be taken from ADAPTER_HOME
		String [] optionalParams = new String[2];
		optionalParams[0] = ADAPTER_PROPS;
		optionalParams[1] = ADAPTER_LIB;
		// Optional parameters are checked only when present. ADAPTER_LIB only has to exist, while
		// an existing ADAPTER_PROPS directory must also hold both property files.
		for(String key : optionalParams) {
			if(map.containsKey(key)) {
				Object obj = map.get(key);
				File dir = null;
				if(obj instanceof String) {
					dir = new File((String)obj);
				}
				else if(obj instanceof File) {
					dir = (File)obj;
				}
				if(null != dir 
						&& dir.exists() == false) {
					if(logger.isDebugEnabled()) {
						logger.debug("The directory path passed is not a valid path or doesn't exists : " +
								dir.getAbsolutePath());
						logger.debug("validateParamMap : END.");
					}
					throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS, new Object[]{dir.getAbsolutePath()});
				}
				else if(null != dir 
						&& dir.exists()
						&& !ADAPTER_LIB.equalsIgnoreCase(key)) {
					String [] config_files = new String[2];
					config_files[0] = CONFIG_PROP_FILE;
					config_files[1] = IE_PROP_FILE;
					
					File config_file = null;


					for(String config_key: config_files) {
						// For example, a directory "/opt/props" is checked for
						// "/opt/props/configuration.properties" and then
						// "/opt/props/ie.properties". The first file that is missing throws.
						config_file = new File(dir.getAbsolutePath()+File.separator+config_key);
						if(null != config_file && !config_file.exists()) {
							if(logger.isDebugEnabled()) {
								logger.debug("Unable to find the file "+config_key+" in the directory "+
										dir.getAbsolutePath());
								logger.debug("validateParamMap : END.");
							}
							throw new DPAException(RESOURCE, utilResource.ERR_FILE_NOT_FOUND, new Object[]{config_key, dir.getAbsolutePath()});
						}
						config_file = null;
					}
					
				}
			}
		}

		logger.debug("Successfully validated the input parameter map.");
		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "END.");
		}

	}

	/**
	 * validates configuration.properties and ie.properties
	 * @param adapterHome
	 * @param adapterProps
	 * @throws DPAException
	 */
	private static void validatePropertyFiles(String adapterHome, String adapterProps) throws DPAException {

		final String METHOD = LOGTAG + "validatePropertyFiles : ";
		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "START.");
		}

		List<String> propertyFiles = new ArrayList<String>();
		propertyFiles.add(CONFIG_PROP_FILE);
		propertyFiles.add(IE_PROP_FILE);
		// Results are collected for every file before any exception is thrown, so missing keys in
		// both files are logged in one run.
		boolean [] isValid = new boolean[propertyFiles.size()];
		int index = 0;
		for(String property_file : propertyFiles) {
			StringBuilder path = new StringBuilder();
			// in synchronous mode ie.properties is read from the adapter's codebase/WEB-INF
			if(IE_PROP_FILE.equalsIgnoreCase(property_file) && !isAsync) {
				path.append(adapterHome);
				path.append(File.separator);
				path.append(CODEBASE);
				path.append(File.separator);
				path.append(WEB_INF);
				path.append(File.separator);
				path.append(property_file);
				if(logger.isDebugEnabled()) {
					logger.debug("Verifying file " + path.toString());
				}
			}
			else {
				path.append(adapterProps);
				path.append(File.separator);
				path.append(property_file);
				if(logger.isDebugEnabled()) {
					logger.debug("Verifying file " + path.toString());
				}
			}
			// validatePropertyFile also records listenPort and tcpPortNumber as a side effect,
			// which the port check below depends on.
			isValid[index] = validatePropertyFile(path.toString(), reqdKeysMap.get(property_file));
			index++;
		}

		for(boolean isValue : isValid) {
			if(!isValue) {
				// The details were already logged per file, so this exception carries only a
				// generic key and no arguments.
				throw new DPAException(RESOURCE, "INVALID_CONFIGURATION", null);
			}
		}
		logger.debug("All required keys and values are validated");
		if(logger.isDebugEnabled()) {
			logger.debug("TCP PORT NUMBER - " + tcpPortNumber);
			logger.debug("LISTEN PORT NUMBER - " + listenPort);
		}
		
		// Runs only in async mode, after both files have been read. The ports are compared as
		// strings, ignoring case, so "8080" and " 8080" count as different.
		if(isAsync && !tcpPortNumber.equalsIgnoreCase(listenPort)) {
			logger.error(" TCP Port and Listener port mismatch.");
			throw new DPAException(RESOURCE , utilResource.ERR_VALUE_MISMATCH, new Object[]{LISTEN_PORT,CONFIG_PROP_FILE,TCP_PORT_NUMBER, IE_PROP_FILE});
		}
		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "END.");
		}

	}

	/**
	 * validates individual property file passed
	 * @param filePath
	 * @throws DPAException
	 */
	private static boolean validatePropertyFile(String filePath, String [] requiredKeys) throws DPAException{

		final String METHOD = LOGTAG + "validatePropertyFile : ";
		boolean status = true;
		File propsFile = new File(filePath);

		Properties props = null;
		try {
			// Any IOException while loading becomes a DPAException carrying the file path, which
			// ends the whole validation.
			props = DPAConfiguration.loadFromFile(propsFile, props);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Error while loading properties.");
			throw new DPAException(RESOURCE, utilResource.ERR_READING_FILE, new Object[]{filePath});
		}
		logger.debug("Loaded properties.");

		String value = null;

		List<String> missingKeys = new ArrayList<String>(); 


		// A key counts as missing when it is absent or its value is empty. A null key list skips
		// this check entirely, which is the sync-mode ie.properties case.
		if(null != requiredKeys) {
			for(String reqd_key : requiredKeys) {
				if(!props.containsKey(reqd_key)) {
					missingKeys.add(reqd_key);
				}
				else {
					value = props.getProperty(reqd_key);
					if(null == value || "".equalsIgnoreCase(value)) {
						missingKeys.add(reqd_key);
					}
				}
			}
		}

		// Missing keys are logged as one comma-separated list and turn the result false instead of
		// throwing, so the caller can still check the other file.
		if(!missingKeys.isEmpty()) {
			logger.error(WTMessage.getLocalizedMessage(RESOURCE, "MISSING_REQUIRED_KEYS", new Object[]{DPACommon.listToCSV(missingKeys),filePath}));
			status = false;
		}
		
		if(isAsync) {
			// Every key in ie.properties must start with the service name plus "."; with
			// serviceName "svc", a key such as "other.home" fails. One error is logged for each
			// key that breaks this rule.
			if (filePath.endsWith(IE_PROPERTY_FILE)) {
				for (Object propKey : props.keySet()) {
					if (propKey instanceof String && !((String) propKey).startsWith(serviceName + ".")) {
						logger.error(WTMessage.getLocalizedMessage(RESOURCE, utilResource.ERR_INVALID_INPUT_KEY, new Object[]{filePath, serviceName}));
						status = false;
					}
				}
				// Captured for the port comparison in validatePropertyFiles; it is null if the key
				// is missing.
				tcpPortNumber = props.getProperty((serviceName + "." + TCP_PORT_NUMBER));
			}
			if (filePath.endsWith(CONFIGURATION_PROPERTY_FILE)) {
				// The service name and the naming service name must match, ignoring case. A missing
				// service name is already reported with the missing keys.
				if (null != props.getProperty(SERVICE_NAME)
						&& !(props.getProperty(SERVICE_NAME).equalsIgnoreCase(props.getProperty(NAMING_SERVICE_NAME)))) {
					logger.error(WTMessage.getLocalizedMessage(RESOURCE, utilResource.ERR_VALUE_MISMATCH, new Object[]{SERVICE_NAME, filePath, NAMING_SERVICE_NAME, filePath}));
					status = false;
				}
				// Captured even when the service name check fails, so the port comparison still
				// has a value to use.
				listenPort = props.getProperty(LISTEN_PORT);
			}
		}

		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "END.");
		}

		return status;
	}

	/**
	 * Returns the parameter as a path string without checking that it exists; validateParamMap
	 * does the existence checks.
	 */
	private static String getParam(Map paramMap, String key) {
		final String METHOD = LOGTAG + "getParam : ";

		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "START.");
			logger.debug("Key - "+key);
		}

		String value = null;

		Object obj = paramMap.get(key);
		if(null != obj) {
			if(obj instanceof File) {
				value = ((File)obj).getAbsolutePath();;
			}
			else if(obj instanceof String) {
				value = (String)obj;
			}
		}

		if(logger.isDebugEnabled()) {
			logger.debug(METHOD + "END.");
			logger.debug("Value - "+value);
		}
		return value;
	}
}
