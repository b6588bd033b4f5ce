package com.lorlevik.dpa.toolkit.adapter.core;

import com.infoengine.SAK.IeService;
import com.infoengine.SAK.Task;
import com.infoengine.exception.fatal.IEInternalServiceException;
import com.infoengine.log.LogWriter;
import com.infoengine.object.IeCollection;
import com.infoengine.object.IeGroup;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeMultipartOutputStream;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Request;
import com.infoengine.procunit.IeMultithreadedProcessor;
import com.infoengine.util.IEException;
import com.lorlevik.dpa.toolkit.adapter.util.DPACommon;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Task processor that runs InfoEngine tasks for the adapter.
 * 
 * Requests whose name does not end in ".xml" but has a file extension are treated as non-task requests: if the
 * named file exists below com.infoengine.taskProcessor.templateRoot, its content is written back to the caller.
 * All other requests are invoked as tasks.
 * 
 */

public class DPATaskProcessorImpl implements IeMultithreadedProcessor {

	public static final DPALogger logger = DPALogger.getLogger(DPATaskProcessorImpl.class);
	private static final String LOGTAG = "DPATaskProcessorImpl - ";

	private LogWriter logWriter = null;
	private String serviceName = "ieServer";
	private String taskRoot = null;
	private static boolean oneTime = false;

