/*
 * Starts a drawing package adapter, from either of two entry paths: main() reads its paths from
 * DPAConfiguration, while initialize() takes them from an input map and is then followed by
 * startAdapter(). Both paths load the library jars and set up the Info*Engine naming service and
 * LogWriter before building a SocketAccess whose run() serves requests, with DPAdapterImpl as the
 * webject class. The steps share static state (serviceName, fromFile, log, access and the dp*
 * paths), so the order matters. initializeNamingService must run before createSocketAccess,
 * because it fills serviceName, fromFile and log, which that method reads.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import com.infoengine.au.IEProperties;
import com.infoengine.au.NamingService;
import com.infoengine.au.SocketAccess;
import com.infoengine.au.SocketAccessException;
import com.infoengine.log.LogWriter;
import com.infoengine.object.ObjectDestination;
import com.infoengine.procunit.task.TaskProcessorImpl;
import com.lorlevik.dpa.toolkit.adapter.util.DPAClassLoader;
import com.lorlevik.dpa.toolkit.adapter.util.DPAConfiguration;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;
import com.lorlevik.dpa.toolkit.adapter.util.utilResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.PropertyConfigurator;

/**
 * This is the Main Class for any drawing package adapter which initiates the CAD
 * Package specific configuration and naming service.
 * This class also has the method to start the adapter webject which listens on requests
 * from Windchill
 */

public class DPAdapterMain {

	public static final DPALogger logger = DPALogger.getLogger(DPAdapterMain.class);

	private static final String LOGTAG = "DPAdapterMain - ";
	private static final String RESOURCE = utilResource.class.getName();

	private static final String ADAPTER_HOME = "ADAPTER_HOME";
	private static final String ADAPTER_PROPS = "ADAPTER_PROPS";
	private static final String ADAPTER_LIB = "ADAPTER_LIB";
	private static final String JAVA_HOME = "JAVA_HOME";
	private static final String LOG4J_PROPS = "LOG4J_PROPS";
	private static final String LOG4J_PROPS_FILE = "log4j.properties";

	public static String jobStatus;
	
	/**
	 * Set by initializeNamingService. It is used as the VM name, as the prefix of the port system
	 * property and as the name the service is registered under.
	 */
	private static String serviceName;
	/**
	 * True only when the property file was given as a URL or path. createSocketAccess then
	 * registers the service and picks DPATaskProcessorImpl over TaskProcessorImpl.
	 */
	private static boolean fromFile = false;
	/**
	 * The LogWriter handed to SocketAccess; initializeNamingService either creates it or reuses
	 * the global one.
	 */
	private static LogWriter log;

	/**
	 * Filled by setAdapterParams and configureLog4j from the input map; loadJars reads the lib and
	 * Java home values.
	 */
	private static String dpAdapterHome, dpPropertiesDir, dpAdapterLib, dpJavaHome, dpLogPropFileName;

	private static String lib = "lib";

	/**
	 * Written by createSocketAccess and read by startGatewayAdapter, so it must be created before
	 * the gateway is started.
	 */
	private static SocketAccess access = null;

