/*
 * Defines the message keys of a Windchill list resource bundle for the toolkit's utility errors
 * and prompts. Each constant's value is the lookup key, and its RBEntry annotation holds the text.
 * Most keys are numeric strings, two are the constants' own names, and the numbers 26, 54 and 55
 * are not used. Placeholders such as {0} and {1} take, in order, the arguments supplied when a
 * message is formatted.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The bundle identifier is the same as this class's fully qualified name.
 */
@RBUUID("com.lorlevik.dpa.toolkit.adapter.util.utilResource")
public final class utilResource extends WTListResourceBundle {

	/**
	 * Callers look up the text by the string value, not the field name, so changing a value
	 * changes which message an existing key resolves to.
	 */
	@RBEntry("The conflict code cannot be NULL.")
	public static final String ERR_CONFLICT_CODE_NULL = "0";

	@RBEntry("The Resolution object cannot be null.")
	public static final String ERR_RESOLUTIONS_NULL = "1";

	@RBEntry("The file name cannot be null.")
	public static final String ERR_FILE_NAME_NULL = "2";

	/**
	 * Takes one argument, the path that turned out to be a directory.
	 */
	@RBEntry("The file name cannot be directory. {0} is a directory")
	public static final String ERR_FILE_IS_DIR = "3";

	@RBEntry("The object identifier cannot be null.")
	public static final String ERR_OBJECT_ID_NULL = "4";

	@RBEntry("The validation of Input parameters failed. Some required keys are missing in the input keys passed.")
	public static final String ERR_INVALID_INPUT_KEYS = "5";

	@RBEntry("Error while reading the webject information from the plug-in.xml file.")
	public static final String ERR_WEBJECT_INFO_MISSING = "6";

	@RBEntry("The webject is null.")
	public static final String ERR_NULL_WEBJECT = "7";

	/**
	 * One message covers two causes: the file is missing at the URL, or the user lacks the
	 * privileges.
	 */
	@RBEntry("Unable to download the file. Either the file is missing on the provided URL or the user may not have the privileges.")
	public static final String ERR_UNABLE_TO_DOWNLOAD = "8";

	@RBEntry("Unknown error is thrown by the overridden method.")
	public static final String ERR_USER_PROCESS = "9";

	@RBEntry("The validation of Output parameters failed. Some required keys are missing in the output keys created.")
	public static final String ERR_INVALID_OUTPUT_KEYS = "10";

	@RBEntry("Unable to upload the file. ")
	public static final String ERR_UNABLE_TO_UPLOAD = "11";

	@RBEntry("Error occurred while writing the conflict file. Conflict needs to be associated with list of objects.")
	public static final String ERR_WRITING_CONFLICTS = "12";

	/**
	 * Entries 13 through 18 concern locating and reading the public and private key files.
	 */
	@RBEntry("The directory path which specifies the location of public and private key is null.")
	public static final String DIR_PATH_NULL = "13";

	/**
	 * The single argument is the directory path that was checked.
	 */
	@RBEntry("The directory path passed is not a valid path or doesn't exists {0}.")
	public static final String DIR_PATH_NOT_EXISTS = "14";

	@RBEntry("Unable to read the public key. The public key may be corrupt.")
	public static final String PUBLIC_KEY_CORRUPT = "15";

	@RBEntry("The path specified doesn't contains the Public Key {0}.")
	public static final String PUBLIC_KEY_NOT_FOUND = "16";

	@RBEntry("The path specified doesn't contains the Private Key {0}.")
	public static final String PRIVATE_KEY_NOT_FOUND = "17";

	@RBEntry("Unable to read the private key. The private key may be corrupt.")
	public static final String PRIVATE_KEY_CORRUPT = "18";

	@RBEntry("Unable to locate the distributed properties file.")
	public static final String DIST_PROC_NOT_FOUND = "19";

	@RBEntry("Error occurred while writing the PublicPrivate key.")
	public static final String ERROR_WHILE_WRITING = "20";

	@RBEntry("The verification failed to verify the signed certificate. The message is invalid.")
	public static final String ERR_VERIFICATION_FAILED = "21";

	@RBEntry("Error occurred while decrypting the encoded data.")
	public static final String ERROR_WHILE_DECRYPTING = "22";

	@RBEntry("Error occurred while encoding the data.")
	public static final String ERROR_WHILE_ENCRYPTING = "23";

	@RBEntry("Error occurred while initializing the cipher.")
	public static final String ERROR_WHILE_INITIALIZING_CIPHER = "24";

	/**
	 * {0} is the property name. The next key jumps from 25 to 27.
	 */
	@RBEntry("Unable to find the entry for property {0} in the property file.")
	public static final String ERROR_PROP_NOT_FOUND = "25";

	@RBEntry("Unable to create the {0} file.")
	public static final String ERR_UNABLE_CREATE_FILE = "27";

	@RBEntry("Error occurred while reading file {0}.")
	public static final String ERR_READING_FILE = "28";

	/**
	 * Takes two arguments in this order: the file name, then the directory that was searched.
	 */
	@RBEntry("Unable to find the file {0} in the directory {1}.")
	public static final String ERR_FILE_NOT_FOUND = "29";

	@RBEntry("Error occurred while writing the file {0}.")
	public static final String ERR_WRITING_FILE = "30";

