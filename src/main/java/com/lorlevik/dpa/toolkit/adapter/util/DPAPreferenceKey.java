package com.lorlevik.dpa.toolkit.adapter.util;

/**
 * <br><b><font color="#800080">Title:</font></b>
 * <br>	<font color="#008000">Class Name: </font>DPAPreferenceKey
 */
public interface DPAPreferenceKey {

	/** 
	 * DPA Home.
	 */	
	public static final String HOME = "adapter.home";
	
	/** 
	 * Naming Service to be used during task execution
	 */	
	public static final String NAMING_SERVICE_NAME = "com.lorlevik.dpa.toolkit.namingServiceName";
	
	/** 
	 * InfoEngine Service to be used during task execution.
	 */	
	public static final String SERVICE_NAME = "com.lorlevik.toolkit.serviceName";
	
	/** 
	 * Queue host port used to register with the queue server
	 */	
	public static final String LISTEN_PORT = "com.lorlevik.dpa.toolkit.listenPort";		
	
	/** 
	 * Subscribe onto Queue.
	 */	
	public static final String SUBSCRIBE_CLASS_NAME = "com.lorlevik.dpa.toolkit.subscribeClassName";
	
	/** 
	 * Queue Webject Name.
	 */	
	public static final String SUBSCRIBE_WEBJECT_NAME = "com.lorlevik.dpa.toolkit.subscribeWebjectName";
	
	/** 
	 * Queue Name used during task execution.
	 */	
	public static final String QUEUE_NAME = "com.lorlevik.dpa.toolkit.queueName";
	
	/** 
	 * Backup Queue Name used during task execution.
	 */	
	public static final String BACKUP_QUEUE_NAME = "com.lorlevik.dpa.toolkit.backup.queueName";
	
	/** 
	 * Task to be executed in InfoEngine.
	 */	
	public static final String EXECUTE_TASK = "com.lorlevik.dpa.toolkit.executeTask";
	
	/** 
	 * Where Clause.
	 */	
	public static final String SUBSCRIBE_WHERE = "com.lorlevik.dpa.toolkit.subscribeWhereClause";
	
	/** 
	 * FTP Server used during Get, Push & Acknowledgement process.
	 */	
	public static final String FTP_SERVER = "com.lorlevik.dpa.toolkit.ftp.server";

	/** 
	 * FTP username.
	 */		
	public static final String FTP_USERNAME = "com.lorlevik.dpa.toolkit.ftp.username";
	
	/** 
	 * FTP password.
	 */	
	public static final String FTP_PASSWORD = "com.lorlevik.dpa.toolkit.ftp.password";
	
	/** 
	 * HTTP servlet name.
	 */	
	public static final String HTTP_SERVLET = "com.lorlevik.dpa.toolkit.http.servlet";
	
	/** 
	 * Location where the model and source files to be placed.
	 */	
	public static final String HTTP_FILE_VAULT = "com.lorlevik.dpa.toolkit.http.filevault";
	
	/** 
	 * Adapter Supported Task.
	 */	
	public static final String ADAPTER_SUPPORTED_TASKS = "com.lorlevik.dpa.supportedTasks";	
	
	/** 
	 * Number of Jobs can be executed in InfoEngine.
	 */	
	public static final String JOB_EXECUTION = "com.lorlevik.dpa.toolkit.maxjobcount";
	
	/** 
	 * Staging location, where the metadata files will be placed.
	 */	
	public static final String STAGING_AREA = "com.lorlevik.dpa.toolkit.stagingarea";

	/** 
	 * Windchill URL.
	 */			
	public static final String WINDCHILL_URL = "com.lorlevik.dpa.toolkit.windchill.url";	
	
	/** 
	 * Windchill user name.
	 */	
	public static final String USERNAME = "com.lorlevik.windchill.username";
	
	/** 
	 * Windchill user password.
	 */	
	public static final String PASSWORD = "com.lorlevik.windchill.password";
	
	/** 
	 * Windchill adapter name.
	 */	
	public static final String WINDCHILL_ADAPTER = "windchill.instance";
	
