/*
 * Holds the state of one adapter request: the incoming Request, a Task built from it, the Webject
 * taken from that Task, and a result Task created on demand that collects output groups, errors
 * and status. Most accessors delegate to the webject (params, credentials, group names) or to the
 * input task, and return null or do nothing when the webject is absent. The write* methods turn
 * Hashtables, Vectors or ResultSets into Groups of Elements and Atts and append them to the result
 * task. The read* methods turn input groups back into Hashtables. Message lookups use system
 * properties prefixed with the service name, and a static table shared by all instances stores
 * objects under the service name plus a caller key. Further helpers stream blobs, download and
 * upload files, and run an acknowledgement task.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import com.infoengine.au.NamingService;
import com.infoengine.log.LogWriter;
import com.infoengine.object.ContentHeader;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeMultipartOutputStream;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Att;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Param;
import com.infoengine.object.factory.Request;
import com.infoengine.object.factory.Task;
import com.infoengine.object.factory.Webject;
import com.infoengine.procunit.IELocaleFinder;
import com.infoengine.util.IEException;
import com.infoengine.util.IEMessage;
import com.lorlevik.dpa.toolkit.adapter.util.DPAConfiguration;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.DPATaskProcessor;
import com.lorlevik.dpa.toolkit.adapter.util.utilResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;

/**
 * Each instance carries the state of one request; only jadkGlobalHashtable is static, so it is the
 * one piece of state seen by every instance.
 */
public class DPARequestContext {

	/**
	 * Used as the prefix for system property lookups such as "<serviceName>.resourcePath" and
	 * "<serviceName>.PrintTree", and as the prefix of every key in the global object table.
	 */
	private String serviceName;

	/**
	 * Every logging method and every error path in this class writes through this writer, so it
	 * must be non-null before any of them runs.
	 */
	private LogWriter logWriter;

	/**
	 * Filled lazily from the "<serviceName>.myWebjectPath" system property unless setWebjectPath
	 * supplies it first. Message lookups use it as the resource path when
	 * "<serviceName>.resourcePath" is unset.
	 */
	private String webjectPath = null;

	/**
	 * Bundle name appended to the resource path in message lookups. When it is null at the first
	 * lookup, it is read from "<serviceName>.myResourceBundle" and then kept for the life of the
	 * instance.
	 */
	private String myResource = null;

	private Request myRequest; // program's request

	/**
	 * Loaded from myTask each time the task is rebuilt or replaced, but setWebject and
	 * setRequest(req, false) can leave it pointing at a webject other than myTask's.
	 */
	private Webject myWebject; // webject or result of get webject

	/**
	 * Source of the input groups, the locale and the blob streams. setRequest rebuilds it, and
	 * setTask ignores null, so once constructed it stays non-null.
	 */
	private Task myTask; // task or result of get webject

	/**
	 * Starts null and is created by the first method that needs it (addError, addVdb,
	 * addOutputGroup, getResultTask and others). While it is null, the status getters report 0.
	 */
	private Task resultTask; // Task for internal, sub-service results

	/**
	 * Created on the first setGlobalObject call. Keys are serviceName and the caller key joined
	 * with no separator, so service "svc" with key "A" and service "sv" with key "cA" both map to
	 * "svcA".
	 */
	private static Hashtable jadkGlobalHashtable = null;

	/**
	 * Resource class name passed to DPAException when downloadFile cannot create its folder.
	 */
	private static final String RESOURCE = utilResource.class.getName();

	public DPARequestContext(Request aRequest, String aServiceName,
			LogWriter aLogWriter) {
		// Wraps the request's IeRequest in a new Task and takes its webject. myResource stays
		// null, so the bundle name comes from system properties at the first message lookup.
		myRequest = aRequest;
		serviceName = aServiceName;
		logWriter = aLogWriter;
		myTask = new Task(myRequest.getRequest());
		myWebject = myTask.getWebject();
		resultTask = null;
	}

	public DPARequestContext(Request aRequest, String aServiceName,
			String aResource, LogWriter aLogWriter) {
		// Same as the three-argument constructor, but a supplied aResource means the
		// "<serviceName>.myResourceBundle" property is consulted only when aResource is null.
		myRequest = aRequest;
		serviceName = aServiceName;
		logWriter = aLogWriter;
		myResource = aResource;
		myTask = new Task(myRequest.getRequest());
		myWebject = myTask.getWebject();
		resultTask = null;
	}

	public DPARequestContext(Request aRequest, String aServiceName,
			LogWriter aLogWriter, IeMultipartOutputStream aStream) {
		// The stream is attached to the freshly built task only when one is given; a null stream
		// leaves the task's own output stream in place.
		myRequest = aRequest;
		serviceName = aServiceName;
		logWriter = aLogWriter;
		myTask = new Task(myRequest.getRequest());
		myWebject = myTask.getWebject();
		resultTask = null;
		if (aStream != null)
			setOutputStream(aStream);
	}

	public DPARequestContext(Request aRequest, String aServiceName,
			String aResource, LogWriter aLogWriter, IeMultipartOutputStream aStream) {
		// Combines the explicit bundle name with the optional output stream; setOutputStream runs
		// last because it needs myTask to exist.
		myRequest = aRequest;
		serviceName = aServiceName;
		logWriter = aLogWriter;
		myResource = aResource;
		myTask = new Task(myRequest.getRequest());
		myWebject = myTask.getWebject();
		resultTask = null;
		if (aStream != null)
			setOutputStream(aStream);
	}

	public void setRequest(Request aRequest) {
		// Rebuilds the task and webject from the new request but leaves resultTask untouched, so
		// output collected before the switch is still returned.
		myRequest = aRequest;
		myTask = new Task(myRequest.getRequest());
		myWebject = myTask.getWebject();
	}

	public void setRequest(Request aRequest, boolean aLoadWebject) {
		// With aLoadWebject false the previous webject is kept, so param and credential accessors
		// still read the old webject while group and blob methods use the new task.
		myRequest = aRequest;
		myTask = new Task(myRequest.getRequest());
		if (aLoadWebject)
			myWebject = myTask.getWebject();
	}

	public Request getRequest() {
		return myRequest;
	}

	public IeMultipartOutputStream getOutputStream() {
		// Returns the output stream registered on the task, which can differ from the
		// "OUTPUT_STREAM" meta value that writeBlobStream reads.
		if (myTask != null) {
			return myTask.getOutputStream();
		}
		return null;
	}

	public void setOutputStream(IeMultipartOutputStream aStream) {
		if (myTask != null) {
			myTask.setOutputStream(aStream);
		}
	}