	/**
	 * Standalone start path that takes its paths from DPAConfiguration rather than from an input
	 * map, then runs the listener on the calling thread.
	 */
	public static void main(String[] args) {
		logger.warn("Please use DPStartAdapter class. The use of this method is not advisable");
		if(logger.isDebugEnabled())
			logger.debug(LOGTAG + "main() : START");
		try {

		    // Cleared so that only initializeNamingService decides whether the property file came
		    // from an explicit path.
		    fromFile = false;
		    String adapterHome = null;
		    String adapterLib = null;

		    try {
		        adapterHome = DPAConfiguration.getConfiguration("adapter.home");
		        // adapter.lib is taken as relative to adapter.home. For example, home "/opt/dpa"
		        // and lib "lib" give "/opt/dpa/lib" on Unix.
		        adapterLib = adapterHome + File.separator
		                + DPAConfiguration.getConfiguration("adapter.lib");
		        if(logger.isDebugEnabled()){
		        	logger.debug("adapterHome : " + adapterHome);
		        	logger.debug("adapterLib : " + adapterLib);
		        }
		    } catch (DPAException e) {
		        e.printStackTrace();
		        logger.error("Exception while reading configuration properties.");
		        // Every later step needs these paths, so the process exits with status 1 instead
		        // of going on.
		        System.exit(1);
		    }

		    //Step 1 : Load the classes in Common library folder
		    DPAClassLoader.loadAllJars(new File(adapterLib));
		    logger.debug("Successfully loaded jars.");

		    //Step 2 : Initialize Naming Service
		    try {
		        initializeNamingService();
		        logger.debug("Successfully initialized Naming service.");
		    } catch (DPAException e) {
		        e.printStackTrace();
		        logger.error("Exception while initialising Naming Service.");
		        System.exit(1);
		    }

		    //Step 3 : Create the SocketAccess
		    try {
		        access = createSocketAccess();
		    } catch (DPAException e) {
		        e.printStackTrace();
		        logger.error("Exception while creating Socket Access.");
		        System.exit(1);
		    }
			logger.debug("Successfully created Socket Access.");
	    
			// Runs the listener on the main thread, so the line after it is reached only once
			// run() returns.
			startGatewayAdapter();
			logger.debug("Gateway Adapter Started Successfully.");
		} catch (IOException e) {
			e.printStackTrace();
	        logger.error("Exception while loading jars.");
			logger.debug(LOGTAG + "main() : END");
			System.exit(1);
		}
	    if(logger.isDebugEnabled())
	    	logger.debug(LOGTAG + "main() : END.");
	}