	/** 
	 * Windchill adapter authentication pre fix flag
	 */	
	public static final String AUTH_PREFIX_ENABLED = "com.lorlevik.windchill.auth.enableAuthPrefix";
	
	/** 
	 * Windchill adapter authentication pre fix name.
	 */	
	public static final String AUTH_PREFIX = "com.lorlevik.windchill.auth.authPrefix";
	
	/** 
	 * Windchill adapter authentication trusted flag.
	 */	
	public static final String AUTH_PREFIX_TRUSTED_AUTH_PARAMS_ENABLED = "com.lorlevik.windchill.auth.addTrustedAuthParam";
	
	/** 
	 * Windchill adapter trusted authentication parameter.
	 */	
	public static final String DEFAULT_USER_REQUEST_PARAMETER = "wt.effectiveUid";

	/** 
	 * Windchill adapter authentication delegation class.
	 */	
	public static final String CUSTOM_AUTH_DELEGATE_CLASS = "com.lorlevik.windchill.auth.authDelegateClass";
	
	/**
	 * Windchill Adapter Configuration from adapter.properties.
	 */
	public static final String IE_PROP_FILE = "com.lorlevik.dpa.toolkit.propFile";
	
	/** 
	 * Lib path.
	 */		
	public static final String ADAPTER_LIB_DIR = "adapter.lib";
	
	/** 
	 * Location of tasks sent by infoengine.
	 */	
	public static final String ADAPTER_TASK_ROOT="adapter.task.root";
	
	/** 
	 * Bin path.
	 */	
	public static final String ADAPTER_BIN_DIR = "adapter.bin";
	
	/** 
	 * XML schemas path.
	 */	
	public static final String ADAPTER_SCHEMA_DIR = "adapter.schema";
	
	/** 
	 * XML path.
	 */	
	public static final String ADAPTER_XML_DIR = "adapter.xml";
	
	/** 
	 * Temporary path.
	 */	
	public static final String ADAPTER_TEMP_DIR = "adapter.temp";
	
	/** 
	 * Library path.
	 */	
	public static final String ADAPTER_SRCLIB = "adapter.srclib";
	
	/**
	 * WEB-INF path.
	 */
	public static final String ADAPTER_WEBINF = "adapter.codebase.webinf";
	
	/**
	 * WEB-INF lib path.
	 */
	public static final String ADAPTER_WEBINF_LIB = "adapter.codebase.webinf.lib";
	
	/** 
	 * Calling adapter Logfile path.
	 */	
	public static final String LOG_FILE = "com.lorlevik.dpa.toolkit.logFile";
		
	/** 
	 * Verbose log.
	 */	
	public static final String LOG_VERBOSE = "com.lorlevik.dpa.toolkit.log.verbose";
	
	/** 
	 * Verbose debugs.
	 */	
	public static final String LOG_VERBOSE_DEBUG = "com.lorlevik.dpa.toolkit.log.verboseDebug";
	
	/** 
	 * Verbose Statistics.
	 */	
	public static final String LOG_VERBOSE_STAT = "com.lorlevik.dpa.toolkit.log.verboseStat";
	
	/** 
	 * Verbose Deletion of Temporary files.
	 */	
	public static final String DELETE_TEMP_FILES = "com.lorlevik.dpa.toolkit.deletetempfiles";
	
	/** 
	 * Verbose Error Report.
	 */	
	public static final String  LOG_VERBOSE_ERROR = "com.lorlevik.dpa.toolkit.log.verboseError";

	/** 
	 * Verbose Audit Report.
	 */	
	public static final String  LOG_VERBOSE_AUDIT = "com.lorlevik.dpa.toolkit.log.verboseAudit";
	
	/** 
	 * Adapter Xml versions.
	 */	
	public static final String ADAPTER_XML = "com.lorlevik.dpa.toolkit.core.adapter.webjects.xml";
	
	/** 
	 * Plugin Xml versions.
	 */	
	public static final String ADAPTER_PLUGIN_XML = "com.lorlevik.dpa.toolkit.core.adapter.plugin.webjects.xml";
	
}
