/*
 * Interactive console setup for an adapter installation. It loads a defaults file named on the
 * command line, prompts for each property in adapter.properties and configuration.properties, and
 * rewrites those files, bin\startAdapter.bat and ie.properties under the adapter home. main loads
 * the defaults into the static properties and then calls startUpdate. startUpdate runs
 * updateConfigFile (plus handleSpecialCases for configuration.properties) to gather answers into
 * one Hashtable keyed by upper-cased names, then updatePropFiles to write selected values into the
 * start script, then marshallIEProperties to build ie.properties. Each existing file is copied to
 * a numbered backup before the tool first rewrites it, and password values go to a WTKeyStore
 * while the file receives a placeholder.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import com.lorlevik.windchill.keystore.WTKeyStore;
import com.lorlevik.windchill.keystore.WTKeyStoreUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Each instance holds the adapter home used to build every file path. The defaults, the supported
 * task list and the logger are static and are set by main.
 */
public class DPAConfigurationUtility {
	/**
	 * Defaults loaded by readDefaultProperties. Keys are the plain property names plus optional
	 * ".input" and ".help" variants read by getUserInput. It must be loaded before any prompting
	 * or getSupportedTasks call.
	 */
	private static Properties properties;
	/**
	 * Base directory for every file read or written by the instance methods. Paths are joined with
	 * a literal backslash in most places.
	 */
	private String adapterHome = null;

	/**
	 * Maps a label to a file name relative to the adapter home. startUpdate uses only the values.
	 */
	private Map<String, String> files;

	/**
	 * updatePropFiles never puts a collected value into a line that starts with either of these
	 * markers.
	 */
	private static final String IGNORE_STRING = "REM";
	private static final String IGNORE_STRING_HASH = "#";
	private static final String VALID_PROPERTY_FILE = "validProperties.list";
	private static final String ADAPTER_HOME_PROPERTY = "ADAPTER_HOME";
	/**
	 * In updatePropFiles, a "<" on a matched line marks where the name part ends.
	 */
	private String start = "<";
	private static final String YES = "YES";
	private static final String Y = "Y";
	private static final String PORT = "PORT";
	private static final String HOSTNAME = "HOSTNAME";
	private static final String BASE_URI = "BASE_URI";
	private static final String JAVA_HOME = "JAVA_HOME";
	private static final String ADAPTER_PORT = "com.lorlevik.dpa.toolkit.listenPort";
	private static final String QUEUE_CONNECTION_FACTORY = "QUEUE_CONNECTION_FACTORY";
	/**
	 * Relative to the adapter home. updatePropFiles also tests whether this text contains the
	 * processed file's name.
	 */
	private static final String START_ADAPTER_FILE = "bin\\startAdapter.bat";
	private static final String CONFIGURATION_PROPERTY_FILE = "configuration.properties";
	private static final String ADAPTER_PROPERTY_FILE = "adapter.properties";
	private static final String IE_PROPERTY_FILE = "ie.properties";
	private static final String CONFIG_NAMING_SERVICE_PROPERTY = "com.lorlevik.dpa.toolkit.namingServiceName";
	private static final String CONFIG_SERVICE_NAME_PROPERTY = "com.lorlevik.toolkit.serviceName";
	private static final String DADAPTER_HOME = "DADAPTER_HOME";
	/**
	 * Written unchanged as the jms.adminObjectTTL entry of ie.properties.
	 */
	private static final String ADMIN_OBJECT_CACHE_TTL = "-1";
	/**
	 * Used for WPC_HOME when WPCCommon.bat can't be found.
	 */
	private static final String DEFAULT_WPC_HOME = "";

	/**
	 * Resource bundle name
	 */
	private static final String RESOURCE = utilResource.class.getName();

	/**
	 * Assigned only in main. updateConfigFile and getSupportedTasks call it, so they depend on
	 * main having run.
	 */
	private static DPALogger logger;

	private static final String WPCCOMMON_BAT = "WPCCommon.bat";
	private static final String IDEAS_PARAM = "IDEAS_PARAM";
	private static final String IDEAS_VERSION = "IDEAS_VERSION";
	private static final String IT_PRODUCT = "IT_PRODUCT";
	private static final String IT_CONFIG = "IT_CONFIG";
	private static final String IT_DOMAIN = "IT_DOMAIN";
	private static final String IT_LICENSE = "IT_LICENSE";
	private static final String SDRC = "SDRC_";
	private static final String LM_LICENSE = "LM_LICENSE";
	private static final String QUOTED_PATH = "\"PATH";
	private static final String SPACED_PATH = " PATH";
	private static final String WPC_HOME = "WPC_HOME";

	private static final String SUPPORTED_TASKS = "supported.tasks";
	/**
	 * Set by main from the defaults and appended to configuration.properties by
	 * marshallIEProperties.
	 */
	private static String supportedTasks = null;

