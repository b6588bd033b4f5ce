/*
 * Runs one distributed-process step for an adapter: the task's input group carries a header
 * element and an inputs element. process(Task) reads the header, checks that the public key is
 * present, verifies the digest, takes the shared adapter lock and checks that the task is
 * supported. It then validates the inputs against the webject's schema info, fetches input files
 * according to the communication mode, calls the subclass hooks process(Map) and getStatus(),
 * validates and uploads the outputs, and answers either in the task's VDB (SYNC) or by posting a
 * message. Every failure adds a conflict to DPAConflictHelper and goes through throwException,
 * which sends the conflict file and always throws. The catch block turns that into a failed reply,
 * and the finally block releases the lock only if this call took it.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Att;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Task;
import com.infoengine.object.factory.Webject;
import com.infoengine.util.IEException;
import com.lorlevik.dpa.jaxb.schemaObjects.ParamDefinition;
import com.lorlevik.dpa.toolkit.adapter.schemaObjects.WebjectInfo;
import com.lorlevik.dpa.toolkit.adapter.util.DPACommon;
import com.lorlevik.dpa.toolkit.adapter.util.DPAConfiguration;
import com.lorlevik.dpa.toolkit.adapter.util.DPAConflictException;
import com.lorlevik.dpa.toolkit.adapter.util.DPAConflictHelper;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;
import com.lorlevik.dpa.toolkit.adapter.util.DPASecurity;
import com.lorlevik.dpa.toolkit.adapter.util.DPASecurityUsingDES;
import com.lorlevik.dpa.toolkit.adapter.util.LocaleUtilities;
import com.lorlevik.dpa.toolkit.adapter.util.utilResource;
import com.lorlevik.dpinfra.jaxb.conflicts.NonOverrideableConflict;
import com.lorlevik.dpinfra.jms.Message;
import com.lorlevik.dpinfra.jms.MessageHelper;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class is the base class for all the web objects that extend it. It
 * receives a task, processes it and returns the response back.
 * It supports different communication modes (SYNC, ASYNC, ASYNC_FTP
 * and ASYNC_HTTP)
 * 
 */
public abstract class DPAdapterWebject extends DistributedProcess {
	/**
	 * Bundle name handed to LocaleUtilities.localize for every localized conflict text and for the
	 * cleanup error message.
	 */
	private static final String RESOURCE = utilResource.class.getName();
	protected String serviceName;
	/**
	 * Set only by init; getResponse and getRequestContext read it, so they need init to have run
	 * first.
	 */
	protected DPARequestContext rqtCxt;
	protected String rb = "com.lorlevik.dpa.toolkit.adapter";
	
	/**
	 * Filled by init from the request context, then replaced in process(Task) by
	 * task.getWebject(); its name selects the schema info used for validation.
	 */
	protected Webject webject;
	protected String instance = null;

	public final String TRUE = "true";
	
	/**
	 * stepInstance, digest and adapterServiceName are instance fields rewritten on every
	 * process(Task) call, so they hold the values of the latest request.
	 */
	private String stepInstance = null;
	private String digest = null;
	private String adapterServiceName = null;
	
	public static final DPALogger logger =DPALogger.getLogger(DPAdapterWebject.class);
	
	/**
	 * Static, so it is shared by every subclass instance; it holds the latest task name and feeds
	 * the "task not supported" message.
	 */
	private static String currentTask = null;
	
	/**
	 * Singleton that holds the busy/waiting status, the job limit and the lock used to refuse
	 * concurrent SYNC requests.
	 */
	private DPAdapterServices adapterServices = 
		DPAdapterServices.getInstance();
	

	/**
	 * Must run before getResponse or getRequestContext; it copies the service name and webject out
	 * of the context and reads the INSTANCE parameter.
	 */
	public void init( DPARequestContext rqtCtx ) {
		this.rqtCxt = rqtCtx;
		this.serviceName = rqtCxt.getServiceName();
		this.webject = rqtCxt.getWebject();

		this.instance = this.webject.paramValue("INSTANCE");
		
	}
	
	/**
	 * Fallback header lookup: it scans every element and keeps overwriting the result, so the last
	 * element with an attribute named processstepinstance (any case) wins. For example, if
	 * elements A and B both have one, B is returned. It returns null if no element matches.
	 */
	public Element getHeaderElement(Group group) {
		Element element = null;
		Enumeration enm = group.getElements();
		while(enm.hasMoreElements()) {
			Element current = (Element)enm.nextElement();			
			Enumeration atts = current.getAtts();
			while(atts.hasMoreElements()) {
				Att a = (Att)atts.nextElement();
				if(a.getName().equalsIgnoreCase("processstepinstance"))
					element = current;
			}
		}
		return element;
	}
	
