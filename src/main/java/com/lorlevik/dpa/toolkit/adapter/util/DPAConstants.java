/*
 * Holds constants shared across the adapter: task file names, keys, separators, buffer sizes, URL
 * pieces and authentication prefixes, grouped in one interface with two nested ones. Fields of an
 * interface are implicitly public, static and final, so classes reach them either by implementing
 * the interface or by qualified name.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

public interface DPAConstants {
	
	public static final String DEFAULT_POST_MSG_TASK = "postMsg.xml";
	public static final String FILE_GROUP = "FILE_GROUP";
	public static final String FILE = "FILE";
	public static final String PAYLOAD = "payload";
	public static final String HEADER = "header";
	public static final String PROCESSSTEPINSTNACE = "processstepinstance";
	public static final String DPCORESERVICES = "dpcoreservices";
	public static final String INPUTS = "inputs";
	public static final String OUTPUTS = "outputs";
	public static final String TASK_URI = "taskuri";
	public static final String REPOSITORY_NAME= "repositoryname";
	public static final String COMMUNICATION_MODE= "communicationmode";
	public static final String ASYNC = "async";
	public static final String SYNC = "sync";
	
	/**
	 * A comma, not a line break: DPAConflictException ends each overrideable conflict message with
	 * it and puts it between key and value of a non-overrideable one, so key k and value v give
	 * k,v.
	 */
	public static final String LINE_SEPARATOR = ",";
	/**
	 * Sits between key and value of each overrideable conflict message: conflicts k1/v1 and k2/v2
	 * give k1-v1,k2-v2, with a trailing comma.
	 */
	public static final String SEPARATOR = "-";
	/**
	 * Joins the cleaned message id and conflict.xml in DPAConflictHelper's file name, as
	 * m1_conflict.xml.
	 */
	public static final String FILE_SEPARATOR = "_";
	public static final String HOME = "HOME";
	public static final String JAVA_HOME = "JAVA_HOME"; 
	
	public static final String PRIVATE_KEY = "private.key";
	public static final String PUBLIC_KEY = "public.key";
	public static final String DEFAULT_URL = "http://localhost:8080/distproc/";
	public static final String DEFAULT_FILE_VAULT = "filevault";
	public static final String DEFAULT_URL_SERVLET = "servlet/DPUploadFile";
	
	public static final int BUF_SIZE = 4048;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static final int MAX_BYTES_IN_PACKET = 1024 * 1024 * 5;
	public static final String REGISTRY = "registry";
	public static final String REQUEST_SER = "request.ser";
	
	public static final String FAIL = "fail";
	public static final String FAILED_CONFLICTS = "failedconflicts";
	public static final String ADAPTER_NAME = "adaptername";
	public static final String ADAPTER_HOME = "adapterhome";
	public static final String REGISTRATION_TASK = "registrationtask.xml";
	public static final String WINDCHILL_REGISTRATION_TASK = "/com/lorlevik/dpimpl/registrationtask.xml";
	
	public static final String  SUBSCRIBE_TASK = "subscribe.xml";
	public static final String UNSUBSCRIBE_TASK = "unsubscribe.xml";
	public static final String CODEBASE = "codebase";
	public static final String INSTANCE = "instance";
	public static final String EXECUTE_TASK = "executetask";
	public static final String DISPATCHER_TASK = "dispatcher.xml";
	public static final String DIAGNOSE_TASK = "diagnose.xml";
	public static final String BACKUP_DISPATCHER_TASK = "backupdispatcher.xml";
	
	public static final String USERNAME = "USERNAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String STAGING_AREA = "STAGING_AREA";
	
	public static final String DEFAULT_DP_TASKS_RELATIVE_PATH = "com/lorlevik/dpimpl";
	public static final String DEFAULT_TASKS_URL = "/servlet/IE/tasks/";
	public static final String NOC_INVALID_INPUTS = "nocinvalidinputs";
	public static final String NOC_WRITING_CONFLICTS = "nocwritingconflicts";
	public static final String NOC_INVALID_OUTPUTS = "nocinvalidoutputs";
	public static final String NOC_NULL_WEBJECT = "nocnullwebject";
	public static final String NOC_WEBJECT_INFO_MISSING = "nocwebjectinfomissing";
	public static final String NOC_DOWNLOAD_ERROR = "nocdownloaderror";
	public static final String NOC_UPLOAD_ERROR = "nocuploaderror";
	public static final String NOC_USER_PROCESS = "nocuserprocess";
	public static final String NOC_VERIFICATION_FAILED = "nocverificationfailed";
	public static final String NOC_TASK_NOT_SUPPORTED = "noctasknotsupported";
	public static final String NOC_PUBLIC_KEY_NOT_FOUND = "nocpublickeynotfound";

	public interface URL {
		public static final String VALID_HTTP_URL_REGEX = "(^(https?):\\/\\/.*$)";
		/**
		 * Pieces for assembling request URLs, as in path?a=1&b=2.
		 */
		public static final String PATH_SEPARATOR = "/";
		public static final String KEY_VALUE_PAIR_SEPARATOR = "=";
		public static final String PATH_QUERY_STRING_SEPARATOR = "?";
		public static final String QUERY_PARAMETER_SEPARATOR = "&";
	}

    public interface FBA {   
        public static final String DEFAULT_AUTH_PREFIX = "protocolAuth";
        public static final String TRUSTED_AUTH_PREFIX = "trustedAuth";
    }	
}