	@RBEntry("JAVA_HOME is a required field. Please specify the JAVA HOME.")
	public static final String ERR_JAVA_HOME_MISSING = "31";

	@RBEntry("The diagnose tool is not configured. Diagnose tool helps in checking the health of the job. Please read the manual for Diagnose tool configuration.")
	public static final String WAR_DIAGNOSE_QUEUE_NOT_SUBSCRIBE = "32";

	/**
	 * The angle brackets are literal text, shown to the user as part of the usage line.
	 */
	@RBEntry("Please specify the property file as the argument with the command. <command_prompt>configureAdapter.bat <property file name>")
	public static final String ERR_FILE_ARG_MISSING = "33";

	/**
	 * {0} names the task and {1} the place where it is not supported.
	 */
	@RBEntry("{0} is not supported at {1}.")
	public static final String ERR_TASK_NOT_SUPPORTED = "34";

	/**
	 * Shows the expected property format: a comma separated list under supported.tasks.
	 */
	@RBEntry("Please specify the supported tasks in the property file - supported.tasks=<comma separated list of tasks>")
	public static final String ERR_SUPPORTED_TASKS_MISSING = "35";

	@RBEntry("Key values cannot be null.")
	public static final String ERR_KEY_NULL = "36";

	/**
	 * Entries 37 through 41 are prompts and progress lines for property encryption rather than
	 * errors. Where a placeholder appears, {0} is the property name.
	 */
	@RBEntry("Enter a new value for the {0} property:")
	public static final String SIP_PASSWORD_PROMPT = "37";

	@RBEntry("Processing property: {0}")
	public static final String SIP_PROCESSING_PROPERTY = "38";

	@RBEntry("It appears that the property {0}, was encrypted and then reverted. This property will not be encrypted.")
	public static final String SIP_MIGRATED_PROPERTY_WAS_ENCRYPTED = "39";

	@RBEntry("{0} was successfully encrypted.")
	public static final String SIP_MIGRATED_PROPERTY = "40";

	@RBEntry("Updating property...")
	public static final String SIP_UPDATING_PROPERTY = "41";

	@RBEntry("Product Root cannot be null.")
	public static final String ERR_PRODUCT_ROOT_NULL = "42";

	/**
	 * Entries 43 through 45 report failures when removing, adding or reading keys, and each takes
	 * the key as {0}.
	 */
	@RBEntry("Could not remove the key: ({0}).")
	public static final String ERR_REMOVING_KEY = "43";

	@RBEntry("Error adding the key: ({0}).")
	public static final String ERR_SAVING_KEY_VALUE = "44";

	@RBEntry("Error getting the value from the KeyStore file for key: ({0}).")
	public static final String ERR_FECTHING_KEY = "45";

	@RBEntry("Unable to clean the temporary folder.")
	public static final String ERR_CLEAN_PROCESS = "46";

	@RBEntry("{0} adapter started.")
	public static final String INFO_ADAPTER_STARTED = "47";

	@RBEntry("Adapter is busy and cannot process further request.")
	public static final String ADAPTER_BUSY = "48";

	@RBEntry("Missing Required Input Parameter - {0}.")
	public static final String ERR_MISSING_REQD_INPUT_PARAM = "49";

	/**
	 * Entries 50 through 52 report initialization failures in the same wording, and 53 reports a
	 * start failure.
	 */
	@RBEntry("Initializing Gateway Adapter Failed. Error occurred while loading jars.")
	public static final String ERR_JARS_LOADING_FAILED = "50";

	@RBEntry("Initializing Gateway Adapter Failed. Property file not found - {0}.")
	public static final String ERR_PROP_FILE_NOT_FOUND = "51";

	@RBEntry("Initializing Gateway Adapter Failed. Error while creating a new instance of NamingService.")
	public static final String ERR_INITIALIZING_NAMING_SERVICE = "52";

	@RBEntry("Starting Gateway Adapter Failed. Error while creating Socket Access.")
	public static final String ERR_CREATING_SOCKET_ACCESS = "53";

	/**
	 * The key is the constant's own name instead of a number. {0} lists the keys and {1} names
	 * where they were expected.
	 */
	@RBEntry("{0} keys are either missing or their values are not provided in {1}")
	public static final String MISSING_REQUIRED_KEYS = "MISSING_REQUIRED_KEYS";

	/**
	 * {0} names the file that holds the bad keys, and {1} is the service name that every key must
	 * start with.
	 */
	@RBEntry("Initializing Gateway Adapter Failed. Invalid Keys in {0} . All keys should start with the service name - {1}.")
	public static final String ERR_INVALID_INPUT_KEY = "56";

	/**
	 * Takes four arguments: an entry and its file, then the entry and file whose value it must
	 * match.
	 */
	@RBEntry("Initializing Gateway Adapter Failed. Value for entry - {0} - in {1} , should match with the value of entry - {2} - in {3}.")
	public static final String ERR_VALUE_MISMATCH = "57";

	/**
	 * Like MISSING_REQUIRED_KEYS, this one is keyed by its own name, and it takes no arguments.
	 */
	@RBEntry("Initializing Gateway Adapter Failed. Invalid configuration. Check error logs")
	public static final String INVALID_CONFIGURATION = "INVALID_CONFIGURATION";
}