	/**
	 * Only stores the path. No file is read until collectFilesList and startUpdate run.
	 */
	public DPAConfigurationUtility(String adapterHome) {
		this.adapterHome = adapterHome;
	}

	/**
	 * Main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		Object argument = null;
		FileInputStream fis = null;
		try {
			Object result;
			String fileName = null;
			DPAConfigurationUtility configuration = null;

			logger = DPALogger.getLogger(DPAConfigurationUtility.class);

			// Taken from a JVM system property. When it is missing, the user is prompted below,
			// and the ".." trimming is then skipped.
			String adapterHome = System.getProperty(ADAPTER_HOME_PROPERTY);
			// A relative path such as "...\bin\..\x" is cut back to the
			// directory above the one preceding the "..".
			if (null != adapterHome && adapterHome.indexOf("..") > -1) {
				String temp = adapterHome.substring(0,
						adapterHome.indexOf("..") - 1);
				adapterHome = temp.substring(0, temp.lastIndexOf("\\"));
			}

			logger.debug("The value of the adapter home = " + adapterHome);

			if (null == adapterHome) {
				adapterHome = UserInputUtilities
						.getStringInput(ADAPTER_HOME_PROPERTY);
			}

			logger.debug("The value of the argument passed is = "
					+ args.length);
			// The first argument names the defaults file, resolved relative to the adapter home.
			if (args.length > 0 && null != args[0]) {
				argument = args[0];
			} else {
				throw new DPAException(RESOURCE, utilResource.ERR_FILE_ARG_MISSING, null);
			}

			fileName = (String) argument;

			String defaultPropPath = adapterHome + File.separator + fileName;

			// If that file can't be read, the defaults stay empty. supported.tasks is then null
			// and the check below stops the run.
			DPAConfigurationUtility.readDefaultProperties(new File(
					defaultPropPath));

			configuration = new DPAConfigurationUtility(adapterHome);

			supportedTasks = configuration.getSupportedTasks();
			if (supportedTasks == null || supportedTasks.equals("")) {
				throw new DPAException(RESOURCE, utilResource.ERR_SUPPORTED_TASKS_MISSING, null);
			}

			// collectFilesList must run before startUpdate, because startUpdate iterates the map
			// it fills.
			configuration.collectFilesList();
			configuration.startUpdate(adapterHome);

		} catch (Exception e) {
			// Any failure ends the run after the stack trace is printed. Files already rewritten
			// and their backups remain as they are.
			e.printStackTrace();
		}

	}

	/**
	 * Lists the two property files that startUpdate asks about. They are visited in the HashMap's
	 * iteration order.
	 */
	private void collectFilesList() {
		files = new HashMap<String, String>();

		files.put("ADAPTER_PROPERTIES", ADAPTER_PROPERTY_FILE);
		files.put("CONFIGURATION_PROPERTIES", CONFIGURATION_PROPERTY_FILE);
	}