	/**
	 * Handles the task: reads and authenticates the header, validates the
	 * inputs, downloads the input files, calls the user implemented process
	 * method, validates and uploads the outputs and sends the response.
	 * 
	 * @param task
	 * @return task
	 * @throws IEException
	 */
	@Override
	public Task process( Task task ) throws IEException {
		logger.info("The new task is " + task.getName() + " started.");
		// inputParams maps each input key to a Vector of values; outputParams is whatever the
		// subclass process(Map) returns.
		Map inputParams = null, outputParams = null;
		com.lorlevik.dpa.jaxb.schemaObjects.Webject webObj = null;
		Hashtable inputTable = null, outputTable = null;
		String queueName = null, jobId = null;
		String status = null, homeDirectory = null, windchillInstance = null;
		Message message = null;
		String communicationMode = null;
		// Set to true both at the normal end and in the catch; together with locked, it decides in
		// finally whether the lock is released.
		boolean needCleanup = false;
		// Only a request that took the lock releases it.
		boolean locked = false;
		try
		{
			// DPAdapterMain.jobStatus is a shared static progress string that is overwritten at
			// each stage of this method.
			DPAdapterMain.jobStatus = "Reading the input parameters";
		
			if (logger.isDebugEnabled()) {
				logger.debug("The Job Status = "+ DPAdapterMain.jobStatus);
			}
			
			// Read from request
			Group grp = task.getGroupIn();
			
			/* Get the home directory from the config file. */
			homeDirectory = DPAConfiguration.getConfiguration("adapter.home");
			
			
			/* Get the header element representative from the group*/
			Element headerElement = grp.getElementWithMetaValue("header", "header");
			// The header is looked up by its meta value first, then by the attribute scan; if both
			// fail, the getAtt call below throws and control goes to the outer catch.
			if (null == headerElement) //If not found using meta value
				headerElement = getHeaderElement(grp);
			//Get the communication mode and the job identifier
			communicationMode = headerElement.getAtt("communicationmode").getValue().toString();
			// The header must carry communicationmode, processstepinstance and digest; the digest
			// is later verified against the step instance.
			stepInstance = headerElement.getAtt("processstepinstance").getValue().toString();
			digest = headerElement.getAtt("digest").getValue().toString();
			
			// Maps each header attribute name to its string value. This same map is reused as the
			// header of every outgoing message and later gains encrandomkey, encinstance and
			// SUCCESS.
			Map headerAttributes = getHeaderAttributes(headerElement);
		    jobId = (String)headerAttributes.get("jobid");
		    
			if (logger.isDebugEnabled()) {
				logger.debug("Header Attributes =" + headerAttributes.toString());
			}
			
			//Get the windchill repository name and the queue name
			windchillInstance = DPAConfiguration.getConfiguration("windchill.instance");
			// queueName may be null; the queue property is set on a message only when it is
			// present.
			queueName = DPAConfiguration
					.getConfiguration("com.lorlevik.dpa.toolkit.queueName");
			
			adapterServiceName = DPAConfiguration.getConfiguration("com.lorlevik.toolkit.serviceName");
			
			//Initialize the message to be sent
			message = new Message();
			message.setHeaderAttributes(headerAttributes);
			message.setStepInstanceIdentifier(stepInstance);
			message.setRepositoryName(windchillInstance);
			if(null != queueName)
				message.setStringProperty("queue", queueName);
			message.setTaskUri("ACK");			
			message.setJobId(jobId);
			
           
            /*
             *  Validate the header i.e. the verification
             */
          
          logger.debug("Verifying the availability of Public.key");

        //1. Check availability of public key first.
      	
          	 if (!DPASecurity.isPublicKeyPresent(null))
          	 {
               // Add a conflict of type non-overridable.          		
                  addNonOverrideableConflict("nocpublickeynotfound",
                        LocaleUtilities.localize(RESOURCE, utilResource.PUBLIC_KEY_NOT_FOUND, new Object[]{homeDirectory}), false);

                  // throwException never returns normally, so a missing key ends the normal path
                  // here and jumps to the outer catch.
                  throwException(communicationMode, message);//Should stop the execution at this point
          	}
          
		    // Update encrypted header attributes
		    // (after the check above, since the encryption needs the public key)
		    updateEncryptedHeaderAttributes(headerAttributes);
          // From here on, the header map also holds the encrypted random key and instance.
          logger.debug("Authenticating the message");
         
          DPAdapterMain.jobStatus = "Authenticating the input parameters";
          
          // getBytes() uses the platform default charset to turn the digest into bytes for
          // verification.
          if(!DPASecurity.verify(stepInstance, digest.getBytes())) {
        	  // With isKey set to true, the second argument is a resource key that gets localized
        	  // rather than literal text.
        	  addNonOverrideableConflict("nocverificationfailed", utilResource.ERR_VERIFICATION_FAILED
					, true);
        	  throwException(communicationMode, message);
          } else {
        	  logger.info("The message is successfully authenticated");
          }
          
          if(logger.isDebugEnabled()) {
        	  logger.debug("Adapter status: " + adapterServices.getAdapterStatus());
        	  logger.debug("Adapter communication mode: " + communicationMode);
          }
		
          // The job limit defaults to "1"; a value that is not a number makes parseInt throw,
          // which ends in the outer catch before any lock is taken.
          String maxNumberOfJobs = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.maxjobcount", "1");
          if (null != maxNumberOfJobs) {
        	  try {
        		  adapterServices.setMaxNoOfProcessAllowed(Integer.parseInt(maxNumberOfJobs));
        	  } catch (Exception e) {
        		  throw e; 
        	  }
        	  // Only a SYNC request is turned away as busy, and it returns without touching the
        	  // lock; requests in other modes go to lock() even when isLock() is true.
        	  if((adapterServices.isLock()) && ("SYNC".equalsIgnoreCase(communicationMode))) {
        		  // The caller sees SUCCESS=busy in the "groupout" group with no output
        		  // parameters.
        		  headerAttributes.put("SUCCESS", "busy");
        		  task.addVdb(MessageHelper.writeGroup(stepInstance, headerAttributes, null, "groupout", communicationMode));
        		  return task;
        	  } else {
        		  adapterServices.setAdapterStatus("busy");
        		  adapterServices.lock();
        		  // Recorded so that finally releases the lock only for this request.
        		  locked = true;
        	  	}
          }
          
         
          // Set before the support check so that the conflict text can name the rejected task.
          currentTask = task.getName();
          if (!DPACommon.isTaskSupported(task)) {
        	  logger.info("Task is not supported");
        	  addNonOverrideableConflict("noctasknotsupported", LocaleUtilities.localize(RESOURCE, utilResource.ERR_TASK_NOT_SUPPORTED,
      				  new Object[]{currentTask, adapterServiceName}), false);
        	  throwException(communicationMode, message);
          } else {
        	  logger.info("Task is supported");
          }
          /*
           * 2. Read the input values and validate if the inputs are valid.
           *    As a part of it converting the value of the inputs to files. 
           */
          grp.removeElement(headerElement);
          Element inputElement = grp.getElementWithMetaValue("inputs", "inputs");
          
          // The header was removed just above, so this fallback takes the first remaining element
          // as the inputs.
          if (null == inputElement)//If the element is not found with meta value
        	  inputElement = (Element)grp.getElements().nextElement();
          // Each input attribute becomes a key whose Vector holds all of its values.
          inputParams = (Hashtable)readElement(inputElement);
          
          // Adds stepid and jobid from the header as one-element vectors; if either is missing, a
          // plain Exception reaches the outer catch directly rather than going through
          // throwException.
          appendSystemGeneratedKeys(inputParams, headerAttributes);
        // Validate the input values here.
        logger.info("Validating the Input values");
        
		try {
			// The schema info is looked up by the task's webject name; a null result is treated
			// like a failed lookup.
			webject = task.getWebject();
			webObj = (com.lorlevik.dpa.jaxb.schemaObjects.Webject) WebjectInfo
					.getInfo(webject.getName());
			if (null == webObj) {
				// An empty exception is thrown only to reach the shared handler below, which
				// reports nocwebjectinfomissing.
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
			addNonOverrideableConflict("nocwebjectinfomissing", utilResource.ERR_WEBJECT_INFO_MISSING, true);
			throwException(communicationMode, message);
		}

		
		DPAdapterMain.jobStatus = "Validating the input parameters";
		if (logger.isDebugEnabled()) {
			logger.debug("Job Status = " + DPAdapterMain.jobStatus);
		}
		//Get the input param info for this webobject.
		List inputList = webObj.getInputParam();
		// Holds only the required parameters, as key to type.
		inputTable = (Hashtable)convertListToHashtable(inputList);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Param = " + inputList.size() +"  "+inputTable + "  " +inputParams);
		}
		
		
		
		if (logger.isInfoEnabled()) {
			logger.info("Input Params = " + inputParams);
		      
		}
		
		// The check passes when every required key has a non-null value; extra keys are accepted.
		if (!validateParams(inputTable, inputParams)) {
			addNonOverrideableConflict("nocinvalidinputs", utilResource.ERR_INVALID_INPUT_KEYS, true);
			throwException(communicationMode, message);
		}
		/* Download the files from windchill
		 */
		logger.info("Downloading the files specified");
		// read the input parameters
		int size = inputList.size();
		Vector inputFileLinks = null;
		// Every declared input is checked here, required or not; a type counts as a file type if
		// its upper-case form contains FILE, such as "file" or "FileList", and only if a value was
		// supplied.
		for (int index = 0; index < size; index++) {
			ParamDefinition param = (ParamDefinition) inputList.get(index);
			String inputKey = param.getKey();

			if ((param.getType().toUpperCase().indexOf("FILE") >= 0)
					&& (null != inputParams.get(inputKey))) {
				inputFileLinks = (Vector) inputParams.get(inputKey);
				try {
					// SYNC and ASYNC_HTTP both use downloadFile and ASYNC_FTP uses FTP. Any other
					// mode, such as plain ASYNC, rewrites the paths on disk and keeps the original
					// links when that yields an empty vector.
					if (communicationMode.equalsIgnoreCase("SYNC")) {
						//SYNC without using the FSLinks
						inputParams.put(inputKey, DPACommon.downloadFile(message, inputFileLinks));
					} 
					else if(communicationMode.equalsIgnoreCase("ASYNC_FTP")) {
						inputParams.put(inputKey, DPACommon.downloadFileUsingFTP(message, inputFileLinks));
					} 
					else if(communicationMode.equalsIgnoreCase("ASYNC_HTTP")) {
						logger.debug("Downloading the file using ASYNC_HTTP");
						inputParams.put(inputKey, DPACommon.downloadFile(message, inputFileLinks));
					} else {
						
						Vector updatedFilePath = DPACommon.updateFilepathOnDisk(message, inputFileLinks);
						if(updatedFilePath.isEmpty())
							inputParams.put(inputKey, inputFileLinks);
						else 
							inputParams.put(inputKey, updatedFilePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
					addNonOverrideableConflict("nocdownloaderror", utilResource.ERR_UNABLE_TO_DOWNLOAD, true);
					throwException(communicationMode, message);
					}
			}
		}

	
    /*
     * 4. Call the process method.
     */
		logger.info("Process started.");
		
		//Update the job status
		DPAdapterMain.jobStatus = "Performing the action required for this step";
		if (logger.isDebugEnabled()) {
			logger.debug("Job Status = " + 
					DPAdapterMain.jobStatus);
		}
		
		try {
			// Subclass hook; it receives inputs whose file values have been replaced by local
			// results.
			outputParams = process(inputParams);
			if (logger.isInfoEnabled()) {
				logger.info("Output params = " + outputParams);
			}
			// The status is read right after process(Map) and decides both output validation and
			// the final outcome.
			status = getStatus();
			
	
		} catch (DPAException ex) {
			ex.printStackTrace();
			if (logger.isInfoEnabled()) {
				logger.info("GOT EXCEPTION ");
			}
			throwException(communicationMode, message);
		} catch (DPAConflictException ce) {
			ce.printStackTrace();
			throwException(communicationMode, message);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (logger.isDebugEnabled())
				logger.debug("Exception Caught: " + ex.getLocalizedMessage());
			// With isKey set to false, the exception's own message is stored as literal conflict
			// text.
			addNonOverrideableConflict("nocuserprocess", ex.getLocalizedMessage(), false);
			throwException(communicationMode, message);
		}

		/* 5. Validate the output parameters and return type
		 */
		logger.info("Validating the Output parameters.");
		DPAdapterMain.jobStatus = "Validating the output parameters";
		if (logger.isDebugEnabled())
			logger.debug("Job Status = " + DPAdapterMain.jobStatus);
		
		outputTable = (Hashtable)convertListToHashtable(webObj.getOutputParam());
		
		// Outputs are validated only for a "success" status (any case). A null status skips
		// validation and later passes the final status check as well.
		if ((null != status)&&(status.equalsIgnoreCase("success"))) {
			if (!validateParams(outputTable, outputParams)) {
				addNonOverrideableConflict("nocinvalidoutputs", utilResource.ERR_INVALID_OUTPUT_KEYS, true);
			throwException(communicationMode, message);
			}
		}
		
		 /* 6. Upload the output files to windchill or dpmanager.
		  */
		List outputParamList = webObj.getOutputParam();
		if (logger.isDebugEnabled()) {
			logger.debug("The output param list Required + generate" + outputParamList + " "+ outputParams);
		}
		size = outputParamList.size();
		// Gathers one parameter's files at a time; the finally block deletes them and empties the
		// vector, so each iteration cleans up only its own files.
		Vector vecUploadedFiles = new Vector();
		for (int index = 0; index < size; index++) {
			// read the output parameters from the task and send it to Windchill
			ParamDefinition param = (ParamDefinition) outputParamList.get(index);
			String outputKey = param.getKey();
			// The same FILE test as for inputs, applied to every declared output.
			if ((param.getType().toUpperCase().indexOf("FILE") >= 0)
					&& (null != outputParams.get(outputKey))) {
				Vector outputFiles = (Vector) outputParams.get(outputKey);
				vecUploadedFiles.addAll(outputFiles);
				try {
					if (communicationMode.equalsIgnoreCase("sync")) {
						DPACommon.uploadFile(jobId, outputFiles, param.isIsRequired());
					} else if(communicationMode.equalsIgnoreCase("ASYNC_FTP")) {
						//Initialize the message to be passed and create a link
						message = this.initializeMessage(headerAttributes, windchillInstance, stepInstance, jobId,  queueName);
						// For FTP, the output value is replaced by whatever the upload returns,
						// and that value is what is posted later.
						outputParams.put(outputKey, DPACommon.uploadFileUsingFTP(message, outputFiles));
					} else if(communicationMode.equalsIgnoreCase("ASYNC_HTTP")) {
						//Initialize a message
						message = this.initializeMessage(headerAttributes, windchillInstance, stepInstance, jobId,  queueName);
						DPACommon.uploadFileUsingHTTPTask(message, outputFiles, param.isIsRequired());
					} else {
						// This uses the dpmanager id to which the file is sent
						
						//Initialize the message
						//Use the dpm manager ID if presented in the DPMDirection field
						message = this.initializeMessage(headerAttributes, 
								(null != param.getDirection())?param.getDirection():windchillInstance,stepInstance, jobId, queueName);
						if (logger.isDebugEnabled()) {
							logger.debug("The repository name is " + message.getRepositoryName());
						}
						// sendFile gets param.isIsRequired(), so the required flag travels with
						// each upload call, as it does for SYNC and HTTP.
						DPACommon.sendFile(outputFiles, message, communicationMode, param.isIsRequired());
					}
					if(null != queueName) 
						message.setStringProperty("queue", queueName);
					
				} catch (IEException iex) {
					iex.printStackTrace();
					logger.error("Error while loading the file. Check if the file exists or not", iex);
					addNonOverrideableConflict("nocuploaderror", utilResource.ERR_UNABLE_TO_UPLOAD, true);
					throwException(communicationMode, message);
				} catch(DPAException de) {
					de.printStackTrace();
					logger.error("Error while loading the file. Check if the file exists or not", de);
					addNonOverrideableConflict("nocuploaderror", utilResource.ERR_UNABLE_TO_UPLOAD, true);
					throwException(communicationMode, message);
				} finally {
					/* This is done to clean the files that are copied to a different location from the 
					 * path that is resolved. These files have to be cleaned so that there will be no 
					 * files left behind.*/
					cleanupUploadedFiles(vecUploadedFiles);
					vecUploadedFiles.removeAllElements();
				}
			}
		}

		/*
		 * 7. Send the result to the DP Manager
		 */
		if (logger.isInfoEnabled())
			logger.info("Process status " + status);
		
		// A status other than success is reported through the conflicts that the subclass
		// registered, or through the default one.
		if((null != status) && (!status.equalsIgnoreCase("success"))) {
			throwException(communicationMode, message);
		}
		
		/* 8.Set the status of the response. */
		logger.info("Sending information");
		DPAdapterMain.jobStatus = task.getName() + " is completed";
		
		// SYNC answers in the task itself with SUCCESS=success and the outputs; every other mode
		// posts an ACK message built from scratch.
		if("SYNC".equalsIgnoreCase(communicationMode)) {
			headerAttributes.put("SUCCESS", "success");
			task.addVdb(MessageHelper.writeGroup(stepInstance, headerAttributes, outputParams, "groupout", communicationMode));
		} else {
				message = new Message();
		
				headerAttributes.put("SUCCESS", "success");
				message.setHeaderAttributes(headerAttributes);
				message.setParamMap(outputParams);
				message.setStepInstanceIdentifier(stepInstance);
				message.setRepositoryName(windchillInstance);
				// Unlike the earlier messages, this one sets the queue property even when
				// queueName is null.
				message.setStringProperty("queue", queueName);
				message.setTaskUri("ACK");			
				message.setJobId(jobId);
				DPACommon.postResponse(message, communicationMode);	
			}
         
		
		
		String deleteFile = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.deletetempfiles");
		// Temporary files are deleted unless the setting is exactly "false" (any case); a missing
		// setting also deletes.
		if(!"false".equalsIgnoreCase(deleteFile)) {
			logger.info("Cleaning temporary files");
			cleanup(message);
		}
		// Marks that the lock may be released now that the normal path has finished.
		needCleanup = true;
		
		} 
		catch (Exception ex) {
			// Every IEException from throwException ends here, so process(Task) does not pass it
			// on. For SYNC the reply is SUCCESS=failed; the other modes already posted their reply
			// in throwException.
			needCleanup = true;
			ex.printStackTrace();
			logger.info("Failed with exception :"+ ex);
			if("SYNC".equalsIgnoreCase(communicationMode)) {
				message.getHeaderAttributes().put("SUCCESS", "failed");
				task.addVdb(MessageHelper.writeGroup(stepInstance, message.getHeaderAttributes(), outputParams, "groupout", communicationMode));
			}
		} finally {
			// Both conditions are needed: a busy SYNC reply never took the lock and must not
			// release one held by another request.
			if(needCleanup && locked) {
				try {
					adapterServices.unlock();
					adapterServices.setAdapterStatus("waiting");
					
				} catch (Exception e) {
					e.printStackTrace();
					logger.info("Failed with exception :"+ e);
				}
			}
		}

		logger.info("The task " + task.getName() + " ends.");
		return task;
	}

	/**
	 * Converts the required entries of List<ParamDefinition> to a
	 * Hashtable<String,String> of key and type
	 * 
	 * @param inputList
	 * @return Hashtable
	 * @throws IEException
	 */
	public Map<String, String> convertListToHashtable(
			List<ParamDefinition> inputList) throws IEException {
		// Only non-null, required entries are kept. Because Hashtable rejects null keys and
		// values, a required parameter with a null key or type raises an exception, which is
		// wrapped as an IEException.
		Hashtable<String, String> table = new Hashtable<String, String>();
		ParamDefinition paramDef = null;
		int size = inputList.size();

		try {
			for (int index = 0; index < size; index++) {
				paramDef = inputList.get(index);
				if ((paramDef != null) && paramDef.isIsRequired())

					table.put(paramDef.getKey(), paramDef.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IEException(e);
		}
		return table;
	}

	/**
	 * Checks that every required key has a value in the actual map
	 * 
	 * @param required
	 * @param actual
	 * @return boolean
	 * @throws IEException
	 */
	public boolean validateParams(Map<String, String> required,
			Map<String, Vector> actual) throws IEException {
		// Stops at the first required key whose value is null. For example, required {a, b} with
		// actual {a: [x]} returns false at b. A null actual map raises an exception that is
		// wrapped as an IEException.
		Iterator<String> it =  required.keySet().iterator();
		
		try {
			while (it.hasNext()) {
				String param = it.next();
				if (null == actual.get(param)) {
					if (logger.isDebugEnabled())
						logger.debug("Validation failed. Key: " + param
								+ " is missing ");
					return false;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IEException(e);
		}
		return true;
	}

	/**
	 * Writes and sends the conflicts, then throws IEException. 
	 * 
	 * @param communicationMode
	 * @param message
	 * @throws IEException
	 */
	private void throwException(String communicationMode, Message message) throws IEException
	{
		Vector conflictFiles = new Vector(1);
		String conflictFilePath = null; //contains the name of the file where it was exported.
		// The reply reads "fail" unless an overrideable conflict exists, in which case it becomes
		// "failedconflicts".
		String overallStatus = "fail";
		try {
			//Export the conflicts and store the name of the file.
			if(DPAConflictHelper.hasOverrideableConflict()) {
				if (logger.isInfoEnabled()) {
					logger.info("isOverRidableConflict: " + "   "
							+ true);
				}
				overallStatus = "failedconflicts";
			}
			else if(!DPAConflictHelper.hasNonOverrideableConflict()) {
				if (logger.isInfoEnabled()) {
					logger.info("isOverRidableConflict: " + "   "
							+ false);
					logger.info("isNonOverRidableConflict: " + "   "
							+ false);
				}
				// Makes sure the conflict file is never empty when no conflict was registered
				// before the failure.
				addNonOverrideableConflict("nocuserprocess",utilResource.ERR_USER_PROCESS, true);
			}
			// Writes every accumulated conflict to a file named from the job id and keeps its path
			// for the upload below.
			conflictFilePath = DPAConflictHelper.write(message.getJobId());
			
		}catch(Exception e) { 
			e.printStackTrace();
			if(logger.isDebugEnabled()) logger.debug("Error in throwException " + e);
			try {
				//Add a conflict and write it out
				//Default conflict is none overrideable
				addNonOverrideableConflict("nocwritingconflicts", utilResource.ERR_WRITING_CONFLICTS, true);
				conflictFilePath = DPAConflictHelper.write(message.getJobId());
			} catch(DPAException dpae) {
				throw new IEException(dpae);
			} catch(Exception re) {
				throw new IEException(re);
			}
		}	
		//Upload the response in either sync/async mode
		try {
			conflictFiles.add(conflictFilePath);
			// ASYNC, ASYNC_FTP and ASYNC_HTTP send the file and then post SUCCESS with the overall
			// status. SYNC only uploads the file, and its SUCCESS flag is set by the caller's
			// catch. Any other mode sends nothing.
			if(communicationMode.equalsIgnoreCase("ASYNC")) {
				
				DPACommon.sendFile(conflictFiles, message, communicationMode, true);
				message.getHeaderAttributes().put("SUCCESS", overallStatus);
				DPACommon.postResponse(message, communicationMode);	
				
			} else if(communicationMode.equalsIgnoreCase("SYNC")) {
				DPACommon.uploadFile(message.getJobId(), conflictFiles, false);
			} else if(communicationMode.equalsIgnoreCase("ASYNC_FTP")) {
				DPACommon.uploadFileUsingFTP(message, conflictFiles);
				message.getHeaderAttributes().put("SUCCESS", overallStatus);
				//Send a message. and a return type
				DPACommon.postResponse(message, communicationMode);
				
			} else if(communicationMode.equalsIgnoreCase("ASYNC_HTTP")) {
				try {
					// An HTTP upload failure is only logged, so the failure response is still
					// posted.
					DPACommon.uploadFileUsingHTTPTask(message, conflictFiles, false);
				}catch(Exception e) {
					logger.error("The adapter fails to upload the conflict file using HTTP", e);
				}
				message.getHeaderAttributes().put("SUCCESS", overallStatus);
				DPACommon.postResponse(message, communicationMode);
			}
			
			// Temporary files are kept when overrideable conflicts exist and removed otherwise.
			if(!overallStatus.equals("failedconflicts"))
				cleanup(message);
			
			
		} catch (DPAException e) {
			throw new IEException(e);
		} catch(IEException e) {
			throw new IEException(e);
		}
		// Every path through this method ends in an IEException, so callers can treat a call to it
		// as the end of the normal flow.
		throw new IEException(); 
		
	}
	
	
	
	/**
	 * 
	 * @param inputParam
	 * @return output parameters
	 * 
	 * @throws DPAException
	 * @throws DPAConflictException
	 */
	public abstract Map<String, Vector> process( Map<String, Vector> inputParam ) 
		throws DPAException, DPAConflictException;
	/**
	 * 
	 * @return the status at the end of execution
	 */
    public abstract String getStatus();
	
	
	

	/**
	 * Needs init to have run; rqtCxt is null until then.
	 */
	public IeRequest getResponse() {
		return rqtCxt.getResponse();
	}
	public DPARequestContext getRequestContext() {
		return rqtCxt;
	}
	/**
	 * Parses the element and returns the hashtable of the same.
	 * @param e
	 * @return Hashtable
	 */
	
	private Hashtable<String, Vector> readElement(Element e)
	{
		// Each attribute maps to a new Vector of all its values, which stays empty if it has none.
		// A repeated attribute name replaces the earlier entry.
		Enumeration enm, attrValue;
		Att attr;
		Hashtable<String, Vector> table = new Hashtable<String, Vector>();
		enm = e.getAtts();
		while (enm.hasMoreElements()) {
			attr = (com.infoengine.object.factory.Att) enm.nextElement();
			Vector vValue = new Vector();
			table.put(attr.getName(), vValue);
			for (attrValue = attr.getValues(); attrValue.hasMoreElements();) {
				vValue.addElement(attrValue.nextElement());
			}
		}
		return table;
	}
	/**
	 * Keeps one string per attribute, from getValue().toString(), with names left as the element
	 * gives them.
	 */
	private Map getHeaderAttributes(Element e) {
		Map inputmap = new HashMap();
		Enumeration enm = e.getAtts();
		while (enm.hasMoreElements()) {
			com.infoengine.object.factory.Att attr = (com.infoengine.object.factory.Att) enm
					.nextElement();
			inputmap.put(attr.getName(), attr.getValue().toString());
		}
		return inputmap;
	}
	
	/**
	 * Header stepid="S1" and jobid="J7" become inputs stepid=[S1] and jobid=[J7], replacing any
	 * input attributes with those names. If either header key is missing, the method throws.
	 */
	private void appendSystemGeneratedKeys(Map inputMap, Map attributeMap) throws Exception {
		Vector stepid = null;
		Vector jobid = null;
		String sSID = null,sJOBID = null;
		if(null != attributeMap.get("stepid")) {
			sSID = (String)attributeMap.get("stepid");
		}else
			throw new Exception ("Required keys are missing");
		
		if(null != attributeMap.get("jobid")) {
			sJOBID = (String)attributeMap.get("jobid");
		}else
			throw new Exception ("Required keys are missing");
		
		//Add the step and job identifiers to the inputs
		stepid = new Vector(1);
		stepid.add(sSID);
	
		inputMap.put("stepid", stepid);
		
		jobid = new Vector(1);
		jobid.add(sJOBID);
		
		inputMap.put("jobid", jobid);
	}
	
	private void updateEncryptedHeaderAttributes(Map headerAttributes) throws DPAException {
		String encryptedInstanceIdentifier = null;
		String secretKey = null;
		// A new DES secret key encrypts the processstepinstance header value. The key itself is
		// stored encrypted through DPASecurity, so both values travel in the header map.
		DPASecurityUsingDES des = new DPASecurityUsingDES();
		secretKey = des.getSecretKey();
		encryptedInstanceIdentifier = des.encrypt((String) headerAttributes.get("processstepinstance"));
		headerAttributes.put("encrandomkey", DPASecurity.getEncryptedValue(secretKey));
		headerAttributes.put("encinstance", encryptedInstanceIdentifier);
	}
	
	private void cleanup(Message message) {
		try {
			String homeDirectory = DPAConfiguration
					.getConfiguration("adapter.home");
			String tempDir = DPAConfiguration.
								getConfiguration("adapter.temp");
				
			
			// The job id is read from the message header and passed through replaceSpCharacter
			// before it is used as a folder name.
			String jobId = DPACommon.replaceSpCharacter((String) message.getHeaderAttributes().get("jobid"));
			
			// The folder is <adapter.home>/<adapter.temp>/distproc/<jobId>.
			File file = new File(homeDirectory + File.separator + tempDir + File.separator
					+ "distproc" + File.separator + jobId);
			
			// Only the folder's direct children are deleted. A file that cannot be deleted, such
			// as a non-empty subfolder, is marked for deletion at JVM exit instead, and the folder
			// itself gets the same treatment.
			File[] files = file.listFiles();
			if(null != files) {
				for(int index = 0; index < files.length; index++) {
					File f = files[index]; 
					logger.debug("The file path during cleanup:"+f.getAbsolutePath());
					if(!f.delete())
						f.deleteOnExit();
					
				}
			}
			if(!file.delete())
				file.deleteOnExit();
		} catch(DPAException e) {
			logger.error(LocaleUtilities.localize(RESOURCE, utilResource.ERR_CLEAN_PROCESS, 
					null), e);
		}
	}
	
	/**
	 * The error code is used for both the conflict's id and name arguments. isKey selects between
	 * localizing the key and using it as literal text. The conflict is tied to adapterServiceName,
	 * and failures are only logged.
	 */
	private void addNonOverrideableConflict(String error, String key, boolean isKey) {
		try {
			NonOverrideableConflict noConflict = null;
			if(isKey)
				noConflict = DPAConflictHelper.addNonOverrideableConflict(error, error, LocaleUtilities.localize(RESOURCE, key, null));
			else
				noConflict = DPAConflictHelper.addNonOverrideableConflict(error, error,key);
			DPAConflictHelper.addObjectToConflict(noConflict,
					adapterServiceName, null, null);
		}catch(DPAException e) {
			e.printStackTrace();
			if (logger.isInfoEnabled())
				logger.info(e.getLocalizedMessage());
		}
	}
	
	private void cleanupUploadedFiles(Vector vecUploadedFiles) {
		if(null != vecUploadedFiles) {
			if(!vecUploadedFiles.isEmpty()) {
				int size = vecUploadedFiles.size();
				Object obj = null;
				File fUploadedFile = null;
				for(int index = 0; index < size; index++) {
					obj = vecUploadedFiles.get(index);
					// Only String entries are treated as paths; entries of any other type are
					// skipped, and only files that exist are deleted.
					if(obj instanceof String) {
						
						fUploadedFile = new File((String)obj);
						if(fUploadedFile.exists()) {
							if(!fUploadedFile.delete()){
								fUploadedFile.deleteOnExit();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds an outgoing message for an output upload with the given repository name; unlike the
	 * first message in process(Task), it sets no task URI.
	 */
	private Message initializeMessage(Map headerAttrs, String windchillInstance, String stepInstance, 
			String jobId, String queueName) throws IEException {
		Message message = new Message();
		message.setHeaderAttributes(headerAttrs);
		message.setRepositoryName(windchillInstance);
		message.setStepInstanceIdentifier(stepInstance);
		message.setJobId(jobId);
		if(null != queueName)
			message.setStringProperty("queue", queueName);
		
	return message;
	}
}