	public void addError(String aError, int aStatus) {
		// Creates the result task on demand, so an error can be recorded before any output exists;
		// getStatus and getMessages then read from that same task.
		if (resultTask == null)
			resultTask = new Task();
		resultTask.addError(aError, aStatus);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Task methods
	// ////////////////////////////////////////////////////////////////////////////

	public String getTaskName(Task aTask) {
		// The Task helpers act on the task passed in, not on myTask or resultTask, and treat a
		// null task as a no-op or a null result.
		if (aTask == null)
			return null;
		return aTask.getName();
	}

	public void setTaskName(String aName, Task aTask) {
		if (aTask == null)
			return;
		aTask.setName(aName);
	}

	public void setTaskDesc(String aDesc, Task aTask) {
		if (aTask == null)
			return;
		aTask.setDesc(aDesc);
	}

	public String getTaskDesc(Task aTask) {
		if (aTask == null)
			return null;
		return aTask.getDesc();
	}

	public String getTaskType(Task aTask) {
		if (aTask == null)
			return null;
		return aTask.getType();
	}

	public void setTaskType(String aType, Task aTask) {
		if (aTask == null)
			return;
		aTask.setType(aType);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Logging methods
	// ////////////////////////////////////////////////////////////////////////////

	public LogWriter getLogWriter() {
		return logWriter; // return the logWriter all logging is done through
	}

	public void logWrite(Object o) {
		// Plain logging goes straight to the writer without any resource lookup.
		logWriter.println(o);
	}

	public void logWrite(Throwable t) {
		logWriter.println(t);
	}

	/**
	 * Resolves the bundle as resourcePath + "." + myResource. For example, path "com.x.res" and
	 * bundle "Msgs" give "com.x.res.Msgs". If nothing is configured, Java string concatenation
	 * yields the name "null.null".
	 */
	public void logWrite(String key, Object args[]) {
		// The locale comes from the current task's request, so it follows whatever setRequest or
		// setTask last installed.
		Locale locale = IELocaleFinder.getLocale(new Request(myTask
				.getRequest()));
		String resourcePath = System.getProperty(serviceName
				+ ".resourcePath", null);
		// getWebjectPath reads the property only while the field is null, so after this line the
		// cached path is reused by later lookups.
		if (this.webjectPath == null)
			this.webjectPath = getWebjectPath();
		if (resourcePath == null)
			resourcePath = this.webjectPath;
		// Once the bundle name is filled here it is never reread, so later changes to the property
		// are not seen by this instance.
		if (myResource == null)
			myResource = System.getProperty(serviceName
					+ ".myResourceBundle", null);
		IEMessage m = new IEMessage(resourcePath + "." + myResource, key, args);
		logWriter.println(m.getLocalizedMessage(locale));
	}

	public String getLocalizedMessage(String key, Object args[]) {
		// Uses the same locale, path and bundle resolution as logWrite(key, args), but returns the
		// text instead of logging it.
		Locale locale = IELocaleFinder.getLocale(new Request(myTask
				.getRequest()));
		String resourcePath = System.getProperty(serviceName
				+ ".resourcePath", null);
		if (this.webjectPath == null)
			this.webjectPath = getWebjectPath();
		if (resourcePath == null)
			resourcePath = this.webjectPath;
		if (myResource == null)
			myResource = System.getProperty(serviceName
					+ ".myResourceBundle", null);
		IEMessage m = new IEMessage(resourcePath + "." + myResource, key, args);
		return m.getLocalizedMessage(locale);
	}

	public String getLocalizedMessage(String key, Object args[],
			String resourceBundle) {
		// The caller names the bundle directly, so no system property or webject path is
		// consulted; only the locale comes from the task.
		Locale locale = IELocaleFinder.getLocale(new Request(myTask
				.getRequest()));
		IEMessage m = new IEMessage(resourceBundle, key, args);
		return m.getLocalizedMessage(locale);
	}

	public void print(Object o) {
		logWriter.print(o);
	}

	public boolean isLogVerbose() {
		// Reads the writer's public verbose flag directly.
		return logWriter.verbose;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Message task methods
	// ////////////////////////////////////////////////////////////////////////////

	public void setTask(Task aTask) {
		// A null task is ignored, so myTask keeps its previous value; a real task also replaces
		// the current webject with that task's webject.
		if (aTask == null)
			return;
		myTask = aTask;
		myWebject = myTask.getWebject();
	}

	public Task getTask() {
		return myTask;
	}

	public void setResultTask(Task aTask) {
		// setResultTask and setOutputTask assign the same field, so either name replaces the
		// collected output, and null discards it.
		resultTask = aTask;
	}

	public Task getResultTask() {
		// Creates an empty result task when none exists, so this getter and getOutputTask do not
		// return null.
		if (resultTask == null)
			resultTask = new Task();
		return resultTask;
	}

	public void setOutputTask(Task aTask) {
		resultTask = aTask;
	}

	public Task getOutputTask() {
		if (resultTask == null)
			resultTask = new Task();
		return resultTask;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Webject info methods
	// ////////////////////////////////////////////////////////////////////////////

	public void setWebject(Webject aWebject) {
		// Replaces only the webject; myTask keeps its own webject, so later setTask or setRequest
		// calls will overwrite this choice.
		myWebject = aWebject;
	}

	public Webject getWebject() {
		return myWebject;
	}

	public String getWebjectType() {
		if (myWebject == null)
			return null;
		return myWebject.getType();
	}

	public boolean webjectNameMatch(String aName) {
		// Compares case-insensitively; a missing webject or webject name yields false rather than
		// an exception.
		if ((myWebject != null) && (myWebject.getName() != null))
			return myWebject.getName().equalsIgnoreCase(aName);
		else
			return false;
	}

	public void setProperties(Properties aProperties) {
		// Replaces the JVM-wide system properties, which changes every lookup made by this class,
		// including service properties, PrintTree and bundle names, for all instances in the
		// process.
		System.setProperties(aProperties);
	}

	public Properties getProperties() {
		// With a null serviceName this returns null. Otherwise it asks the naming service named by
		// "namingServiceName" (default "namingService") with the file named by "propFile" (default
		// "ie.properties"). Any exception falls back to the system properties.
		Properties ret = null;
		if (serviceName != null) {
			String namingServiceName = System.getProperty(
					"namingServiceName", "namingService");
			String propFile = System.getProperty("propFile",
					"ie.properties");
			try {
				NamingService ns = NamingService.newInstance(
						namingServiceName, propFile, null);
				ret = ns.getProperties();
			} catch (Exception e) {
				return System.getProperties();
			}
		}
		return ret;
	}

	public String getProperty(String aWebjectName, String aKey) {
		// Builds the property name as prefix + "." + key, so ("svc", "PrintTree") reads
		// "svc.PrintTree"; the write methods pass serviceName as the prefix.
		return System.getProperty(aWebjectName + "." + aKey);
	}

	public String getProperty(String aWebjectName, String aKey,
			String aDefaultValue) {
		return System.getProperty(aWebjectName + "." + aKey, aDefaultValue);
	}

	public void setWebjectPath(String aPath) {
		// An explicit path set here takes priority, because getWebjectPath reads the property only
		// while the field is null.
		this.webjectPath = aPath;
	}

	public String getWebjectPath() {
		// Reads "<serviceName>.myWebjectPath" once and caches the result; a null result is not
		// cached, so the property is read again on the next call.
		if (this.webjectPath == null)
			this.webjectPath = System.getProperty(serviceName
					+ ".myWebjectPath", null);
		return this.webjectPath;
	}

	public String getWebjectName() {
		if (myWebject == null)
			return null;
		return myWebject.getName();
	}

	public void setWebjectName(String aName) {
		if (myWebject == null)
			return;
		myWebject.setName(aName);
	}

	public String getPassword() {
		// The webject's own password field takes priority; the "PASSWD" param is used only when
		// that field is null.
		if (myWebject == null)
			return null;
		String retValue = myWebject.getPassword();
		if (retValue == null) {
			retValue = myWebject.paramValue("PASSWD", null);
		}
		return retValue;
	}

	public void setPassword(String aPasswd) {
		if (myWebject == null)
			return;
		myWebject.setPassword(aPasswd);
	}

	public String getUserName() {
		// The webject's own user name takes priority; the "DBUSER" param is used only when that
		// field is null.
		if (myWebject == null)
			return null;
		String retValue = myWebject.getUserName();
		if (retValue == null) {
			retValue = myWebject.paramValue("DBUSER", null);
		}
		return retValue;
	}

	public void setUserName(String aName) {
		if (myWebject == null)
			return;
		myWebject.setUserName(aName);
	}

	public String getClassName() {
		if (myWebject == null)
			return null;
		return myWebject.getClassName();
	}

	public void setClassName(String aName) {
		if (myWebject == null)
			return;
		myWebject.setClassName(aName);
	}

	public String getGroupInName() {
		// The group-in and group-out names come from the webject and decide the default names used
		// by the write methods and the input lookups.
		if (myWebject == null)
			return null;
		return myWebject.getGroupInName();
	}

	public Enumeration getGroupInNames() {
		if (myWebject == null)
			return null;
		return myWebject.getGroupInNames();

	}

	public String getGroupOutName() {
		if (myWebject == null)
			return null;
		return myWebject.getGroupOutName();
	}

	public Enumeration getGroupOutNames() {
		return myWebject.getGroupOutNames();
	}

	public String getVdbInName() {
		// The Vdb name getters are aliases: getVdbInName returns the webject's group-in name and
		// getVdbName returns its group-out name.
		if (myWebject == null)
			return null;
		return myWebject.getGroupInName();
	}

	public Enumeration getVdbInNames() {
		return myWebject.getGroupInNames();
	}

	public String getVdbName() {
		if (myWebject == null)
			return null;
		return myWebject.getGroupOutName();
	}

	public Enumeration getVdbNames() {
		return myWebject.getGroupOutNames();
	}

	// parameter methods
	public void clearParams() {
		// The param methods all delegate to the current webject and do nothing, or return null,
		// when there is no webject.
		if (myWebject == null)
			return;
		myWebject.clearParams();
	}

	public void addParam(Param aParam) {
		if (myWebject == null) {
			return;
		}
		myWebject.addParam(aParam);
	}

	public void setParam(Param aParam) {
		if (myWebject == null) {
			return;
		}
		myWebject.setParam(aParam);
	}

	public void removeParam(Param aParam) {
		if (myWebject == null) {
			return;
		}
		myWebject.removeParam(aParam);
	}

	public void removeParams(String aName) {
		if (myWebject == null) {
			return;
		}
		myWebject.removeParams(aName);
	}

	public String getParamValue(String aName) {
		if (myWebject == null) {
			return null;
		}
		return myWebject.paramValue(aName);
	}

	public String getParamValue(String aName, String aDefaultValue) {
		// Without a webject this returns null, not aDefaultValue; the default applies only when
		// the webject lacks the param.
		if (myWebject == null) {
			return null;
		}
		return myWebject.paramValue(aName, aDefaultValue);
	}

	public Enumeration getParamValues(String aName) {
		if (myWebject == null) {
			return null;
		}
		return myWebject.paramValues(aName);
	}

	public Param getParam(String aName) {
		if (myWebject == null) {
			return null;
		}
		return myWebject.getParam(aName);
	}

	public Enumeration getParams(String aName) {
		if (myWebject == null) {
			return null;
		}
		return myWebject.getParams(aName);
	}

	public Enumeration getParamNames() {
		if (myWebject == null) {
			return null;
		}
		return myWebject.getParamNames();
	}

	// metadata methods
	public String getMetaValue(String aName) {
		// Meta values are read from and written to the current webject, not to the task or to the
		// output groups.
		if (myWebject == null) {
			return null;
		}
		return myWebject.getMetaValue(aName);
	}

	public void addMetaValue(String aKey, String aValue) {
		if (myWebject == null) {
			return;
		}
		myWebject.addMetaValue(aKey, aValue);
	}

	// global methods
	public void setGlobalObject(String aServiceName, Object aValue) {
		// Delegates with aReplace false, so an existing non-null entry under the same key is kept.
		setGlobalObject(aServiceName, aValue, false);
	}

	public void setGlobalObject(String aServiceName, Object aValue,
			boolean aReplace) {
		// The class lock guards only the lazy creation, so two first callers cannot create
		// separate tables; the reads and writes that follow rely on Hashtable's own per-call
		// locking.
		synchronized (DPARequestContext.class) {
			if (jadkGlobalHashtable == null) {
				jadkGlobalHashtable = new Hashtable();
			}
		}
		// An existing value is kept unless aReplace is true. aValue must be non-null, because
		// Hashtable.put throws NullPointerException for null values.
		if ((jadkGlobalHashtable.get(serviceName + aServiceName) != null)
				&& (aReplace == false)) {
			return;
		}
		jadkGlobalHashtable.put(serviceName + aServiceName, aValue);
	}

	public Object getGlobalObject(String aServiceName) {
		// Before the first setGlobalObject there is no table, so every lookup returns null.
		if (jadkGlobalHashtable != null)
			return jadkGlobalHashtable.get(serviceName + aServiceName);
		else
			return null;
	}

	public Object removeGlobalObject(String aServiceName) {
		if (jadkGlobalHashtable == null)
			return null;
		return jadkGlobalHashtable.remove(serviceName + aServiceName);
	}

	public Enumeration getGlobalObjectKeys() {
		// The keys still carry the serviceName prefix and include entries stored by every service,
		// because the table is static.
		if (jadkGlobalHashtable == null)
			return null;
		return jadkGlobalHashtable.keys();
	}

	public Enumeration getAllGlobalObjects() {
		if (jadkGlobalHashtable == null) {
			return null;
		}
		return jadkGlobalHashtable.elements();
	}

	public void clearAllGlobalObjects() {
		// Clears the shared table, removing the entries of every service and instance, not only
		// this service's keys.
		if (jadkGlobalHashtable == null) {
			return;
		}
		jadkGlobalHashtable.clear();
	}

	public Enumeration getWebjectOutput() {
		// Returns the webject's output values, or null when no webject is loaded.
		if (myWebject != null) {
			return myWebject.getOutput();
		} else {
			return null;
		}
	}

	public void addWebjectOutput(String aValue) {
		myWebject.addOutput(aValue);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Output methods
	// ////////////////////////////////////////////////////////////////////////////

	public void addOutput(String aValue) {
		// Output added while no webject is loaded is silently dropped.
		if (myWebject != null) {
			myWebject.addOutput(aValue);
		}
	}

	public int getStatus() {
		// Reports 0 until something has created the result task; addError is one way its status is
		// set.
		if (resultTask != null)
			return resultTask.getStatus();
		return 0;
	}

	public int getOutputStatus() {
		// Same value as getStatus; both read the result task's status.
		if (resultTask != null)
			return resultTask.getStatus();
		return 0;
	}

	public Enumeration getMessages() {
		// Messages come only from the result task, such as those added by addError.
		if (resultTask != null)
			return resultTask.getMessages();
		return null;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Group methods
	// ////////////////////////////////////////////////////////////////////////////

	// ////////////////////
	// removing groups
	// ////////////////////
	public void removeInputGroup(Group aGroup) {
		// Removes from the input task's input groups; output groups in resultTask are unaffected.
		myTask.removeInput(aGroup);
	}

	public void removeInputVdb(Group aGroup) {
		myTask.removeVdb(aGroup);
	}

	public void removeInputGroups() {

	}

	public void removeInputGroups(Task aTask) {

	}

	// ////////////////////////////
	// adding query groups
	// ////////////////////////////
	public void addInputGroup(Group aGroup) {
		// Input groups are added to myTask, where getInputGroup, getGroupIn and the read methods
		// later find them.
		myTask.addInput(aGroup);
	}

	public void addInputVdb(Group aGroup) {
		// Adds to the input task's Vdb groups, where getVdbIn and readObject look them up.
		if (myTask != null)
			myTask.addVdb(aGroup);
	}

	public void addGroup(Group aGroup, Task aTask) {
		// Targets the given task's Vdb groups; a null task is ignored.
		if (aTask != null)
			aTask.addVdb(aGroup);
	}

	// //////////////////////////
	// Getting groups from task
	// ////////////////////////////
	public Group getInputGroup(String aName) {
		// Lookup by name among the input task's input groups.
		return myTask.getInput(aName);
	}

	public Group getInputVdb(String aName) {
		if (myTask != null) {
			return myTask.getVdb(aName);
		}
		return null;
	}

	public Enumeration getInputGroups() {
		return myTask.getInputGroups();
	}

	public Group getGroupIn() {
		// The no-argument form returns the task's default input group, which readGroupIn and
		// readGroupIn2 consume.
		return myTask.getGroupIn();
	}

	public Group getGroupIn(String aName) {
		return myTask.getGroupIn(aName);
	}

	// ////////////////////////////////
	// adding results groups to task
	// ////////////////////////////////
	public void addVdb(String aVdb) {
		// Result-side Vdb methods create the result task on demand, unlike the input-side ones,
		// which need myTask.
		if (resultTask == null)
			resultTask = new Task();
		resultTask.addVdb(aVdb);
	}

	public void addVdb(Group aGroup) {
		if (resultTask == null)
			resultTask = new Task();
		resultTask.addVdb(aGroup);
	}

	public void addVdb(Group aGroup, Task aTask) {
		if (aTask == null)
			return;
		aTask.addVdb(aGroup);
	}

	public void addVdbIn(Group aGroup) {
		// Despite sharing the addVdb name pattern, this adds to the input task rather than to the
		// result task.
		if (myTask == null)
			return;
		myTask.addVdb(aGroup);
	}

	public void removeVdb(Group aGroup) {
		// Removal from a missing result task does nothing instead of creating one.
		if (resultTask == null) {
			return;
		}
		resultTask.removeVdb(aGroup);
	}

	public void removeVdbIn(Group aGroup) {
		if (myTask == null) {
			return;
		}
		myTask.removeVdb(aGroup);
	}

	// ///////////////////////////////////
	// getting results groups from task
	// ///////////////////////////////////
	public Group getVdbIn() {
		// Reads the input task's default Vdb group; readObject and readObject2 depend on it being
		// present.
		if (myTask == null)
			return null;
		return myTask.getVdbIn();
	}

	public Group getVdbIn(String aName) {
		if (myTask == null)
			return null;
		return myTask.getVdbIn(aName);
	}

	public Group getVdb(String aName) {
		// Searches only the result task's Vdb groups, so groups written by writeObject are found
		// here and input groups are not.
		if (resultTask == null)
			return null;
		return resultTask.getVdb(aName);
	}

	public void addOutputString(String aString) {
		if (resultTask == null)
			resultTask = new Task();
		// Attaches the string as the "VirtualDataBase" meta value of the group returned by
		// resultTask.getVdb(), rather than as an element.
		resultTask.getVdb().addMetaValue("VirtualDataBase", aString);
	}

	public void addOutputGroup(Group aGroup) {
		// Shared sink for writeStatus, writeGroupOut, writeGroupOut2 and readBlobStream; each
		// group lands in the result task's output groups.
		if (resultTask == null)
			resultTask = new Task();
		resultTask.addOutput(aGroup);
	}

	public Group getGroupOut() {
		// The output-side getters return null while no result task exists instead of creating one.
		if (resultTask != null)
			return resultTask.getGroupOut();
		return null;
	}

	public Group getGroupOut(String aName) {
		if (resultTask != null)
			return resultTask.getGroupOut(aName);
		return null;
	}

	public Group getOutputGroup(String aResultsGroupName) {
		if (resultTask != null)
			return resultTask.getOutput(aResultsGroupName);
		return null;
	}

	public Enumeration getOutputGroups() {
		if (resultTask != null)
			return resultTask.getOutputGroups();
		return null;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Response methods
	// ////////////////////////////////////////////////////////////////////////////

	public IeRequest getResponse() {
		// Creates the result task if needed and returns its request, which carries every output
		// group, Vdb and error collected so far.
		if (resultTask == null)
			resultTask = new Task();
		return resultTask.getRequest();
	}

	// //////////////////
	// servicename
	// //////////////////

	public void setServiceName(String serviceName) {
		// Changing the service name changes every property prefix and global key used afterwards;
		// cached webjectPath and myResource values are kept.
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// IO methods
	// ////////////////////////////////////////////////////////////////////////////

	public void writeStatus(String message) {
		Group grp;
		// Names the group after the webject's group-out name, or leaves it unnamed without one.
		// The status groups use type 2 and status 1, while the data builders below use type 1 and
		// status 0.
		String grpName = getGroupOutName();
		if (grpName == null)
			grp = new Group();
		else
			grp = new Group(grpName);
		grp.setType(2);
		grp.setStatus(1);
		grp.addMessage(message);
		addOutputGroup(grp);
	}

	public void writeStatus(String message, String grpOut) {
		// The caller chooses the group name, so the webject's group-out name is ignored.
		Group grp = new Group(grpOut);
		grp.setType(2);
		grp.setStatus(1);
		grp.addMessage(message);
		addOutputGroup(grp);

	}

	public void writeStatus(String message, int status) {
		// Same as writeStatus(message) except the caller supplies the status value.
		Group grp;
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		grp.setType(2);
		grp.setStatus(status);
		grp.addMessage(message);
		addOutputGroup(grp);

	}

	public void writeStatus(String message, String grpOut, int status) {
		// Both the group name and the status come from the caller.
		Group grp = new Group(grpOut);
		grp.setType(2);
		grp.setStatus(status);
		grp.addMessage(message);
		addOutputGroup(grp);

	}

	public void writeStatus(String key, Object args[], int status) {
		// Resolves the message exactly as logWrite(key, args) does, then both logs the localized
		// text and places it in a status group.
		Locale locale = IELocaleFinder.getLocale(new Request(myTask
				.getRequest()));
		String resourcePath = System.getProperty(serviceName
				+ ".resourcePath", null);
		if (this.webjectPath == null)
			this.webjectPath = getWebjectPath();
		if (resourcePath == null)
			resourcePath = this.webjectPath;
		if (myResource == null)
			myResource = System.getProperty(serviceName
					+ ".myResourceBundle", null);
		IEMessage m = new IEMessage(resourcePath + "." + myResource, key, args);
		logWriter.println(m.getLocalizedMessage(locale));

		Group grp;
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		grp.setStatus(status);
		grp.setType(2);
		// The message text is localized again here with the same locale, so the logged line and
		// the group message match.
		grp.addMessage(m.getLocalizedMessage(locale));
		addOutputGroup(grp);
	}

	public void writeStatus(String key, String grpOut, Object args[],
			int status) {
		// Same as the previous overload, but the group is named by grpOut instead of the webject's
		// group-out name.
		Locale locale = IELocaleFinder.getLocale(new Request(myTask
				.getRequest()));
		String resourcePath = System.getProperty(serviceName
				+ ".resourcePath", null);
		if (this.webjectPath == null)
			this.webjectPath = getWebjectPath();
		if (resourcePath == null)
			resourcePath = this.webjectPath;
		if (myResource == null)
			myResource = System.getProperty(serviceName
					+ ".myResourceBundle", null);
		IEMessage m = new IEMessage(resourcePath + "." + myResource, key, args);
		logWriter.println(m.getLocalizedMessage(locale));

		Group grp = new Group(grpOut);
		grp.setStatus(status);
		grp.setType(2);
		grp.addMessage(m.getLocalizedMessage(locale));
		addOutputGroup(grp);

	}

	public void writeBlobStream(InputStream blobStream, String fileName,
			String mimeType) throws IOException {
		// The stream is taken from the request meta value "OUTPUT_STREAM", not from
		// getOutputStream. When that value is absent or of another type, nothing is written but
		// the byte count is still logged.
		IeMultipartOutputStream out = null;
		Object tmp = null;
		tmp = myTask.getRequest().getMetaValue("OUTPUT_STREAM");
		if (tmp instanceof IeMultipartOutputStream) {
			out = (IeMultipartOutputStream) tmp;
		}
		try {
			// available() reports only what can be read without blocking, so the logged count can
			// be lower than the blob's full size.
			logWriter.println("Number of bytes in file = "
					+ blobStream.available());
			if (null != out) {
				// Writes one part named "Blob-Results" with the caller's file name and MIME type,
				// then flushes and writes the end marker before the close in finally.
				out.writeBlob(blobStream, "Blob-Results", fileName, mimeType);

				// Flush the data
				out.flush();
				out.writeEOF();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logWriter.println("Error writing blob to output stream...");
			// Any failure, including from the writer, is logged, printed and rethrown as an
			// IOException wrapping the cause.
			throw new IOException(e);
		} finally {
			// The output stream is closed after this single blob, even after a failure, so one
			// request sends at most one blob through this method. Failures are logged and thrown,
			// and blobStream stays open for the caller.
			if (null != out)
				out.close();
		}

	}

	public void readBlobStream(OutputStream os) {
		// Reads the blobs sent with the request from the "INPUT_STREAM" meta value and copies each
		// one, in order, into os.
		IeMultipartInputStream in = null;
		ContentHeader header = null;
		Object tmp = null;
		tmp = myTask.getRequest().getMetaValue("INPUT_STREAM");
		if (null != tmp && tmp instanceof IeMultipartInputStream) {
			// The meta value is cleared before reading, so a second call finds no stream and only
			// adds the status group.
			myTask.getRequest().setMetaValue("INPUT_STREAM", null);
			in = (IeMultipartInputStream) tmp;
			try {
				// Get the blob info
				header = in.readBlobInfo();
				// Loops until readBlobInfo returns null. Every blob is written to the same os, so
				// several blobs end up concatenated, and os is closed after the last one.
				while (header != null) {
					// Get the blob
					in.readBlob(os);
					// Flush data
					os.flush();
					header = in.readBlobInfo();
				}
				os.close();

			} catch (Exception e) {
				e.printStackTrace();
				logWriter.println("Error reading blob from input stream...");
				return;
			}
		}
		// The "Updated blob" group is added whether or not a stream was present, but not when
		// reading failed.
		Group grp = new Group(getGroupOutName());
		grp.addMessage("Updated blob");
		grp.setType(2);
		addOutputGroup(grp);
	}

	public void writeGroupOut(Hashtable aTable) {
		// A null or empty table still produces output: an unnamed empty group, so the result
		// always gains one group per call.
		if ((aTable == null) || aTable.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeGroupOut...");
			addOutputGroup(new Group());
			return;
		}
		// Builds a single element: each key becomes an Att whose values are the items of its
		// Vector. For example, {"name": ["a","b"]} becomes one Att "name" with values a and b. A
		// value that is not a Vector throws ClassCastException.
		Element elem = new Element();
		Enumeration e = aTable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Vector value = (Vector) aTable.get(key);
			if (value != null) {
				Att attribute = new Att(key);
				Enumeration myValues = value.elements();
				while (myValues.hasMoreElements()) {
					Object item = myValues.nextElement();
					attribute.addValue(item);
				}
				elem.addAtt(attribute);
			}
		}

		Group grp;
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		grp.addElement(elem);
		grp.setType(1);
		grp.setStatus(0);
		// Reads "<serviceName>.PrintTree"; "Yes" or "True" in any case prints the group tree
		// before it is added.
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addOutputGroup(grp);
	}

	public void writeGroupOut(Hashtable aTable, String aGroupName) {
		// Same conversion as writeGroupOut(Hashtable), except the caller names the group,
		// including the empty group produced for null or empty input.
		if ((aTable == null) || aTable.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeGroupOut...");
			addOutputGroup(new Group(aGroupName));
			return;
		}
		Element elem = new Element();
		Enumeration e = aTable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Vector value = (Vector) aTable.get(key);
			if (value != null) {
				Att attribute = new Att(key);
				Enumeration myValues = value.elements();
				while (myValues.hasMoreElements()) {
					Object item = myValues.nextElement();
					attribute.addValue(item);
				}
				elem.addAtt(attribute);
			}
		}

		Group grp = new Group(aGroupName);
		grp.addElement(elem);
		grp.setType(1);
		grp.setStatus(0);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addOutputGroup(grp);
	}

	/**
	 * Each Hashtable in the Vector becomes one element, in Vector order. Within an element,
	 * attribute order follows the Hashtable's key enumeration, which is not sorted.
	 */
	public void writeGroupOut(Vector aVector) {
		if ((aVector == null) || aVector.isEmpty()) {
			this.logWrite("Empty hashtable passed to writeGroupOut...");
			addOutputGroup(new Group());
			return;
		}
		Group grp;
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		Enumeration enumv = aVector.elements();
		while (enumv.hasMoreElements()) {
			Hashtable table = (Hashtable) enumv.nextElement();
			Element elem = new Element();
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Vector value = (Vector) table.get(key);
				if (value != null) {
					Att attribute = new Att(key);
					Enumeration myValues = value.elements();
					while (myValues.hasMoreElements()) {
						Object item = myValues.nextElement();
						attribute.addValue(item);
					}
					elem.addAtt(attribute);
				}
			}
			grp.addElement(elem);
		}
		grp.setStatus(0);
		grp.setType(1);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addOutputGroup(grp);
	}

	/**
	 * The first Hashtable becomes an element named "header" with meta header=header, and every
	 * later one becomes an "outputs" element. For example, three tables give header, outputs,
	 * outputs. readGroupIn looks for that header meta.
	 */
	public void writeGroupOut(Vector aVector, String aGroupOut) {
		if ((aVector == null) || aVector.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeGroupOut...");
			addOutputGroup(new Group(aGroupOut));
			return;
		}
		Group grp;
		grp = new Group(aGroupOut);
		boolean header = true;
		Element elem;
		Enumeration enumv = aVector.elements();
		while (enumv.hasMoreElements()) {
			Hashtable table = (Hashtable) enumv.nextElement();
			// The flag flips after the first table, so only element 0 is marked as the header.
			if (header) {
				elem = new Element("header");
				elem.addMeta("header", "header");
				header = false;
			} else {
				elem = new Element("outputs");
				elem.addMeta("outputs", "outputs");
			}
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Vector value = (Vector) table.get(key);
				if (value != null) {
					Att attribute = new Att(key);
					Enumeration myValues = value.elements();
					while (myValues.hasMoreElements()) {
						Object item = myValues.nextElement();
						attribute.addValue(item);
					}
					elem.addAtt(attribute);
				}
			}
			grp.addElement(elem);
		}
		grp.setType(1);
		grp.setStatus(0);

		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addOutputGroup(grp);
	}

	/**
	 * The "2" variants store each Hashtable value as a single Att value instead of expanding a
	 * Vector. For example, {"id": "7"} becomes Att "id" with one value "7".
	 */
	public void writeGroupOut2(Vector aVector) {
		Group grp;
		if ((aVector == null) || aVector.isEmpty()) {
			logWrite("Empty hashtable passed to writeGroupOut2...");
			addOutputGroup(new Group());
			return;
		}
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		Enumeration enumv = aVector.elements();
		while (enumv.hasMoreElements()) {
			Hashtable table = (Hashtable) enumv.nextElement();
			Element elem = new Element();
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Object value = table.get(key);
				if (value != null) {
					Att attribute = new Att(key);
					attribute.addValue(value);
					elem.addAtt(attribute);
				}
			}
			grp.addElement(elem);
		}
		grp.setStatus(0);
		grp.setType(1);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addOutputGroup(grp);
	}

	public void writeGroupOut2(Vector aVector, String aGroupName) {
		if ((aVector == null) || aVector.isEmpty()) {
			this.logWrite("Empty hashtable passed to writeGroupOut2...");
			addOutputGroup(new Group(aGroupName));
			return;
		}
		// Same single-value conversion as writeGroupOut2(Vector), but the group name comes from
		// the caller.
		Group grp = new Group(aGroupName);
		Enumeration enumv = aVector.elements();
		while (enumv.hasMoreElements()) {
			Hashtable table = (Hashtable) enumv.nextElement();
			Element elem = new Element();
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Object value = table.get(key);
				if (value != null) {
					Att attribute = new Att(key);
					attribute.addValue(value);
					elem.addAtt(attribute);
				}
			}
			grp.addElement(elem);
		}
		grp.setStatus(0);
		grp.setType(1);
		String tree = getProperty(serviceName, "PrintTree",null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addOutputGroup(grp);
	}

	public void writeGroupOut2(Hashtable table) {
		// Builds one element from the table, one single-valued Att per key, named after the
		// webject's group-out name when there is one.
		if ((table == null) || table.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeGroupOut2...");
			addOutputGroup(new Group());
			return;
		}
		Element elem = new Element();
		Enumeration e = table.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object value = table.get(key);
			Att attribute = new Att(key);
			attribute.addValue(value);
			elem.addAtt(attribute);
		}
		Group grp;
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		grp.addElement(elem);
		grp.setType(1);
		grp.setStatus(0);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addOutputGroup(grp);
	}

	public void writeGroupOut2(Hashtable aTable, String aGroupName) {
		// Single-valued conversion of one table into a group named by the caller, including the
		// empty group produced for null or empty input.
		if ((aTable == null) || aTable.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeGroupOut2...");
			addOutputGroup(new Group(aGroupName));
			return;
		}
		Element elem = new Element();
		Enumeration e = aTable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object value = aTable.get(key);
			Att attribute = new Att(key);
			attribute.addValue(value);
			elem.addAtt(attribute);
		}

		Group grp = new Group(aGroupName);
		grp.addElement(elem);
		grp.setType(1);
		grp.setStatus(0);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addOutputGroup(grp);
	}

	public Vector readGroupIn() {
		// Returns two Hashtables: the header element's attributes at index 0, and the attributes
		// of all remaining elements merged into one table at index 1. Same-named attributes
		// overwrite earlier ones, so with two "outputs" elements each holding "x", only the last
		// element's "x" remains.
		Vector results = new Vector();
		Group grp = getGroupIn();
		Hashtable rec = new Hashtable();
		boolean header = true;
		Element elem = grp.getElementWithMetaValue("header", "header");
		readElement(elem, rec);
		results.add(0, rec);
		// The header element is removed from the input group itself, so the group no longer
		// contains it after this call.
		grp.removeElement(elem);
		rec = new Hashtable();
		results.addElement(rec);
		Enumeration enume = grp.getElements();
		while (enume.hasMoreElements()) {
			elem = (Element) enume.nextElement();
			readElement(elem, rec);
		}
		return results;
	}

	/**
	 * Maps each attribute name to a new Vector of all its values, replacing any earlier entry with
	 * the same name in rec.
	 */
	private void readElement(Element elem, Hashtable rec) {
		Vector att_vector;
		Enumeration atts = elem.getAtts();
		while (atts.hasMoreElements()) {
			Att attr = (Att) atts.nextElement();
			att_vector = new Vector();
			rec.put(attr.getName(), att_vector);
			// get the data from the attribute
			Enumeration values = attr.getValues();
			while (values.hasMoreElements()) {
				att_vector.addElement(values.nextElement());
			}
		}
	}

	/**
	 * Returns one Hashtable per element of the named input group, each attribute mapped to a
	 * Vector of its values, which is the shape writeGroupOut(Vector) accepts.
	 */
	public Vector readGroupIn(String aGroupName) {
		Vector results = new Vector();
		Group grp = getGroupIn(aGroupName);
		Enumeration elements = grp.getElements();
		while (elements.hasMoreElements()) {
			Element elem = (Element) elements.nextElement();
			Hashtable rec = new Hashtable();
			results.addElement(rec);
			Vector att_vector;
			Enumeration atts = elem.getAtts();
			while (atts.hasMoreElements()) {
				Att attr = (Att) atts.nextElement();
				// get the name of the value being sent back
				att_vector = new Vector();
				rec.put(attr.getName(), att_vector);
				// get the data from the attribute
				Enumeration values = attr.getValues();
				while (values.hasMoreElements()) {
					att_vector.addElement(values.nextElement());
				}
			}
		}
		return results;
	}

	/**
	 * Keeps only the first value of each attribute as a String, the shape writeGroupOut2 produces.
	 * An attribute whose first value is null makes toString throw NullPointerException.
	 */
	public Vector readGroupIn2() {
		Vector results = new Vector();
		Group grp = getGroupIn();
		Enumeration elements = grp.getElements();
		while (elements.hasMoreElements()) {
			Element elem = (Element) elements.nextElement();
			Hashtable rec = new Hashtable();
			Enumeration atts = elem.getAtts();
			while (atts.hasMoreElements()) {
				Att attr = (Att) atts.nextElement();
				Object data = attr.getValue(); // get the value being output
				rec.put(attr.getName(), data.toString());
			}
			results.addElement(rec);
		}
		return results;
	}

	public Vector readGroupIn2(String aGroupName) {
		Vector results = new Vector();
		// Same single-value conversion as readGroupIn2(), applied to the input group with the
		// given name.
		Group grp = getGroupIn(aGroupName);
		Enumeration elements = grp.getElements();
		while (elements.hasMoreElements()) {
			Element elem = (Element) elements.nextElement();
			Hashtable rec = new Hashtable();
			Enumeration atts = elem.getAtts();
			while (atts.hasMoreElements()) {
				Att attr = (Att) atts.nextElement();
				// get the name of the value being sent back
				Object data = attr.getValue(); // get the value being output
				rec.put(attr.getName(), data.toString());
			}
			results.addElement(rec);
		}
		return results;
	}

	public void writeObject(Hashtable aTable) {
		// The writeObject family builds the same groups as writeGroupOut but adds them with
		// addVdb, so they land among the result task's Vdb groups. Empty input here yields a group
		// named "emptyGroup" rather than an unnamed one.
		if ((aTable == null) || aTable.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeObject...");
			addVdb(new Group("emptyGroup"));
			return;
		}
		Element elem = new Element();
		Enumeration e = aTable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Vector value = (Vector) aTable.get(key);
			if (value != null) {
				Att attribute = new Att(key);
				Enumeration myValues = value.elements();
				while (myValues.hasMoreElements()) {
					Object item = myValues.nextElement();
					attribute.addValue(item);
				}
				elem.addAtt(attribute);
			}
		}

		Group grp;
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		grp.addElement(elem);
		grp.setType(1);
		grp.setStatus(0);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObject(Hashtable aTable, String aGroupName) {
		// Like writeObject(Hashtable) but named by the caller, including the empty group produced
		// for null or empty input.
		if ((aTable == null) || aTable.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeObject...");
			addVdb(new Group(aGroupName));
			return;
		}
		Element elem = new Element();
		Enumeration e = aTable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Vector value = (Vector) aTable.get(key);
			if (value != null) {
				Att attribute = new Att(key);
				Enumeration myValues = value.elements();
				while (myValues.hasMoreElements()) {
					Object item = myValues.nextElement();
					attribute.addValue(item);
				}
				elem.addAtt(attribute);
			}
		}

		Group grp = new Group(aGroupName);
		grp.addElement(elem);
		grp.setType(1);
		grp.setStatus(0);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObject(Vector aVector) {
		// One element per Hashtable, with Vector-valued attributes, stored as a result Vdb group
		// named after the webject's group-out name when there is one.
		if ((aVector == null) || aVector.isEmpty()) {
			logWrite("Empty hashtable passed to writeObject...");
			addVdb(new Group("emptyGroup"));
			return;
		}
		Group grp;
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		Enumeration enumv = aVector.elements();
		while (enumv.hasMoreElements()) {
			Hashtable table = (Hashtable) enumv.nextElement();
			Element elem = new Element();
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Vector value = (Vector) table.get(key);
				if (value != null) {
					Att attribute = new Att(key);
					Enumeration myValues = value.elements();
					while (myValues.hasMoreElements()) {
						Object item = myValues.nextElement();
						attribute.addValue(item);
					}
					elem.addAtt(attribute);
				}
			}
			grp.addElement(elem);
		}
		grp.setStatus(0);
		grp.setType(1);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObject(Vector aVector, String aGroupOut) {
		// Caller-named version of writeObject(Vector); no header or outputs marking is applied,
		// unlike writeGroupOut(Vector, String).
		if ((aVector == null) || aVector.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeObject...");
			addVdb(new Group(aGroupOut));
			return;
		}
		Group grp = new Group(aGroupOut);
		Enumeration enumv = aVector.elements();
		while (enumv.hasMoreElements()) {
			Hashtable table = (Hashtable) enumv.nextElement();
			Element elem = new Element();
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Vector value = (Vector) table.get(key);
				if (value != null) {
					Att attribute = new Att(key);
					Enumeration myValues = value.elements();
					while (myValues.hasMoreElements()) {
						Object item = myValues.nextElement();
						attribute.addValue(item);
					}
					elem.addAtt(attribute);
				}
			}
			grp.addElement(elem);
		}
		grp.setType(1);
		grp.setStatus(0);

		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObject2(Vector aVector) {
		// Single-valued counterpart of writeObject(Vector); empty input still adds an "emptyGroup"
		// Vdb group.
		Group grp;
		if ((aVector == null) || aVector.isEmpty()) {
			logWrite("Empty hashtable passed to writeGroupOut2...");
			addVdb(new Group("emptyGroup"));
			return;
		}
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		Enumeration enumv = aVector.elements();
		while (enumv.hasMoreElements()) {
			Hashtable table = (Hashtable) enumv.nextElement();
			Element elem = new Element();
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Object value = table.get(key);
				if (value != null) {
					Att attribute = new Att(key);
					attribute.addValue(value);
					elem.addAtt(attribute);
				}
			}
			grp.addElement(elem);
		}
		grp.setStatus(0);
		grp.setType(1);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObject2(Vector aVector, String aGroupName) {
		// Caller-named single-valued version; writeObjects uses it when the first value it
		// inspects is not a Vector.
		if ((aVector == null) || aVector.isEmpty()) {
			logWrite("Empty hashtable passed to writeGroupOut2...");
			addVdb(new Group(aGroupName));
			return;
		}
		Group grp = new Group(aGroupName);
		Enumeration enumv = aVector.elements();
		while (enumv.hasMoreElements()) {
			Hashtable table = (Hashtable) enumv.nextElement();
			Element elem = new Element();
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Object value = table.get(key);
				if (value != null) {
					Att attribute = new Att(key);
					attribute.addValue(value);
					elem.addAtt(attribute);
				}
			}
			grp.addElement(elem);
		}
		grp.setStatus(0);
		grp.setType(1);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObject2(Hashtable aTable) {
		// Converts one table to one element of single-valued Atts and stores it as a result Vdb
		// group.
		if ((aTable == null) || aTable.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeObject2...");
			addVdb(new Group("emptyGroup"));
			return;
		}
		Element elem = new Element();
		Enumeration e = aTable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object value = aTable.get(key);
			Att attribute = new Att(key);
			attribute.addValue(value);
			elem.addAtt(attribute);
		}
		Group grp;
		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();
		grp.addElement(elem);
		grp.setType(1);
		grp.setStatus(0);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObject2(Hashtable aTable, String aGroupName) {
		// Caller-named single-table version; writeObjects uses it for Hashtable entries whose
		// inspected value is not a Vector.
		if ((aTable == null) || aTable.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeObject2...");
			addVdb(new Group(aGroupName));
			return;
		}
		Element elem = new Element();
		Enumeration e = aTable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object value = aTable.get(key);
			Att attribute = new Att(key);
			attribute.addValue(value);
			elem.addAtt(attribute);
		}

		Group grp = new Group(aGroupName);
		grp.addElement(elem);
		grp.setType(1);
		grp.setStatus(0);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObject(ResultSet aResultSet) throws SQLException {
		// Writes one element per remaining row and one Att per column, named by getColumnName; SQL
		// NULL becomes "". It advances the cursor to the end and does not close the ResultSet.
		Group grp = null;

		if (aResultSet == null) {
			logWriter.println("Null ResultSet passed to writeObject...");
			throw new SQLException("Null ResultSet passed to writeObject!");
		}

		String grpName = getGroupOutName();
		if (grpName != null)
			grp = new Group(grpName);
		else
			grp = new Group();

		try {
			ResultSetMetaData metaData = aResultSet.getMetaData();
			int columns = metaData.getColumnCount();
			// Sized columns + 2 and filled from index 1, so indices line up with JDBC's 1-based
			// columns. For example, 3 columns give an array of length 5 with slots 1 to 3 used.
			String attributes[] = new String[columns + 2];

			for (int i = 1; i <= columns; i++) {
				attributes[i] = metaData.getColumnName(i);
			}

			while (aResultSet.next()) {
				Element e = new Element();
				for (int i = 1; i <= columns; i++) {
					String data = aResultSet.getString(i);
					if (data == null)
						data = "";
					Att a = new Att(attributes[i]);
					a.addValue(data);
					e.addAtt(a);
				}
				grp.addElement(e);
			}
		} catch (SQLException e) {
			// SQL errors propagate unchanged; in that case no group is added, because addVdb runs
			// only after the loop completes.
			throw e;
		}

		grp.setType(1);
		grp.setStatus(0);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObject(ResultSet aResultSet, String aGroupName)
			throws SQLException {
		// Same conversion as writeObject(ResultSet), with the group named by the caller instead of
		// the webject's group-out name.
		Group grp = null;
		if (aResultSet == null) {
			logWriter.println("Null ResultSet passed to writeObject...");
			throw new SQLException("Null ResultSet passed to writeObject!");
		}
		grp = new Group(aGroupName);
		try {
			ResultSetMetaData metaData = aResultSet.getMetaData();
			int columns = metaData.getColumnCount();
			String attributes[] = new String[columns + 2];

			for (int i = 1; i <= columns; i++) {
				attributes[i] = metaData.getColumnName(i);
			}

			while (aResultSet.next()) {
				Element e = new Element();
				for (int i = 1; i <= columns; i++) {
					String data = aResultSet.getString(i);
					if (data == null)
						data = "";
					Att a = new Att(attributes[i]);
					a.addValue(data);
					e.addAtt(a);
				}
				grp.addElement(e);
			}
		} catch (SQLException e) {
			throw e;
		}

		grp.setType(1);
		grp.setStatus(0);
		String tree = getProperty(serviceName, "PrintTree", null);
		if ((tree != null)
				&& ((tree.equalsIgnoreCase("Yes")) || (tree
						.equalsIgnoreCase("True"))))
			grp.printTree();
		addVdb(grp);
	}

	public void writeObjects(Hashtable aTable) throws Exception {
		// Writes each table entry as its own result Vdb group named by the entry's key. A null or
		// empty table throws instead of adding an empty group.
		if ((aTable == null) || aTable.isEmpty()) {
			logWriter.println("Empty hashtable passed to writeObjects...");
			throw new Exception("Empty hashtable passed to writeObjects...");
		}

		Enumeration e = aTable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object value = aTable.get(key);

			// For a Vector entry, the first element must be a Hashtable, or the cast throws
			// ClassCastException. An empty Vector's NoSuchElementException is rethrown as a plain
			// Exception.
			if (value instanceof Vector) {
				Object firstValue = null;
				Hashtable h = null;
				try {
					h = (Hashtable) ((Vector) value).firstElement();
				} catch (NoSuchElementException nsee) {
					throw new Exception(nsee.toString());
				}
				// Only one value of the first table is inspected, the one under the first key its
				// enumeration yields. A Vector there selects writeObject, and any other non-null
				// value selects writeObject2. A null, which arises when that table is empty,
				// reaches the exception.
				Enumeration keys = h.keys();
				if (keys.hasMoreElements())
					firstValue = h.get((String) keys.nextElement());
				// the first value decides which writer handles the whole entry
				if (firstValue instanceof Vector) {
					this.writeObject((Vector) value, key);
				} else if (firstValue instanceof String || firstValue instanceof Object) {
					this.writeObject2((Vector) value, key);
				} else
					throw new Exception(
							"Imcompatible format passed from Hashtable");

			} else if (value instanceof Hashtable) {
				// Hashtable entries are dispatched the same way: a Vector first value selects
				// writeObject, any other non-null value selects writeObject2, and an empty inner
				// table throws.
				Enumeration keys = ((Hashtable) value).keys();
				Object firstValue = null;
				if (keys.hasMoreElements())
					firstValue = ((Hashtable) value).get((String) keys
							.nextElement());
				if (firstValue instanceof Vector) {
					this.writeObject((Hashtable) value, key);
				} else if (firstValue instanceof String || firstValue instanceof Object) {
					this.writeObject2((Hashtable) value, key);
				} else
					throw new Exception(
							"Imcompatible format passed from Hashtable");

			} else if (value instanceof ResultSet) {
				// ResultSet entries are written directly; their SQLException is rethrown as a
				// plain Exception with the original text. Values of any other type are skipped
				// without error.
				try {
					this.writeObject((ResultSet) value, key);
				} catch (SQLException se) {
					throw new Exception(se.toString());
				}
			}

		}
	}

	public Vector readObject() {
		// Reads the input task's default Vdb group into one Hashtable per element, each attribute
		// mapped to a Vector of all its values.
		Vector results = new Vector();
		Group grp = getVdbIn();
		Enumeration elements = grp.getElements();
		while (elements.hasMoreElements()) {
			Element elem = (Element) elements.nextElement();
			Hashtable rec = new Hashtable();
			results.addElement(rec);
			Vector att_vector;
			Enumeration atts = elem.getAtts();
			while (atts.hasMoreElements()) {
				Att attr = (Att) atts.nextElement();
				// get the name of the value being sent back
				att_vector = new Vector();
				rec.put(attr.getName(), att_vector);
				// get the data from the attribute
				Enumeration values = attr.getValues();
				while (values.hasMoreElements()) {
					att_vector.addElement(values.nextElement());
				}
			}
		}
		return results;
	}

	public Vector readObject(String aGroupName) {
		Vector results = new Vector();
		// Same as readObject() for the input Vdb group with the given name.
		Group grp = getVdbIn(aGroupName);
		Enumeration elements = grp.getElements();
		while (elements.hasMoreElements()) {
			Element elem = (Element) elements.nextElement();
			Hashtable rec = new Hashtable();
			results.addElement(rec);
			Vector att_vector;
			Enumeration atts = elem.getAtts();
			while (atts.hasMoreElements()) {
				Att attr = (Att) atts.nextElement();
				// get the name of the value being sent back
				att_vector = new Vector();
				rec.put(attr.getName(), att_vector);
				// get the data from the attribute
				Enumeration values = attr.getValues();
				while (values.hasMoreElements()) {
					att_vector.addElement(values.nextElement());
				}
			}
		}
		return results;
	}

	public Vector readObject2() {
		// Single-value read of the default input Vdb group; each attribute's first value is stored
		// as a String, so a null first value throws NullPointerException.
		Vector results = new Vector();
		Group grp = getVdbIn();
		Enumeration elements = grp.getElements();
		while (elements.hasMoreElements()) {
			Element elem = (Element) elements.nextElement();
			Hashtable rec = new Hashtable();
			Enumeration atts = elem.getAtts();
			while (atts.hasMoreElements()) {
				Att attr = (Att) atts.nextElement();
				Object data = attr.getValue(); // get the value being output
				rec.put(attr.getName(), data.toString());
			}
			results.addElement(rec);
		}
		return results;
	}

	public Vector readObject2(String aGroupName) {
		Vector results = new Vector();
		// Single-value read of the named input Vdb group, the reverse shape of writeObject2.
		Group grp = getVdbIn(aGroupName);
		Enumeration elements = grp.getElements();
		while (elements.hasMoreElements()) {
			Element elem = (Element) elements.nextElement();
			Hashtable rec = new Hashtable();
			Enumeration atts = elem.getAtts();
			while (atts.hasMoreElements()) {
				Att attr = (Att) atts.nextElement();
				// get the name of the value being sent back
				Object data = attr.getValue(); // get the value being output
				rec.put(attr.getName(), data.toString());
			}
			results.addElement(rec);
		}
		return results;
	}

	/**
	 * Downloads each String URL in a_URLs into a new timestamp-named folder under
	 * adapter.home/adapter.temp. Each request sends the com.lorlevik.windchill.username and
	 * com.lorlevik.windchill.password settings as HTTP Basic authentication. Entries that are not
	 * Strings are skipped. The folder is created even when the Vector is empty.
	 */
	public void downloadFile(Vector a_URLs) throws Exception {
		// Each download writes into the folder named by createDirName. mkdir fails, and
		// DPAException is thrown, when the parent is missing or the folder already exists, for
		// example after two calls in the same millisecond.
		int count = a_URLs.size();
		URL url = null;
		Object obj = null;
		String fileName = null;

		String adapterHome = DPAConfiguration.getConfiguration("adapter.home");
		String tempFolderPath = adapterHome
				+ File.separator
				+ DPAConfiguration.getConfiguration("adapter.temp");

		InputStream is = null;

		BufferedInputStream bufferedIS = null;
		FileOutputStream fos = null;

		BufferedOutputStream bufferedOS = null;

		byte[] userName = null;

		String username = DPAConfiguration
				.getConfiguration("com.lorlevik.windchill.username");
		String password = DPAConfiguration
				.getConfiguration("com.lorlevik.windchill.password");

		File downloadFolder = new File(tempFolderPath + File.separator
				+ createDirName()); // create temp folder

		if (!downloadFolder.mkdir())
			throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS,
					new Object[] { downloadFolder.getAbsolutePath() });

		for (int i = 0; i < count; i++) {
			obj = a_URLs.get(i);
			if (obj instanceof String) {
				url = new URL((String) obj);

				// The file name is the last URL path segment without its query. A segment of ".."
				// resolves above the folder, and an empty segment resolves to the folder itself;
				// both fail isInsideFolder and throw.
				File target = new File(downloadFolder.getAbsolutePath()
						+ File.separator + getFileName((String) obj));
				if (!isInsideFolder(downloadFolder, target))
					throw new Exception("Invalid file name in URL " + obj);

				// Joins the configured user name and password with ":" and Base64-encodes the
				// result, as HTTP Basic authentication requires, for the Authorization header.
				String creds = username + ":" + password;
				String encoding = new String(new Base64().encode(creds
						.getBytes()));

				URLConnection uc = url.openConnection();
				uc.setRequestProperty("Authorization", "Basic " + encoding);

				is = uc.getInputStream();

				bufferedIS = new BufferedInputStream(is);

				fos = new FileOutputStream(target);

				bufferedOS = new BufferedOutputStream(fos);

				int ch = -1;
				// Copies one byte at a time through both buffers until read returns -1, then
				// flushes and closes both streams before the next URL.
				while ((ch = bufferedIS.read()) != -1) {
					bufferedOS.write(ch);
				}

				bufferedOS.flush();

				bufferedIS.close();
				bufferedOS.close();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The appended
	 * separator stops a sibling with the same prefix from matching: base "/a/tmp" rejects
	 * "/a/tmpX/f" and accepts "/a/tmp/f".
	 */
	private boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	private String createDirName() {

		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff"; replacing each ":" with "_"
		// makes it usable as a folder name, keeping the space and the dot.
		return new Timestamp(System.currentTimeMillis())
				.toString().replaceAll(":", "_");
	}

	/**
	 * For example, ".../docs/report.pdf?v=2" first loses "?v=2", then yields "report.pdf". A URL
	 * ending in "/" yields an empty name.
	 */
	private String getFileName(String a_url) {
		// strip the query string, if any, before taking the last path segment
		int queryStart = a_url.indexOf("?");
		if (queryStart >= 0)
			a_url = a_url.substring(0, queryStart);
		return a_url.substring(a_url.lastIndexOf("/") + 1, a_url.length());
	}

	public void uploadFile(Vector a_files) throws Exception {

		// Every file is sent by running the "AddContentItems.xml" task through DPATaskProcessor,
		// with the configured instance and credentials as params.
		String taskFile = "AddContentItems.xml";

		DPATaskProcessor task = new DPATaskProcessor(taskFile);

		String user = DPAConfiguration
				.getConfiguration("com.lorlevik.windchill.username");
		String passwd = DPAConfiguration
				.getConfiguration("com.lorlevik.windchill.password");
		String instance = DPAConfiguration
				.getConfiguration("windchill.instance");

		int count = a_files.size();
		Object obj = null;
		Object item1 = null;
		String file = null;

		String adapterHome = DPAConfiguration.getConfiguration("adapter.home");

		File f = null;

		for (int i = 0; i < count; i++) {

			obj = a_files.get(i);

			// Entries that are not Strings are skipped. A String is used as a path if it exists as
			// given, otherwise it is resolved under adapter.home, and if neither exists an
			// Exception is thrown.
			if (obj instanceof String) {

				f = new File((String) obj);
				if (f.exists())
					file = (String) obj;
				else {
					file = adapterHome + File.separator + (String) obj;
					f = new File(file);
					if (!f.exists())
						throw new Exception(
								"Unable to locate the file. Please check the directory");
				}

				if (null != file) {
					try {
						task.addParam("INSTANCE", instance);
						task.addParam("USERNAME", user);
						task.addParam("PASSWORD", passwd);
						// The resolved file path goes in as the third argument. An IEException
						// from the task is rethrown as a plain Exception that includes its text,
						// which also stops the remaining files.
						task.execute(taskFile, null, file);
					} catch (IEException ie) {
						throw new Exception("Error while downloading file " + ie);
					}
				}

			}

		}

	}

	public void sendAckToMOM(Group group, boolean isSuccess) throws IEException,
			DPAException {
		// Runs the "ack.xml" task with the given group attached and a "messages" param of
		// "STRING=MSG=success" or "STRING=MSG=failed", chosen by isSuccess.
		DPATaskProcessor task = new DPATaskProcessor("ack.xml");

		String status = null;
		if (isSuccess) {
			status = "MSG=success";
		} else {
			status = "MSG=failed";
		}

		task.addParam("messages", "STRING=" + status);

		task.addGroup(group);

		try {
			task.execute();
		} catch (IEException ie) {
			ie.printStackTrace();
			// The failure is printed, then rethrown as a new IEException whose message carries the
			// original exception's text.
			throw new IEException("Error while executing Acknowlegement task"
					+ ie);
		}
	}

}