	/**
	 * Initializes the service unit, reads the template root and invokes the registration task.
	 * 
	 * @param serviceName
	 *            The name of this instance of the multi-threaded service unit.
	 * @param logWriter
	 *            The log writer to use; LogWriter.log is used when null.
	 */
	public void initialize(String serviceName, LogWriter logWriter) {
		if (logger.isDebugEnabled()) {
			logger.debug(LOGTAG + "initialize : START");

			logger.debug("Service Name - " + serviceName);
		}

		this.serviceName = serviceName;

		if (logWriter != null)
			this.logWriter = logWriter;
		else
			this.logWriter = LogWriter.log;

		// The default empty root is relative to the working directory. A separator is appended so
		// that plain concatenation works, e.g. "/opt/tasks" + "a/b.txt" gives
		// "/opt/tasks/a/b.txt".
		taskRoot = System.getProperty("com.infoengine.taskProcessor.templateRoot", "");
		if (!taskRoot.equals("") && !taskRoot.endsWith("/") && !taskRoot.endsWith("\\"))
			taskRoot += "/";

		// The static oneTime flag is shared by every instance of this processor; it is set once
		// the registration task has run and the thread has started.
		if (!oneTime) {

			Task registrationTask = null;
			try {
				registrationTask = DPACommon.getRegistrationTask();
				if (logger.isDebugEnabled()) {

					logger.debug("Registration task - " + registrationTask.getTaskURI());
				}

				if (null != registrationTask) {
					registrationTask.invoke();
				}

				// This thread is started only if obtaining and invoking the registration task
				// threw nothing.
				Thread t = new Thread(new DPThread());
				t.start();
				oneTime = true;

			} catch (IEException e) {
				e.printStackTrace();
				logger.error("IEException while invoking registration task.");
				handleException(e);
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("IOException while invoking registration task.");
				handleException(e);
			} catch (DPAException e) {
				e.printStackTrace();
				logger.error("DPAException while invoking registration task.");
				handleException(e);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(LOGTAG + "initialize : END");
		}
	}

	/**
	 * 
	 * Processes a request and returns the response object (IeRequest) containing the results of the processed
	 * request.
	 * 
	 * @param request
	 *            The request whose task is served as a file or invoked as a task.
	 * @exception IEException
	 *                Type of exception specifying that an error occurred.
	 */
	public IeRequest processRequest(Request request) throws IEException {

		com.infoengine.object.factory.Task factoryTask;
		Task task;
		IeRequest response;
		IeMultipartOutputStream os;
		IeCollection vdb;

		if (logWriter == null)
			logWriter = LogWriter.log;

		if (logWriter.verboseInfo) {
			logWriter.println("TaskProcessorImpl.processRequest: begin");
		}

		factoryTask = request.getTask();
		String taskURI = factoryTask.getName();

		// Check to see if request is for a non-task file

		String fileName = taskURI;
		// A name ending in ".xml" is always run as a task and never served as a file.
		if (!taskURI.endsWith(".xml")) {
			// Trim path info
			int index = taskURI.lastIndexOf('/');
			// fileName keeps the leading '/', e.g. "a/b/c.txt" gives "/c.txt". The dot test
			// therefore ignores dots in directory names.
			if (index != -1)
				fileName = taskURI.substring(index);

			// If there is a file extension, treat as non-task request.
			if (fileName.indexOf('.') != -1) {
				// The file is resolved from the full taskURI, not the trimmed fileName.
				File requestedFile = new File(taskRoot + taskURI);
				// A URI such as "../x.txt" can exist on disk but resolve outside the root. Such a
				// file is not served.
				if (requestedFile.exists() && isInsideTaskRoot(requestedFile)) {
					os = factoryTask.getOutputStream();

					// With no output stream, or after an IOException below, control falls through
					// and the request is run as a task instead.
					if (os != null) {
						String contentType = (String) request.getRequest().getMetaValue("com.infoengine.request.mimeType");
						if (contentType == null)
							contentType = "application/octet-stream";

						if (logWriter.verboseDebug) {
							logWriter.println("debug", "serving up non-task: " + fileName);
							logWriter.println("debug", "Content-Type: " + contentType);
						}

						try (FileInputStream contentStream = new FileInputStream(requestedFile)) {
							os.writeBlob(contentStream, "fileContent", fileName, contentType);
							contentStream.close();
							// The file content has already gone to the output stream, so the
							// returned request is empty.
							return new IeRequest();
						}

						catch (IOException e) {
							if (logWriter.verboseError) {
								logWriter.println("error", e);
							}
						}
					} // end if: written out
				} // end if: found requested file
			} // end if: file extension found
		} // end if: non-task-request

		task = new Task();
		IeService service = new IeService();
		service.setEnableExceptions(true);
		task.setService(service);

		IeMultipartInputStream is = factoryTask.getInputStream();
		os = factoryTask.getOutputStream();

		if (is != null)
			task.setInputStream(is);
		if (os != null)
			task.setOutputStream(os);

		vdb = factoryTask.getVdb();

		if (logWriter.verboseInfo && (vdb != null))
			for (Enumeration e = vdb.getGroups(); e.hasMoreElements();) {
				Group g = new Group((IeGroup) e.nextElement());
				logWriter.println("info", "TaskProcessorImpl.processRequest: adding group " + g.getName() + " to vdb");
			}

		// The request's groups are handed to the service so the task can see them as input.
		service.updateCollection(vdb);
		task.setFormGroup(factoryTask.getContextGroup("FORM"));
		task.setServerGroup(factoryTask.getContextGroup("SERVER"));
		task.setCookieGroup(factoryTask.getContextGroup("COOKIE"));

		service.setCredentials(request.getUserName(), request.getPassword());
		task.setTaskURI(taskURI);

		try {
			// run the task
			task.invoke();
		} catch (IOException e) {
			// The IOException is wrapped because this method may only throw IEException.
			throw new IEInternalServiceException(e);
		}

		// Write out results of task back to caller.
		response = new IeRequest();
		// The response carries the service's collection as it stands after the task ran.
		vdb = service.getCollection();
		response.addCollection(vdb);

		// Read and discard the input so that the blobs in the input
		// stream are cleaned up.
		if (is != null)
			try {
				if (logWriter.verboseDebug)
					logWriter.println("debug", "TaskProcessorImpl.processRequest: cleanup");
				is.streamBlobs(new NullOutputStream());
			} catch (IOException e) {
				// This should not happen because we are using NullOutputStream
				e.printStackTrace(System.err);
			}

		if (logWriter.verboseInfo)
			logWriter.println("info", "TaskProcessorImpl.processRequest: end");

		return response;
	}

	/**
	 * Discards every byte, so streamBlobs only drains the input.
	 */
	class NullOutputStream extends OutputStream {
		public void write(byte[] b, int off, int len) throws IOException {
		}

		public void write(int b) throws IOException {
		}

		public void write(byte[] b) throws IOException {
		}

		public void close() throws IOException {
		}

		public void flush() throws IOException {
		}
	}

	/**
	 * Walks up from the canonical path, where ".." and symlinks are already resolved. It returns
	 * true if some ancestor equals the canonical root. Comparison is per path component, so
	 * "/opt/tasks2/a" is not inside "/opt/tasks". Any IOException counts as outside.
	 */
	private boolean isInsideTaskRoot(File file) {
		try {
			String root = (taskRoot == null || taskRoot.equals("")) ? "." : taskRoot;
			File base = new File(root).getCanonicalFile();
			for (File f = file.getCanonicalFile(); f != null; f = f.getParentFile()) {
				if (f.equals(base))
					return true;
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Stores the exception for the current thread instead of throwing it.
	 */
	private void handleException(Exception ex) {
		if (logger.isDebugEnabled()) {
			logger.debug(LOGTAG + "handleException : START");

			logger.debug("Exception - " + Arrays.toString(ex.getStackTrace()));
		}

		DPAExceptionHandler.getInstance().setException(ex);

		if (logger.isDebugEnabled()) {
			logger.debug(LOGTAG + "handleException : END");
		}
	}

}