	/**
	 * Runs the whole update, all through the same propMap. It first rewrites each listed property
	 * file, then resolves WPC_HOME, patches the start script, and finally generates ie.properties
	 * from the collected values.
	 */
	private void startUpdate(String adapterHome) throws Exception {
		Set<String> filePropKeys = files.keySet();
		Iterator<String> itrFiles = filePropKeys.iterator();

		Object item;
		Map<String, String> propMap = new Hashtable<String, String>();
		// ADAPTER_HOME is seeded so that the start script and ie.properties can use it even though
		// no file line supplies it.
		propMap.put(ADAPTER_HOME_PROPERTY, adapterHome);

		while (itrFiles.hasNext()) {
			item = itrFiles.next();
			File file = new File(this.adapterHome + "\\" + files.get(item));
			try {
				// A missing file is reported on stderr and skipped, with no backup and no
				// prompting for its properties.
				if (!file.exists()) {
					throw new Exception("File " + files.get(item)
							+ " doesn't exists in specified location.");
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
				continue;
			}
			createBackUpFile(file);
			updateConfigFile(file, propMap);
		}

		// Updating wpc_home. default value would be empty string.
		ArrayList<String> adapterProperties = new ArrayList<String>(2);
		adapterProperties.add(WPC_HOME);
		// With a single-entry list, the result holds every WPCCommon line naming " WPC_HOME".
		// Everything after its first "=" becomes the value, e.g. "set WPC_HOME=C:\w" followed by a
		// newline gives "C:\w" plus that newline. If no line matches, the result is "", and
		// substring(0) keeps it "".
		String wpcHome = readWPCPropertyFile(adapterHome, adapterProperties);
		if (wpcHome != null) {
			propMap.put(WPC_HOME,
					wpcHome.substring(wpcHome.indexOf("=") + 1,
							wpcHome.length()));
		} else {
			propMap.put(WPC_HOME, DEFAULT_WPC_HOME);
		}

		// The same list goes on to updatePropFiles in the order WPC_HOME, JAVA_HOME, ADAPTER_HOME,
		// and getPropIndex's indexes refer to it.
		adapterProperties.add(JAVA_HOME);
		adapterProperties.add(ADAPTER_HOME_PROPERTY);
		File file = new File(this.adapterHome + File.separator
				+ START_ADAPTER_FILE);
		// The three list entries are looked up in propMap by name. JAVA_HOME is present only if
		// handleSpecialCases ran for configuration.properties.
		updatePropFiles(file, propMap, adapterProperties);

		// after all the property updates, the collected values are used
		// to create the ie.properties file.
		marshallIEProperties(propMap);
	}

	/**
	 * Rebuilds a property file line by line from the user's answers, records each answer in
	 * propMap under its upper-cased name, and then overwrites the file with the result.
	 */
	private void updateConfigFile(File file, Map<String, String> propMap)
			throws Exception {

		StringBuffer fileBuffer = new StringBuffer();

		BufferedReader br = new BufferedReader(new FileReader(file));
		int equalIndex_ = -1;
		String name = null;
		String value = null;

		String line = null;

		while ((line = br.readLine()) != null) {
			// Lines are trimmed, so indentation isn't kept. Lines without "=" (blank lines or
			// plain comments) produce nothing and are dropped.
			line = line.trim();
			StringBuffer buffer = new StringBuffer();
			equalIndex_ = line.indexOf("=");
			if (equalIndex_ > -1) {
				// The name is everything before the first "=", so "key=a=b" gives "key". A space
				// before the "=" stays part of the name.
				name = line.substring(0, equalIndex_);

				if (logger.isDebugEnabled()) {
					logger.debug("The value of the property name is = " + name);
				}

				if (null != properties && null != properties.get(name)) {
					// a default exists; ask the user and fall back to it
					value = getUserInput(name);

					if (null != value && !"".equals(value)) {
						// Upper-casing lets later code find values by fixed keys, e.g.
						// handleSpecialCases reads the listen port under the upper-cased form of
						// ADAPTER_PORT.
						propMap.put(name.toUpperCase(), value);
						buffer = buffer.append(name).append("=").append(value);
					}else{
						value = properties.get(name).toString();
						propMap.put(name.toUpperCase(), value);
						buffer.append(name).append("=").append(value);
					}
				} else {
					// In configuration.properties, a name without a default is neither asked for
					// nor written back. In other files the user is always asked.
					if (file.getName().indexOf(CONFIGURATION_PROPERTY_FILE) == -1) {
						System.out.println();

						if (logger.isDebugEnabled()) {
							logger.debug(LocaleUtilities.localize(RESOURCE,
									utilResource.ERROR_PROP_NOT_FOUND, new Object[] { name }));
						}

						value = getUserInput(name);

						propMap.put(name.toUpperCase(), value);
						buffer = buffer.append(name).append("=").append(value);
					}
				}
			}
			// An empty buffer means the line is omitted from the rewritten file.
			if (buffer.length() > 0) {
				fileBuffer.append(buffer + "\n");
			}
		}
		br.close();

		// This runs before writing, so the naming service line appended there ends up in the same
		// file.
		handleSpecialCases(file, fileBuffer, propMap);
		// FileWriter truncates the file. startUpdate has already made the backup copy.
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
		bufferedWriter.write(fileBuffer.toString());
		bufferedWriter.close();

	}

	/**
	 * Copies the file byte for byte to the first unused numbered name beside it. A copy failure
	 * becomes a DPAException and leaves the original untouched.
	 */
	private void createBackUpFile(File file) throws DPAException, IOException {

		String backUpFile = getBackUpFileName(file.getAbsolutePath());

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(file);
			fos = new FileOutputStream(new File(backUpFile));
			byte[] b = new byte[4096];
			int n;
			while ((n = fis.read(b)) != -1) {
				fos.write(b, 0, n);
			}
		} catch (IOException e) {
			throw new DPAException(e, RESOURCE, utilResource.ERR_READING_FILE,
					new Object[] { file.getName() });
		} finally {

			if (null != fis) {
				fis.close();
			}
			if (null != fos) {
				fos.close();
			}
		}

	}

	/**
	 * Picks the lowest free suffix starting at 1, e.g. with "x.properties.1" present it returns
	 * "x.properties.2".
	 */
	private String getBackUpFileName(String fileName) {
		int n = 1;
		File f;
		while ((f = new File(fileName + "." + n)).exists()) {
			n++;
		}
		return fileName + "." + n;
	}