	/**
	 * @param inputParams the adapter input parameters
	 * @throws DPAException
	 */
	public static void initialize(Map inputParams) throws DPAException{

		// Runs before validation, so it checks ADAPTER_HOME or LOG4J_PROPS itself; it also makes
		// log4j ready for the logging below.
		configureLog4j(inputParams);

		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "Initializing the DPAdapter : START.");
			logger.debug("Input Parameter Map - " + inputParams);
		}

		DPAdapterInputsValidator.validateInputs(inputParams);

		if(logger.isInfoEnabled())
			logger.info(LOGTAG + "Validated the Inputs.");
		setAdapterParams(inputParams);

		if(logger.isInfoEnabled()){
			logger.info(LOGTAG + "Set Adapter Params.");
		}

		// Depends on the dpAdapterLib and dpJavaHome values that setAdapterParams just set.
		loadJars();
		if(logger.isInfoEnabled()){
			logger.info(LOGTAG + "Loaded the dependant jars.");
		}

		// Must come before startAdapter, since createSocketAccess reads serviceName, fromFile and
		// log, which are set here.
		initializeNamingService();
		if(logger.isInfoEnabled()){
			logger.info(LOGTAG + "Initialized the Naming Service.");
		}

		if(logger.isDebugEnabled())
			logger.debug(LOGTAG + "Initializing the DPAdapter : END.");
	}

	/**
	 *
	 * This method initializes the Naming service
     *
	 */
	protected static void initializeNamingService() throws DPAException{
		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "initializeNamingService : START.");
		}

		String namingServiceName = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.namingServiceName");
		// A property file given as a URL or path is used as is;
		// otherwise it is looked up under the web-inf codebase.
		String resourceName;
		String propFile = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.propFile");
		String adapterHome = DPAConfiguration.getConfiguration("adapter.home");

		// For example, "file:/opt/x.properties", or "conf/x.properties" on Unix, is used as is. A
		// bare "x.properties" becomes adapterHome/webinf-codebase/x.properties.
		if (propFile.startsWith("file:/") || propFile.contains(File.separator))
		{
		  resourceName = propFile;
		  fromFile = true;
		}
		else
		{
		  resourceName = adapterHome + File.separator + DPAConfiguration.getConfiguration("adapter.codebase.webinf") +
		  File.separator + propFile;
		}

		serviceName = DPAConfiguration.getConfiguration("com.lorlevik.toolkit.serviceName");
		try
		{
		  // The naming service is created only once per VM; a second call keeps the existing
		  // instance and its property file.
		  if ( NamingService.getInstance() == null )
		  {
		    NamingService.setVMName(serviceName);
		    NamingService.newInstance(namingServiceName, resourceName, null);
		    NamingService.setGlobalProperties();
		  }
		  else if (LogWriter.log.verboseInfo)
		  {
		    LogWriter.log.println("info", "IOAdapter.main: Naming service is already initialized.");
		  }
		}
		catch(FileNotFoundException e)
		{
			if(logger.isDebugEnabled()){
				logger.debug(resourceName + " : property file not found.");
				logger.debug(LOGTAG + "initializeNamingService : END.");
			}
		  // A missing property file gets its own error key that carries the resolved path; any
		  // other failure maps to ERR_INITIALIZING_NAMING_SERVICE.
		  throw new DPAException(e, RESOURCE, utilResource.ERR_PROP_FILE_NOT_FOUND, new Object[] {resourceName});
		}
		catch(Exception e)
		{
			if(logger.isDebugEnabled()){
				logger.debug("Error while creating a new instance of NamingService.");
				logger.debug(LOGTAG + "initializeNamingService : END.");
			}
		  throw new DPAException(e, RESOURCE, utilResource.ERR_INITIALIZING_NAMING_SERVICE, null);
		}

		String logFileName, verboseStr;

		/* If Logwriter is not already initialized by NamingService.newInstance(...)
		 * call, we need to initialize it here
		 */
		String who = LogWriter.log.getServiceName();
		// The log file name defaults to serviceName when com.lorlevik.dpa.toolkit.logFile is unset.
		if (who == null) {
		  logFileName = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.logFile",serviceName);
		  log = new LogWriter(logFileName, serviceName);
		  LogWriter.setLog(log);
		} else {
		  log = LogWriter.log;
		  log.println("info", serviceName + ": log is owned by " + who);
		}

		log.println("info", serviceName + ": log is owned by " + who);
		log.println("Service Name  = " + serviceName);
		log.println("Naming Service Name  = " + namingServiceName);
		log.println("Resource Name  = " + resourceName);

		/* Set LogWriter flags */
		verboseStr = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.log.verbose", "true");
		// Any value other than "true", ignoring case, turns the flag off. For example, "TRUE"
		// enables it and "yes" disables it; an unset key defaults to enabled.
		log.verbose = verboseStr.equalsIgnoreCase("true");

		verboseStr = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.log.verboseDebug","true");
		log.verboseDebug = verboseStr.equalsIgnoreCase("true");

		verboseStr = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.log.verboseStat","true");
		log.verboseStat = verboseStr.equalsIgnoreCase("true");

		verboseStr = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.log.verboseError","true");
		log.verboseError = verboseStr.equalsIgnoreCase("true");

		verboseStr = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.log.verboseAudit","true");
		log.verboseAudit = verboseStr.equalsIgnoreCase("true");

		// Push change to LogWriter class to be shared by all threads
		LogWriter.setLog(log);

		if(logger.isDebugEnabled()){
        	logger.debug(LOGTAG + "initializeNamingService : END.");
        }
	}

	/**
	 *
	 * This method starts the adapter listener program .
	 * A new thread is started to listen for requests from windchill
	 */
	public static void startAdapter()  throws DPAException{
		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "startAdapter : START.");
		}
        access = createSocketAccess();
        
		// If access is null, no thread is started and no error is raised.
		if (null != access) {
			DPAdapterThread adapterThread = new DPAdapterThread();

			Thread t = new Thread(adapterThread);
			t.start();
		}

		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "startAdapter : END.");
		}
	}
	
	/**
	 * Starts the DPAdapterImpl web object.
	 */
	protected static void startGatewayAdapter(){
		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "startGatewayAdapter : START.");
		}
		
		if (null != access) {
            if(logger.isDebugEnabled()){
            	logger.debug(LOGTAG + "startGatewayAdapter : END.");
            	logger.debug("Gateway Adapter Started.");
            }
             access.run();
     }
	}
	/**
	 * Created new thread for adapter.
	 * @see java.lang.Runnable#run()
	 */
	private static class DPAdapterThread implements Runnable {

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            logger.debug("run() in new DPAdapter Thread.");
            startGatewayAdapter();
        }
	}

	/**
	 * Copies the input map into the static path fields. Each value may be a File, which gives its
	 * absolute path, or a String, which is used as is; any other type leaves the field unchanged.
	 */
	protected static void setAdapterParams(Map inputDetails)
	{
		if(inputDetails==null || inputDetails.isEmpty())
			logger.error("Params maps empty");

		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "setAdapterParams : START.");
		}

		Object o = inputDetails.get(ADAPTER_HOME);
		if (o instanceof File)
		{
			dpAdapterHome = ((File) o).getAbsolutePath();
		}
		else if (o instanceof String)
		{
			dpAdapterHome = (String)o;
		}

		o = inputDetails.get(ADAPTER_PROPS);
		if ( null != o )
		{
			if (o instanceof File)
			{
				dpPropertiesDir = ((File) o).getAbsolutePath();
			}
			else if (o instanceof String)
			{
				dpPropertiesDir = (String)o;
			}
		}
		else
		{
			// With no ADAPTER_PROPS entry, the properties directory falls back to the adapter
			// home.
			dpPropertiesDir = dpAdapterHome;
		}

		o = inputDetails.get(ADAPTER_LIB);
		if ( null != o )
		{
			if (o instanceof File)
			{
				dpAdapterLib = ((File) o).getAbsolutePath();
			}
			else if (o instanceof String)
			{
				dpAdapterLib = (String)o;
			}
		}
		else if ( dpAdapterHome != null)
		{
			// Defaults to home plus "lib". For example, "/opt/dpa" gives "/opt/dpa/lib" on Unix.
			dpAdapterLib = dpAdapterHome + File.separator + lib;
		}

		o = inputDetails.get(JAVA_HOME);
		if (o instanceof File)
		{
			dpJavaHome = ((File) o).getAbsolutePath();
		}
		else if (o instanceof String)
		{
			dpJavaHome = (String)o;
		}

		if(logger.isDebugEnabled()){
			logger.debug("DP Adapter Home : " + dpAdapterHome);
			logger.debug("DP Properties Directory : " + dpPropertiesDir);
			logger.debug("DP Adapter Lib : " + dpAdapterLib);
			logger.debug("DP Java Home : " + dpJavaHome);
		}
		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "setAdapterParams : END.");
		}
	}

	/**
	 * @throws DPAException
	 */
	private static void loadJars() throws DPAException{
		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "loadJars : START.");
		}
		try {
			DPAClassLoader.loadAllJars(new File(dpAdapterLib));
			// For example, a Java home of "/usr/java" gives "/usr/java/lib/tools.jar".
			File toolsJar = new File(dpJavaHome + File.separator + lib + File.separator
					+ "tools.jar");
			DPAClassLoader.loadJar(toolsJar);
		} catch (IOException e) {
			logger.debug("Exception occurred while loading jars.");
			logger.debug(LOGTAG + "loadJars : END.");
			throw new DPAException(e, RESOURCE, utilResource.ERR_JARS_LOADING_FAILED, null);
		}
		logger.debug("Successfully loaded Jars.");
		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "loadJars : END.");
		}
	}

	

	public static String getDpAdapterHome()
	{
		return dpAdapterHome;
	}

	public static String getDpPropertiesDir()
	{
		return dpPropertiesDir;
	}

	/**
	 *
	 * This method creates the SocketAccess that listens on the default port specified by the
	 * Adapter Implementor either in configuration file or using the utility .
	 * @return SocketAccess
	 * @throws DPAException
	 */
	public static SocketAccess createSocketAccess() throws DPAException{
		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "createSocketAccess : START.");
		}
		String portStr = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.listenPort","6005");

        // The port is passed as a system property keyed by service name. For example, service
        // "dpaSvc" sets "dpaSvc.socketAccess.portNum=6005".
        System.setProperty(serviceName + ".socketAccess.portNum", portStr);

		// Register the service so the task processor can redirect calls to the webjects.
		if (fromFile)
		{
		  IEProperties ieProps = NamingService.getIEProperties();
		  String hostName = ieProps.getProperty("com.infoengine.SocketFactory.hostname");
		  String hostNamePort = ieProps.getProperty("com.infoengine.SocketFactory.hostname.TCPportNumber");

		  ObjectDestination objectDestination;
		  // A missing or non-numeric TCP port property makes Integer.parseInt throw
		  // NumberFormatException, which is not wrapped in DPAException.
		  objectDestination = new ObjectDestination(hostName, Integer.parseInt(hostNamePort),
		                                            null, serviceName,
		                                            serviceName, 0);

		  NamingService.addService(serviceName, objectDestination);

		  if(logger.isDebugEnabled()){
			  logger.debug("hostname : "+ hostName);
			  logger.debug("port : "+ hostNamePort);
		  }
		}

		try {
			// An explicit property file path selects DPATaskProcessorImpl and calls the
			// DPAExceptionHandler hook; otherwise the standard TaskProcessorImpl is used.
			if (fromFile)
			{
			  access = new SocketAccess(DPAdapterImpl.class, DPATaskProcessorImpl.class, log, serviceName);
			  DPAExceptionHandler.getInstance().handleDPAException();
			}
			else
			{
			  access = new SocketAccess(DPAdapterImpl.class, TaskProcessorImpl.class, log, serviceName);
			}
			logger.debug("Successfully created Socket Access.");
		} catch (SocketAccessException e) {
			e.printStackTrace();
			logger.debug("Exception while creating Socket Access.");
			throw new DPAException(e, RESOURCE, utilResource.ERR_CREATING_SOCKET_ACCESS, null);
		}
		if(logger.isDebugEnabled()){
			logger.debug(LOGTAG + "createSocketAccess : END.");
		}
		return access;
	}

	/**
	 * Configures log4j from LOG4J_PROPS when it is given; otherwise it uses log4j.properties in
	 * ADAPTER_HOME. Whichever path is used must exist, or a DIR_PATH_NOT_EXISTS DPAException is
	 * thrown.
	 */
	private static void configureLog4j(Map inputDetails) throws DPAException{
		File logFile = null;
		Object o = inputDetails.get(LOG4J_PROPS);

		if ( null != o )
		{
			if (o instanceof File)
			{
				logFile = (File) o;

				if ( null != logFile )
					dpLogPropFileName = logFile.getAbsolutePath();
			}
			else if (o instanceof String)
			{
				dpLogPropFileName = (String)o;

				if ( null != dpLogPropFileName )
					logFile = new File(dpLogPropFileName);
			}

			// Only existence is checked here, so a directory passed as LOG4J_PROPS also passes.
			if ( null != logFile && !logFile.exists())
			{
				throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS, new Object[] {logFile.getAbsolutePath()});
			}
		}
		else
		{
			o = inputDetails.get(ADAPTER_HOME);
			// Without LOG4J_PROPS, ADAPTER_HOME is required, because the log4j file is found under
			// it.
			if ( null == o )
				throw new DPAException(RESOURCE, utilResource.ERR_MISSING_REQD_INPUT_PARAM, new Object[] {ADAPTER_HOME});

			if (o instanceof File)
			{
				logFile = (File) o;

				if ( null != logFile )
					dpAdapterHome = logFile.getAbsolutePath();
			}
			else if (o instanceof String)
			{
				dpAdapterHome = (String)o;
				if ( null != dpAdapterHome )
					logFile = new File(dpAdapterHome);
			}

			if ( null != logFile && !logFile.exists())
			{
				throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS, new Object[] {logFile.getAbsolutePath()});
			}

			// For example, ADAPTER_HOME "/opt/dpa" gives "/opt/dpa/log4j.properties".
			dpLogPropFileName = dpAdapterHome + File.separator + LOG4J_PROPS_FILE;
		}

		PropertyConfigurator.configure(dpLogPropFileName);
	}
}