	/*
	 * Reads the configuration properties file, merges the collected values
	 * into it and generates the ie property file from the result.
	 */
	private void marshallIEProperties(Map<String, String> propMap)
			throws DPAException, IOException {

		Object[] details = null;

		FileWriter fw = null;
		Properties configProperties = new Properties();
		FileInputStream fis = null;

		// Reading the configuration file to use it's key-values as base
		try {
			// The file read here is the version just rewritten by updateConfigFile and
			// handleSpecialCases.
			fis = new FileInputStream(this.adapterHome + "\\"
					+ CONFIGURATION_PROPERTY_FILE);
			configProperties.load(fis);
		} catch (FileNotFoundException fnfe) {
			details = new Object[] { CONFIGURATION_PROPERTY_FILE,
					this.adapterHome };
			throw new DPAException(fnfe, RESOURCE, utilResource.ERR_FILE_NOT_FOUND, details);
		} catch (IOException ioe) {
			details = new Object[] { CONFIGURATION_PROPERTY_FILE };
			throw new DPAException(ioe, RESOURCE, utilResource.ERR_READING_FILE, details);
		} finally {
			if (null != fis) {
				fis.close();
			}
		}

		// Collected values override the file's entries under the same key, and upper-cased keys
		// are added alongside. CLASSPATH is then built from JAVA_HOME and ADAPTER_HOME, and a
		// missing one appears in it as the text "null".
		configProperties.putAll(propMap);

		// The values read from the configuration file are the base and are
		// overridden by the collected values.

		configProperties
				.put(
						"CLASSPATH",
						configProperties.get(JAVA_HOME)
								+ "\\lib\\tools.jar;"
								+ configProperties.get(ADAPTER_HOME_PROPERTY)
								+ "\\lib\\servlet.jar;"
								+ configProperties.get(ADAPTER_HOME_PROPERTY)
								+ "\\codebase\\WEB-INF\\lib\\WtLogR.jar");

		// Every value must be a String for the cast inside doubleBackslashes. Doubling turns
		// C:\jdk into C:\\jdk, which Properties.load reads back as C:\jdk.
		Properties ieProperties = doubleBackslashes(configProperties);

		// This local object shadows the static defaults. It holds only the generated ie.properties
		// entries.
		Properties properties = new Properties();

		// Each key is prefixed by the value of com.lorlevik.toolkit.serviceName, e.g. "svc" gives
		// "svc.SocketFactory.hostname".
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
				+ ".SocketFactory.hostname", ieProperties.get(HOSTNAME));
		properties
				.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
						+ ".compiler.classpath", ieProperties.get("CLASSPATH"));
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
				+ ".jms.baseUri", ieProperties.get(BASE_URI));
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
				+ ".msg.baseUri", ieProperties.get(BASE_URI));
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
				+ ".wes.baseUri", ieProperties.get(BASE_URI));
		// The Java literal "\\\\lib" yields two backslashes in the output, which matches the
		// doubled separators in the ADAPTER_HOME value.
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
				+ ".compiler.libDirectory",
				ieProperties.get(ADAPTER_HOME_PROPERTY) + "\\\\lib");
		properties
				.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
						+ ".taskRootDirectory", ieProperties
						.get(ADAPTER_HOME_PROPERTY) + "\\\\tasks");
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
				+ ".codebase",
				ieProperties.get(ADAPTER_HOME_PROPERTY) + "\\\\codebase");
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
				+ ".msg.queueConnectionFactory",
				ieProperties.get(QUEUE_CONNECTION_FACTORY));
		properties.put(
				ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY) + ".home",
				ieProperties.get(ADAPTER_HOME_PROPERTY));
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
				+ ".JAVA_HOME", ieProperties.get(JAVA_HOME));
		// The port is read from configProperties, where backslashes have not been doubled.
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY)
				+ ".SocketFactory.hostname.TCPportNumber",
				configProperties.get(PORT));
		properties.put(ieProperties.get(CONFIG_SERVICE_NAME_PROPERTY) + ".jms.adminObjectTTL", ADMIN_OBJECT_CACHE_TTL);

		File ie = new File(this.adapterHome + "\\" + IE_PROPERTY_FILE);
		try {
			// An existing ie.properties is backed up first. Otherwise the file is created, and
			// failing to create it is an error.
			if (ie.exists()) {
				createBackUpFile(ie);
			} else {
				if (!ie.createNewFile()) {
					details = new Object[] { ie.getName() };
					throw new DPAException(RESOURCE, utilResource.ERR_UNABLE_CREATE_FILE, details);
				}
			}

			fw = new FileWriter(ie);

			//	1. Get the set of keys from properties
			Set<Object> keys = properties.keySet();
			// 2. Create a string buffer which yields you a consolidated string which can be  wrote into output file using fileWriter
			StringBuffer strBuffer = new StringBuffer();
			// Entries come out in Hashtable order, one key=value per line. Only the backslash
			// doubling done above escapes them.
			for(Object key:keys){
				Object value = properties.get(key);
				// properties with a null value are not written to ie.properties
				if(null!=value) {
					strBuffer.append((String)key+"="+value.toString()+"\n");
				}
			}
			fw.write(strBuffer.toString());

		} catch (Exception ioe) {
			details = new Object[] { ie.getName() };
			throw new DPAException(ioe, RESOURCE, utilResource.ERR_READING_FILE, details);
		} finally {
			if (null != fw) {
				fw.close();
			}
		}

		// Opened in append mode, so the lines below follow the content updateConfigFile wrote.
		FileOutputStream fos = new FileOutputStream(adapterHome + "\\"
				+ CONFIGURATION_PROPERTY_FILE, true);
		String value = null;
		Object commonPropFileName = configProperties
				.getProperty("com.lorlevik.dpa.toolkit.propFile");
		if (null == commonPropFileName) {
			value = "\n"
					+ doubleBackslashes("com.lorlevik.dpa.toolkit.propFile=file:///"
							+ this.adapterHome + "\\" + IE_PROPERTY_FILE);

			fos.write(value.getBytes());
		}
		// Written on every run, whatever the file already holds.
		value = "\n" + "com.lorlevik.dpa.supportedTasks" + "=" + supportedTasks;
		fos.write(value.getBytes());

		fos.close();
	}

	/**
	 * Rebuilds the text with each backslash doubled, moving the search start past each match, e.g.
	 * a\b\c becomes a\\b\\c. Text without backslashes is returned unchanged.
	 */
	private String doubleBackslashes(String value) {
		StringBuffer buff = new StringBuffer(value);
		StringBuffer returnValue = new StringBuffer();
		int index = 0;
		while (buff.indexOf("\\", index) != -1) {
			returnValue = returnValue.append(
					buff.substring(index, buff.indexOf("\\", index))).append(
					"\\\\");
			index = buff.indexOf("\\", index) + 1;
		}
		returnValue.append(buff.substring(index));
		return returnValue.toString();
	}

	/**
	 * Applies the same doubling to every value of a copy. Keys are left as they are, and every
	 * value has to be a String because of the cast.
	 */
	private Properties doubleBackslashes(Properties prop) {
		Properties modifiedProp = new Properties();
		Iterator<Object> propKeys = prop.keySet().iterator();
		Object itemKey = null;
		while (propKeys.hasNext()) {
			itemKey = propKeys.next();

			StringBuffer buff = new StringBuffer((String) prop.get(itemKey));
			StringBuffer returnValue = new StringBuffer();
			int index = 0;
			while (buff.indexOf("\\", index) != -1) {
				returnValue = returnValue.append(
						buff.substring(index, buff.indexOf("\\", index)))
						.append("\\\\");
				index = buff.indexOf("\\", index) + 1;
			}
			returnValue.append(buff.substring(index));
			modifiedProp.put(itemKey, returnValue.toString());
		}
		return modifiedProp;
	}

	/**
	 * Acts only on configuration.properties. It adds the naming service line to the pending buffer
	 * and fills HOSTNAME, BASE_URI, QUEUE_CONNECTION_FACTORY, JAVA_HOME and PORT in propMap for
	 * marshallIEProperties.
	 */
	private void handleSpecialCases(File file, StringBuffer fileBuff,
			Map<String, String> propMap) throws IOException, Exception {
		String value;
		StringBuffer finalFileBuff = null;
		FileInputStream fis = null;

		Properties properties = new Properties();

		try {
			if (file.getName().indexOf(CONFIGURATION_PROPERTY_FILE) != -1) {
				fis = new FileInputStream(file);
				properties.load(fis);

				// The service name is present under its upper-cased key only when
				// configuration.properties had a line for it.
				if (propMap.get(CONFIG_SERVICE_NAME_PROPERTY.toUpperCase()) == null) {

					value = CONFIG_NAMING_SERVICE_PROPERTY + "="
							+ UserInputUtilities.getStringInput("NAMING_SERVICE");
				} else {// the service name was already collected
					value = CONFIG_NAMING_SERVICE_PROPERTY
							+ "="
							+ propMap.get(CONFIG_SERVICE_NAME_PROPERTY
									.toUpperCase());
				}

				// Buffered lines each end with "\n", so this becomes the file's last line, with no
				// trailing newline.
				fileBuff.append(value);

				// The host name comes from the local machine, not from the user.
				propMap.put(HOSTNAME, InetAddress.getLocalHost()
						.getCanonicalHostName());

				value = getUserInput(BASE_URI);
				// An empty answer falls back to the default, e.g. "" with default X gives X.
				value = propValue(value, DPAConfigurationUtility.properties.get(BASE_URI));
				propMap.put(BASE_URI, value);

				value = getUserInput(QUEUE_CONNECTION_FACTORY);
				value = propValue(value, DPAConfigurationUtility.properties.get(QUEUE_CONNECTION_FACTORY));
				propMap.put(QUEUE_CONNECTION_FACTORY, value);

				// This reads a system property literally named JAVA_HOME, not the JVM's java.home.
				if (System.getProperty(JAVA_HOME) != null) {
					propMap.put(JAVA_HOME,
							System.getProperty(JAVA_HOME));
				} else {
					System.out.println();
					value = getUserInput(JAVA_HOME);
					
					// With neither the system property nor an answer, setup cannot continue.
					if (null != value && value.length() > 0) {
						propMap.put(JAVA_HOME,value);
					} else {
						throw new DPAException(RESOURCE, utilResource.ERR_JAVA_HOME_MISSING,
								null);
					}
				}
				// Copies the listen port collected under its upper-cased key, from this file's lines
				// or from adapter.properties, which is processed first. Without one the port is left
				// empty, because the Hashtable rejects a null value.
				propMap.put(PORT, propValue(propMap.get(ADAPTER_PORT.toUpperCase()), ""));

			}
		} finally {
			if (null != fis) {
				fis.close();
			}
		}
	}

	/**
	 * Reads the specified property file
	 * 
	 * @param propertyFile
	 * @throws IOException
	 */
	public static void readDefaultProperties(File propertyFile)
			throws IOException {

		// Replaced on every call. Open and read failures are only printed, which leaves the
		// defaults empty or partly loaded.
		properties = new Properties();

		FileInputStream fis = null;
		try {

			fis = new FileInputStream(propertyFile);
			properties.load(fis);
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		} catch (IOException e1) {

			e1.printStackTrace();
		} finally {

			if (null != fis) {
				fis.close();
			}
		}
	}

	/**
	 * Prompts for one property and returns the text to store. Optional "name.help" text is printed
	 * wrapped, and "name.input" supplies the prompt. For password properties it saves the secret
	 * and returns a placeholder instead.
	 */
	private String getUserInput(String propName) throws IOException,
			DPAException {
		int index = 0;
		int dotIndex = 0;
		String firstLine = null;
		String secondLine = null;
		String value = null;
		Object defValue = properties.get(propName);

		Object input = properties.get(propName + ".input");
		// The test is a case-sensitive substring match, so "db.password" counts and "Password"
		// doesn't.
		String passwordPropName = propName.contains("password") ? propName
				: null;
		Object help = properties.get(propName + ".help");

		// if it's help.
		if (null != help) {
			System.out.println();

			String line = help.toString();
			// Each help row breaks at the first space at or after 55 characters past its start. A
			// 130-character text gives lineCount 2, and the remainder is printed after the loop. Rows
			// stop early once fewer than 55 characters are left.
			int size = 60;
			int lineCount = line.length() / size;
			int i = 0;
			Object ouput = null;
			System.out.println();
			for (int j = 0; j < lineCount && index + size - 5 <= line.length(); j++) {
				i = line.substring(index + size - 5, line.length()).indexOf(
						" ");
				if (i < 0) {
					System.out.println(line.substring(index, line.length()));
					index = line.length();
					continue;
				}
				System.out.println(line.substring(index, index + size - 5 + i));
				index = index + size - 5 + i + 1;

			}
			if (index != line.length()) {
				System.out.println(line.substring(index, line.length()));
			}
		}
		// if it's a password prop, validate the input
		if (null != passwordPropName) {

			if (null != input) {
				value = UserInputUtilities.readPassword(input.toString());
			} else if (null != passwordPropName && null == input) {
				value = UserInputUtilities.readPassword(propName);
			}
			// The secret is stored before returning. The property file then receives "encrypted."
			// plus the name, never the typed value.
			updatePropertyFileNKeyStore(propName, value);
			value = "encrypted." + propName;
		} else { // if it's a normal prop, validate the input
			// A default is offered only when both a default and an input prompt exist.
			if (null != defValue && null != input) {
				value = UserInputUtilities.getStringInput(input.toString(),
						defValue.toString());

			} else if (null == defValue && null != input) {
				value = UserInputUtilities.getStringInput(input.toString());
			} else {
				// With a default but no prompt text, the name is used as the prompt. An empty
				// answer then lets updateConfigFile fall back to the default.
				value = UserInputUtilities.getStringInput(propName);

			}
		}

		return value;
	}

	/**
	 * Returns value when it is non-empty, otherwise the default's text, otherwise null. For
	 * example, ("", 61616) gives "61616".
	 */
	private String propValue(String value, Object defaultValue) {
		String tempValue = null;
		if (null != value && value.length() > 0) {
			tempValue = value;
		} else {
			if (null != defaultValue) {
				tempValue = defaultValue.toString();
			}
		}
		return tempValue;
	}

	/**
	 * Rewrites the start script. Lines naming a tracked property get the collected value,
	 * WPCCommon settings are inserted for CAD adapters, and stale WPCCommon lines are removed.
	 */
	@SuppressWarnings("rawtypes")
	private void updatePropFiles(File file, Map propMap,
			ArrayList<String> adapterProperties) throws IOException,
			DPAException {

		createBackUpFile(file);

		int equalIndex_ = -1;
		String value = null;

		StringBuffer fileBuffer = new StringBuffer();

		String openBrace_ = start;
		int openBraceIndex_ = -1;

		int len = -1;

		// Content is null when WPCCommon.bat is missing, and isCADAdapter then returns false.
		ArrayList<String> propertiesData = populateProperties();
		String toBeAppendedContent = readWPCPropertyFile(adapterHome,
				propertiesData);

		// More than six of the listed properties in the WPCCommon content
		// mark a CAD adapter; only then is that content inserted before
		// the DADAPTER_HOME line of the start adapter file.
		boolean appendFile = isCADAdapter(toBeAppendedContent,
				propertiesData);

		BufferedReader br = null;
		String line = null;
		int index = -1;

		br = new BufferedReader(new FileReader(file));
		while ((line = br.readLine()) != null) {
			// the property list check matches a leading space, so it needs
			// the untrimmed line
			String untrimmedLine = line;
			line = line.trim();
			StringBuffer buffer = new StringBuffer();
			// With the list WPC_HOME, JAVA_HOME, ADAPTER_HOME, "set JAVA_HOME=x" gives index 1.
			// "set DADAPTER_HOME" doesn't match, because " ADAPTER_HOME" is absent.
			if ((index = getPropIndex(line, adapterProperties)) != -1
					&& line.indexOf(IGNORE_STRING) != 0 && line.indexOf(IGNORE_STRING_HASH) != 0) { //$NON-NLS-1$

				openBraceIndex_ = line.indexOf(openBrace_);
				// lines without a "<" are split at the "="
				len = openBraceIndex_ < 0 ? line.indexOf("=") : openBraceIndex_ - 1;

				buffer = buffer
						.append(line.substring(0, len)).append("=") //$NON-NLS-1$
						.append(propMap.get(adapterProperties.get(index)));
				fileBuffer.append(buffer + "\n");

			} else {
				if (line.indexOf(DADAPTER_HOME) > -1 && appendFile
						&& (START_ADAPTER_FILE).contains(file.getName())) {
					buffer = buffer.append(toBeAppendedContent).append(line);
					fileBuffer.append(buffer + "\n");
				} else if (!containsAnyProperty(untrimmedLine, propertiesData)) {
					buffer = buffer.append(line);
					fileBuffer.append(buffer + "\n");
				}

			}

		}
		br.close();

		// Overwrites the script. The backup was made at the start of this method.
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
		bufferedWriter.write(fileBuffer.toString());
		bufferedWriter.close();
	}

	/**
	 * This method reads the WPCCommon file and returns the lines that contain
	 * one of the given properties; the result is used to extend the parsed
	 * adapter property file
	 * 
	 * @param adapterHome
	 * @param adapterProperties
	 * @return
	 * @throws DPAException
	 */
	private String readWPCPropertyFile(String adapterHome,
			ArrayList<String> adapterProperties) throws DPAException {
		BufferedReader br = null;
		Object[] details = null;

		StringBuffer toBeAppendedContent = new StringBuffer(100);
		// Looks in the bin folder beside the adapter home, i.e. under its parent directory.
		String wpcCommonBatPath = adapterHome + "\\..\\bin\\" + WPCCOMMON_BAT;

		File f = new File(wpcCommonBatPath);

		// A missing file is only a warning. Callers treat null as "no content".
		if(!f.exists()){
			System.out.println("WARNING: "+LocaleUtilities.localize(RESOURCE, utilResource.ERR_FILE_NOT_FOUND, new Object[] { f.getName(),
					f.getParent() }));
			return null;
		}
		try {
			String line = null;
			br = new BufferedReader(new FileReader(f));
			while ((line = br.readLine()) != null) {
				// Each kept line is copied unchanged and followed by "\n".
				if (containsAnyProperty(line, adapterProperties)) {
					toBeAppendedContent.append(line);
					toBeAppendedContent.append("\n");
				}
			}
			br.close();
		} catch (FileNotFoundException fnfe) {
			details = new Object[] { f.getName(), f.getParent() };
			throw new DPAException(RESOURCE, utilResource.ERR_FILE_NOT_FOUND, details);
		} catch (IOException ioe) {
			details = new Object[] { f.getName() };
			throw new DPAException(RESOURCE, utilResource.ERR_READING_FILE, details);
		}

		// Returns "" when the file exists but no line matches.
		return toBeAppendedContent.toString();
	}

	/**
	 * 
	 * This method returns the list of properties looked for in the
	 * WPCCommon file and in the START_ADAPTER_FILE.
	 * 
	 * @return
	 */
	private ArrayList<String> populateProperties() {
		ArrayList<String> listProp = new ArrayList<String>(10);
		listProp.add(IDEAS_PARAM);
		listProp.add(IDEAS_VERSION);
		listProp.add(IT_PRODUCT);
		listProp.add(IT_CONFIG);
		listProp.add(IT_DOMAIN);
		listProp.add(IT_LICENSE);
		listProp.add(SDRC);
		listProp.add(LM_LICENSE);
		// With containsAnyProperty's added space, QUOTED_PATH matches " \"PATH" as in set "PATH=, and
		// SPACED_PATH needs two spaces before PATH. SDRC_ matches any name starting with it.
		listProp.add(QUOTED_PATH);
		listProp.add(SPACED_PATH);
		return listProp;
	}

	/**
	 * This method will check the passed lineContent with the list proeprties
	 * 
	 * @param lineContent
	 * @param listProp
	 * @return
	 */
	private boolean containsAnyProperty(String lineContent, ArrayList<String> listProp) {
		// A null list matches nothing. A match needs a space before the name, so "set IT_LICENSE="
		// matches and "IT_LICENSE=" at line start doesn't.
		if (null != listProp) {
			boolean result = false;
			int length = listProp.size();
			for (int i = 0; i < length; i++) {
				// the property name has to be preceded by a space
				if (lineContent.indexOf(" " + listProp.get(i)) > -1) {
					result = true;
					break;
				}
			}
			return result;
		} else {
			return false;
		}
	}

	/**
	 * This method checks whether the passed content belongs to a CAD type
	 * adapter
	 * 
	 * @param toBeAppendedContent
	 * @param listProp
	 * @return
	 */
	private boolean isCADAdapter(String toBeAppendedContent,
			ArrayList<String> listProp) {

		// Counts list entries found anywhere in the content, without the leading-space rule. With
		// the ten listed names, seven found makes it true and six doesn't.
		int counter = 0;
		boolean appendFile = false;

		if (null != listProp && null != toBeAppendedContent) {

			for (int i = 0; i < listProp.size(); i++) {
				if (toBeAppendedContent.indexOf(listProp.get(i)) > -1) {
					++counter;
				}
				if (counter > 6) {
					appendFile = true;
				}
			}
		}
		return appendFile;
	}

	/**
	 * Returns the first list position whose name follows a space, so the list order decides which
	 * property a line gets.
	 */
	private int getPropIndex(String line, ArrayList<String> propNames) {
		for (int i = 0; i < propNames.size(); i++) {

			if (line.indexOf(" " + propNames.get(i)) != -1) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Requires readDefaultProperties to have run. A missing supported.tasks entry gives null.
	 */
	private String getSupportedTasks() {
		logger.debug("Fetching supported tasks..");
		return properties.getProperty(SUPPORTED_TASKS);
	}
	
	/**
	 * Records the property name in validProperties.list inside the keystore's base directory, then
	 * stores the value in the WTKeyStore under "encrypted." plus the name. That is the same
	 * placeholder getUserInput writes to the property file.
	 */
	private void updatePropertyFileNKeyStore(String propName, String value)
			throws DPAException, IOException {
		File file = null;
		WTKeyStore ks = new WTKeyStore(adapterHome);
		try {

			String propKey = null;
			FileOutputStream fos = null;

			file = new File(ks.getBaseFilePath(adapterHome) + File.separator
					+ VALID_PROPERTY_FILE);
			System.out.println("DPAConfigurationutlityt: updateed file path = "
					+ file.getAbsolutePath());
			if (file.exists()) {

				// The name is appended only when the list doesn't already contain it, so a rerun
				// adds no duplicates.
				if (!(WTKeyStoreUtil.getPropertiesFromFile(file)
						.contains(propName))) {
					fos = new FileOutputStream(file, true);
					fos.write((propName + "\n").getBytes());

				}
			} else {
				// Opening in append mode creates the list file when it is absent.
				fos = new FileOutputStream(file, true);
				fos.write((propName + "\n").getBytes());
			}
			if (null != fos) {
				fos.close();
			}

		} catch (Exception e) {
			Object[] details = { file.getName() };
			throw new DPAException(RESOURCE, utilResource.ERR_WRITING_FILE, details);
		}

		// This runs only after the list was updated. A failure here leaves the name listed and is
		// reported as a DPAException.
		try {
			// Updating the keystore value
			ks.put("encrypted." + propName, value);
		} catch (Exception e) {
			Object[] details = { propName };
			throw new DPAException(RESOURCE, utilResource.ERR_SAVING_KEY_VALUE, details);
		}

	}
}
