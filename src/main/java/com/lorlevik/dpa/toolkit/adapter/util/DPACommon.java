package com.lorlevik.dpa.toolkit.adapter.util;

import com.infoengine.SAK.Task;
import com.infoengine.object.IeCollection;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Request;
import com.infoengine.object.factory.Webject;
import com.infoengine.util.IEException;
import com.lorlevik.dpa.jaxb.schemaObjects.Version;
import com.lorlevik.dpa.toolkit.adapter.schemaObjects.WebjectInfo;
import com.lorlevik.dpa.toolkit.adapter.util.auth.WCDPAccessHelper;
import com.lorlevik.dpinfra.jms.Message;
import com.lorlevik.dpinfra.jms.MessageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.codec.binary.Base64;

/**
 * The DPACommon provides all DP specific utilities for the DPA
 * 
 */
public class DPACommon {

	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	private static final String CONTENT_DISPOSITION_HEADER= "Content-Disposition";

	private static final String CONNECTION_HEADER = "Connection";
	
	private static final String RESOURCE = utilResource.class.getName();
	
	 final static String PARAM_GROUPIN = "GROUP_IN";

	/**
	 * Logger instance to log the messages
	 */
	public static final DPALogger logger= DPALogger.getLogger(DPACommon.class);

	/**
	 * The method downloads a list of files from their URLs using the
	 * Windchill credentials and saves them in the job's temp directory.
	 * 
	 * @param Message
	 *            message object of the step.
	 * @param Vector
	 *            lists of files to be downloaded.
	 * @throws DPAException
	 *             DPAException thrown if File can not be saved or directory
	 *             can't be created.
	 * 
	 */
	public static Vector downloadFile(Message message, Vector in) throws DPAException {

		int size=in.size();
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		int data;
		String tmpDirectory = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		File directory = null;
		String destination = null;
		Vector result=new Vector(1);
		
		String adapterHome = DPAConfiguration.getConfiguration("adapter.home");
				tmpDirectory = adapterHome + File.separator +  DPAConfiguration.getConfiguration("adapter.temp");
						
		Object obj = null;
		String userName = DPAConfiguration.getConfiguration(
				"com.lorlevik.windchill.username");
		String password = DPAConfiguration.getConfiguration(
				"com.lorlevik.windchill.password");
		URL url= null;
		directory = new File(tmpDirectory + File.separator +   "distproc" + File.separator + replaceSpCharacter(message.getJobId()));

		if(!directory.exists()){
			if(!directory.mkdirs()) {
				
				throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS,  new Object[] {
					directory.getAbsolutePath() });
			} 
		}
		try{
			
			for (int i=0;i<size;i++) {
				obj = in.get(i);

				if (obj instanceof String) {
					obj=WCDPAccessHelper.getUpdatedURL(obj.toString());
					url=new URL((String)obj);
					if (logger.isDebugEnabled())
						logger.debug("URL:" + url); 
					String userPassword = userName + ":" + password;
					String encoding = new String(Base64.encodeBase64(userPassword.getBytes()));

					URLConnection uc = url.openConnection();
					uc.setRequestProperty("Authorization", "Basic " + encoding);
					inputStream = uc.getInputStream();
					bufferedInputStream = new BufferedInputStream(inputStream);
					destination = directory.getAbsolutePath() + File.separator + getFileName((String) obj);
					checkInsideFolder(directory, getFileName((String) obj));
					outputStream = new FileOutputStream(destination);
					bufferedOutputStream = new BufferedOutputStream(outputStream);

					 if (logger.isDebugEnabled()) {
					logger.debug("downloadFile: InputStream " + bufferedInputStream.available() );
					logger.debug("downloadFile: Output file " + destination ); }

					while ((data = bufferedInputStream.read()) != -1) {
						bufferedOutputStream.write(data);
					}

					bufferedInputStream.close();
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
				result.add(destination);
			}

			return result;
		} catch (MalformedURLException mfe) {
				
			throw new DPAException(mfe, RESOURCE, utilResource.ERR_UNABLE_TO_DOWNLOAD,  new Object[] {
				obj });
		} catch (IOException e) {
			
			throw new DPAException(e, RESOURCE, utilResource.ERR_UNABLE_TO_DOWNLOAD,  new Object[] {
					obj });
		} finally {
			try {
				if(null != bufferedInputStream)
					bufferedInputStream.close();
				if(null != bufferedOutputStream)
					bufferedOutputStream.close();
			} catch (IOException e) {
				logger.info("Error closing connection" + e);
			}
		}
	}

	/**
	 * The method provides the name of file from the url to the file.
	 * 
	 * @param String
	 *            fileURL.
	 * 
	 * @return String name of the file.
	 * 
	 */
	private static String getFileName(String fileURL) {
		String temp = null;
		temp = fileURL.substring(0, fileURL.indexOf("?"));
		temp = temp.substring(temp.lastIndexOf("/") + 1, temp.length());

		return temp;
	}

	/**
	 * Ensures that the given file name resolves to a location below the
	 * given folder.
	 * 
	 * @param folder the folder the file has to stay in
	 * @param name the file name relative to the folder
	 * @throws DPAException if the name points outside the folder
	 */
	private static void checkInsideFolder(File folder, String name) throws DPAException {
		try {
			File base = folder.getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
				throw new DPAException(RESOURCE, utilResource.ERR_UNABLE_TO_DOWNLOAD, new Object[] { name });
			}
		} catch (IOException e) {
			throw new DPAException(e);
		}
	}

	/**
	 * The method uploads the list of the files to the Server using the
	 * AddContentItems task.
	 * 
	 * Vector of files
	 * 			Path of the files to be uploaded
	 * boolean required
	 * 			If file is mandatory part of response
	 * 
	 * @return void
	 * @exception DPAException
	 * 
	 */
	public static void uploadFile(String processStepInstance, Vector vector, boolean isFileMandatory) throws IEException, DPAException {

		String uploadTask = "AddContentItems.xml" ;
		DPATaskProcessor fTask = new DPATaskProcessor(uploadTask);
		String username = DPAConfiguration.getConfiguration("com.lorlevik.windchill.username");
		String password = DPAConfiguration.getConfiguration("com.lorlevik.windchill.password");
		String instance = DPAConfiguration.getConfiguration("windchill.instance");
		int size = vector.size();
		String filePath = null;
		String stagingArea = null;
		Hashtable paramTable = null;
		String processStepName = null;
		String tempFolder=DPAConfiguration.getConfiguration("adapter.home") +  File.separator + DPAConfiguration.getConfiguration("adapter.temp");;

		for(int i =0 ; i< size ; i++) {

			Object object = vector.get(i);
			if(object instanceof String) {
				if(new File((String)object).exists())
					filePath = (String)object;
				else  {
					String fileName=(String)object;
					filePath = tempFolder + File.separator + fileName;
					if(!(new File(filePath)).exists()){
						if(isFileMandatory)
							throw new DPAException(RESOURCE, utilResource.ERR_FILE_NOT_FOUND,new Object[]{filePath});
						else
							filePath=null;
					}
				}

				if(null != filePath){
					try {
						if( null == DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.stagingarea") && null != processStepInstance) {
							processStepName = null;
							if(processStepInstance.indexOf(":") >0 ){
								processStepName = processStepInstance.substring(processStepInstance.indexOf(":")+1 , processStepInstance.length() );
							}
							else{
								processStepName = "sync";
							}
							stagingArea = "/distproc/" + processStepName;
						}
						else{
							stagingArea = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.stagingarea", "/distproc/" + "sync");
						} 


						paramTable = new Hashtable();

						paramTable.put("INSTANCE", instance);
						paramTable.put("USERNAME",username);                        
						paramTable.put("STAGING_AREA", stagingArea);
						paramTable.put("PASSWORD",password);

						fTask.execute(uploadTask,paramTable,filePath);
					}
					catch(IEException Ie) {
						throw new DPAException(Ie, RESOURCE, utilResource.ERR_UNABLE_TO_UPLOAD,  new Object[] {
								object });
					}catch(IOException Ie) {
						throw new DPAException(Ie, RESOURCE, utilResource.ERR_UNABLE_TO_UPLOAD,  new Object[] {
								object });
					}
				}
			}

		}
	}
	public static void sendFile(Vector vector, Message message, String processStepInstance, boolean isFileMandatory) throws IEException, DPAException {

		int size = vector.size();
		String filePath = null;
		Object object = null;
		String fileName=null;
		String adapterHome = DPAConfiguration.getConfiguration("adapter.home");
		String tempFolder = DPAConfiguration.getConfiguration("adapter.home") + File.separator + DPAConfiguration
				.getConfiguration("adapter.temp") + File.separator + "distproc" + File.separator + replaceSpCharacter(message.getJobId());
		File destinationFolder = new File(tempFolder);
		Boolean dirCreated = false;
		if(!destinationFolder.exists()){
			if(!destinationFolder.mkdirs()){
				throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS,  new Object[] {
						destinationFolder.getAbsolutePath() });
			}else{
				dirCreated= true;
			}
		}

		if (logger.isDebugEnabled())
			logger.debug("The value of isDirCreated" + dirCreated);
		for(int i =0 ; i< size ; i++) {

			object = vector.get(i);
			File file=null;
			if(object instanceof String) {
				file = new File((String)object);

				if(file.exists())
					filePath = (String)object;
				else  {
					fileName=(String)object;
					filePath = adapterHome + File.separator + fileName;
					file=new File(filePath);
					if(!file.exists()) {
						if(isFileMandatory)
							throw new DPAException(RESOURCE, utilResource.ERR_FILE_NOT_FOUND,new Object[]{filePath});
						else
							filePath=null;
					}
				}

				if(null != filePath){

					// files larger than 5 MB are sent in chunks
					if(file.length() > DPAConstants.MAX_BYTES_IN_PACKET){

						logger.debug("Chunking the file " + file.length());
						String processStepInstanceChunk = file.getName();
						int numberofRequests = chunkFile(message, file, tempFolder, processStepInstanceChunk);
						String fileStatus = null;
						for(int j=0 ; j< numberofRequests; j++){

							fileStatus = "inprogress";

							if(j==(numberofRequests-1))	
								fileStatus = "end";			
							HashMap fields = new HashMap();
							fields.put("FILE", tempFolder + File.separator +  processStepInstanceChunk + j);
							fields.put("filestatus", fileStatus);
							logger.debug("Sending the file " + tempFolder + File.separator +  processStepInstanceChunk + j);
							sendFile(message, fields, processStepInstance);
							logger.debug("File Sent successfully " + tempFolder + File.separator +  processStepInstanceChunk + j); 

						}
					}
					else{
						logger.debug("Sending file without chunking");
						HashMap fields = new HashMap();
						fields.put("FILE", filePath);
						fields.put("filestatus", "end");
						sendFile(message, fields, processStepInstance);
					}
				}
			}

		}
	}


	/**
	 * The method provides uploads the list of the files to the Server using FTP.
	 * 
	 * @param Vector list of files
	 * 			Path of the files to be uploaded
	 * 
	 * @return Vector names of the uploaded files on the server
	 * @exception DPAException
	 * 
	 */
	public static Vector  uploadFileUsingFTP(Message message, Vector vector ) throws DPAException {

		logger.info("Uploading file using FTP");

		int size = vector.size();
		String filePath = null;
		File file = null;
		Vector fileNames = new Vector(1);

		String ftpServerName = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.ftp.server");
		String ftpUserName = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.ftp.username");
		String ftpPassword = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.ftp.password");

		for(int i =0 ; i< size ; i++) {

			filePath = (String)vector.get(i);
			file  = new File(filePath);

			if(file.exists()){
				String fileName = file.getName();
				StringBuffer finalFileName = new StringBuffer(getId(message.getStepInstanceIdentifier()));
				finalFileName.append(fileName);
				fileNames.add(finalFileName.toString());
				File localFile = new File(filePath);
				uploadFileUsingFTP(ftpServerName, ftpUserName, ftpPassword, finalFileName.toString(), localFile);
			}
		}
		return fileNames;
	}


	/**
	 * The method uploads a file using FTP.
	 * 
	 * @param ftpServerName Name of the FTP Server
	 * @param ftpUserName FTP server user login
	 * @param ftpPassword FTP server password
	 * @param fileName name of the file to be uploaded.
	 * @param file File asbytraction of file to be uploaded
	 * 
	 *
	 */

	private static void uploadFileUsingFTP(String ftpServerName, String ftpUserName, String ftpPassword, String fileName, File file) throws DPAException {

		if(ftpServerName== null || fileName == null || file == null) {
			logger.info("Inputs not available.");
			return;
		}
		InputStream input = null;
		OutputStream output = null;
		URLConnection uc = null;

		StringBuffer target = new StringBuffer("ftp://");
		if (ftpUserName != null && ftpPassword != null)
		{
			target.append(ftpUserName);
			target.append(':');
			target.append(ftpPassword);
			target.append('@');
		}

		target.append(ftpServerName);
		target.append('/');
		target.append("distproc");
		target.append('/');
		target.append(fileName);
		target.append(";type=i");
		URL url = null;

		try {
			logger.debug("The FTP url : ftp://" + ftpServerName + "/distproc/" + fileName + ";type=i");
			logger.debug("The output file :" + file.getAbsolutePath());
			url = new URL(target.toString());
			uc = url.openConnection();
			output = new BufferedOutputStream(uc.getOutputStream());
			input = new BufferedInputStream(new FileInputStream(file));
			int data = 0;
			while ((data = input.read()) != -1 )
				output.write(data);
		}
		catch (MalformedURLException Me) {
			Me.printStackTrace();
			throw new DPAException(Me);
		}
		catch (IOException Ie) {
			Ie.printStackTrace();
			throw new DPAException(Ie);
		}
		finally
		{
			if ( input != null)
				try {
					input.close();
				}
			catch (IOException e) {
				e.printStackTrace();
				throw new DPAException(e);
			}

			if ( output != null)
				try {
					output.close();
				}
			catch (IOException e) {
				e.printStackTrace();
				throw new DPAException(e);
			}
		}
	}
	/**
	 * The method downloads a list of files from the FTP server into the
	 * step's temp directory.
	 * 
	 * @param message
	 *            message object of the step.
	 * @param vector
	 *            lists of files to be downloaded.
	 * @throws DPAException
	 *             DPAException thrown if File can not be saved or directory
	 *             can't be created.
	 * 
	 */

	public static Vector downloadFileUsingFTP(Message message, Vector vector) throws DPAException {

		logger.info("FTP download starts");
		int size = vector.size();
		File destinationFolder=null;
		String fileName = null;
		String localFilePath = null;

		Vector localfileNames = new Vector(1);

		String ftpServerName = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.ftp.server");
		String ftpUserName = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.ftp.username");
		String ftpPassword = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.ftp.password");

		String tempFolder=null;

		String destinationDirectory;

			tempFolder = DPAConfiguration.getConfiguration("adapter.home") + File.separator + DPAConfiguration
					.getConfiguration("adapter.temp");

		destinationDirectory = tempFolder + File.separator +  "distproc" + File.separator + 
				getId(message.getStepInstanceIdentifier());

		destinationFolder = new File(destinationDirectory);
		if(!destinationFolder.exists()) {
			if(!destinationFolder.mkdirs()) {
				throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS,  new Object[] {
					destinationFolder.getAbsolutePath() });
			}
		}


		for(int i =0 ; i< size ; i++) {

			fileName = (String)vector.get(i);
			checkInsideFolder(destinationFolder, fileName);
			localFilePath = destinationDirectory  + File.separator + fileName;
			File localFile = new File(localFilePath);

			downloadFileUsingFTP(ftpServerName, ftpUserName, ftpPassword, fileName, localFile);
			localfileNames.add(localFilePath);
		}
		logger.info("FTP download ends");
		return localfileNames;
	}

	/**
	 * The method returns the fileID from the identifier
	 * 
	 * @param processInstanceIdentifier identifier of the process step instance
	 * 
	 * @return String the part after the first ':' (or '@')
	 * 
	 */
	public static String getId(String processInstanceIdentifier){
		int tempIndex = -1;

		tempIndex = processInstanceIdentifier.indexOf(":");
		if(tempIndex < 0)
			tempIndex = processInstanceIdentifier.indexOf("@");

		return processInstanceIdentifier.substring(tempIndex + 1, processInstanceIdentifier.length());
	}


	/**
	 *@param ftpServerName 
	 *		String  Name of the FTP server
	 * 
	 *@param String ftpUserName, 
	 *		String Name of the FTP user
	 *
	 *@param String ftpPassword 
	 *		String FTP password
	 * 
	 *@param String fileName
	 *		String name of the File to be downloaded
	 *
	 *@param File localFile 
	 *		File to do downloaded
	 * 
	 * @return void
	 * @exception DPAException
	 * 
	 */

	public static void downloadFileUsingFTP(String ftpServerName, String ftpUserName, String ftpPassword, 
			String fileName, File localFile) throws DPAException {

		if(ftpServerName== null || fileName == null || localFile == null)
	    {
	      logger.info("Inputs not available");
	      return;
	    }
		InputStream input = null;
		OutputStream output = null;
		URLConnection uc = null;

		StringBuffer target = new StringBuffer("ftp://");
		if (ftpUserName != null && ftpPassword != null)
		{
	          target.append(ftpUserName);
	          target.append(':');
	          target.append(ftpPassword);
	          target.append('@');
	        }

		target.append(ftpServerName);
		target.append('/');
		target.append("distproc");
		target.append('/');
		target.append(fileName);
		target.append(";type=i");
		URL url = null;

		try {  
			logger.debug("The FTP url :ftp://" + ftpServerName + "/distproc/" + fileName + ";type=i");
			logger.debug("The destination :" + localFile.getAbsolutePath());
			url = new URL(target.toString());
			uc = url.openConnection();
			input = new BufferedInputStream(uc.getInputStream());
			output = new BufferedOutputStream(new FileOutputStream(localFile));
			int data = 0;
			while ((data = input.read()) != -1)
				output.write(data);
		}
		catch (MalformedURLException Me) {
			Me.printStackTrace();
			throw new DPAException(Me);
		}
		catch (IOException Ie) {
			Ie.printStackTrace();
			throw new DPAException(Ie);
		}
		finally
		{
			if (input != null)
				try {
					input.close();
				}
			catch (IOException e) {
				e.printStackTrace();
				throw new DPAException(e);
			}

			if (output != null)
				try {
					output.close();
				}
			catch (IOException e) {
				e.printStackTrace();
				throw new DPAException(e);
			}
		}
	}


	/**
	 * The method uploads the files through the AddContentItems task
	 * request.
	 * 
	 * @param Message
	 * 			message object of the step
	 *@param Vector list of files
	 * 			Vector of strings path of the files to be uploaded
	 * @param boolean isFileMandatory 
	 * 			If the files is mandatory for response
	 * 
	 * @return void
	 * @exception DPAException
	 * 
	 */
	public static void uploadFileUsingHTTPTask(Message message, Vector vector, boolean isFileMandatory) throws DPAException {

		String uploadTask =  WCDPAccessHelper.getURL("AddContentItems.xml");
		String processStepInstance = message.getJobId();
		String processStepInstanceIdentifier = message.getStepInstanceIdentifier();
		DPATaskProcessor fTask = new DPATaskProcessor();
		String instance = DPAConfiguration.getConfiguration("windchill.instance");
		int size = vector.size();
		String filePath = null;
		String stagingArea = null;
		Hashtable paramTable = null;
		String processStepName = null;
		String tempFolder=DPAConfiguration.getConfiguration("adapter.home") + File.separator + DPAConfiguration.getConfiguration("adapter.temp");

		for(int i =0 ; i< size ; i++) {

			Object object = vector.get(i);

			if(object instanceof String) {
				if(new File((String)object).exists())
					filePath = (String)object;
				else  {
					String fileName=(String)object;
					filePath = tempFolder + File.separator + fileName;
					if(!(new File(filePath)).exists()){
						if(isFileMandatory)
							throw new DPAException(RESOURCE, utilResource.ERR_FILE_NOT_FOUND,new Object[]{filePath});
						else
							filePath = null;
					}
				}

				if(null != filePath){
					try {
						stagingArea = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.stagingarea");
						if(null == stagingArea)
						{
							if( null != processStepInstance) {
								processStepName = null;
								if(processStepInstance.indexOf(":") > 0 ){
									processStepName = processStepInstance.substring(processStepInstance.indexOf(":")+1 , processStepInstance.length() );
								}
								else{
									processStepName = "sync";
								}
								stagingArea = "/distproc/" + processStepName;
							}
							else{
								stagingArea = "/distproc/" + "sync";
							} 
						}
						paramTable = new Hashtable();
						paramTable.put("INSTANCE", instance);
						paramTable.put("STAGING_AREA", stagingArea);
						paramTable.put("processstepinstance", processStepInstanceIdentifier);
						fTask.executeRequest(uploadTask,paramTable,filePath);
					}
					catch(IEException Ie) {
						throw new DPAException(Ie, RESOURCE, utilResource.ERR_UNABLE_TO_UPLOAD,  new Object[] {
							object });
					}catch(DPAException Ie) {
						throw new DPAException(Ie, RESOURCE, utilResource.ERR_UNABLE_TO_UPLOAD,  new Object[] {
							object });
					}
				}
			}

		}
	}

	/**
	 * The method uploads the files to the upload servlet using HTTP.
	 * 
	 * @param Message
	 * 			message object of the step
	 *@param Vector list of files
	 * 			String path of the files to be uploaded
	 * 
	 * @return Vector file vault URLs of the uploaded files
	 * @exception DPAException
	 * 
	 */
	public static Vector uploadFileUsingHTTP(Message message, Vector vector ) throws DPAException {

		int size = vector.size();
		String localFilePath = null;
		File file = null;
		String servlet = null;
		String filevault = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.http.filevault");
		servlet = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.http.servlet");
		Vector urlList = new Vector(1);

		for(int i =0 ; i< size ; i++) {

			localFilePath = (String)vector.get(i);
			file  = new File(localFilePath);

			if(file.exists()){
				String fileName = file.getName();
				String url ;
				if(null != filevault)
					url = filevault + "/" + fileName;
				else
					url = "http://localhost:8080/distproc/" + "/filevault/" + fileName;
				urlList.add(url);
				uploadUsingHTTP(servlet, localFilePath);
			}
		}
		return urlList;
	}

	/**
	 *@param servlet 
	 *		String URL of the servlet the file is posted to
	 * 
	 *@param String localFilePath
	 *		String path to the file to be uploaded
	 * 
	 * @return void
	 * @exception DPAException
	 * 
	 */

	public static void uploadUsingHTTP(String servlet, String localFilePath) throws DPAException{
		logger.info("HTTP upload starts");
		InputStream inputStream = null;
		OutputStream outputStream = null;
		URL url = null;
		String servletUrl = servlet;
		if(null == servletUrl)
			servletUrl = "http://localhost:8080/distproc/servlet/DPUploadFile";
		try {
			url = new URL(servletUrl);
		} catch (MalformedURLException ex) {
			throw new DPAException(ex);
		}

		String protocol= url.getProtocol();

		if(!"http".equals(protocol) &&!"https".equals(protocol)) {
			throw new IllegalArgumentException("Unsupported protocol " + protocol + ".");
		}

		HttpURLConnection huc;

		try {
			huc = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			throw new DPAException(e1);
		}

		try {
			huc.setRequestMethod("POST");
		} catch (ProtocolException e1) {
			throw new DPAException(e1);
		}

		huc.setDoOutput(true);
		huc.setDoInput(true);

		huc.setRequestProperty(CONNECTION_HEADER, "close");

		try {
			huc.setRequestProperty(CONTENT_TYPE_HEADER, "application/octet-stream");

			File localFile = new File(localFilePath);
			huc.setRequestProperty(CONTENT_DISPOSITION_HEADER,"attachment; filename=\"" + localFile.getName() + "\"");
			huc.setRequestProperty("filename", localFile.getName());
			huc.setRequestProperty("Content-Length", localFile.length() + "");
			inputStream = new FileInputStream(localFile);


			outputStream  = huc.getOutputStream();

			byte[] buf = new byte[DPAConstants.BUF_SIZE];
			int len;
			while ((len = inputStream.read(buf)) != -1 ) {
				outputStream.write(buf,0,len);
			}

			inputStream.close();
			outputStream.close();

			huc.getInputStream().close();
		}
		catch(FileNotFoundException Fe) {
			throw new DPAException(Fe);
		}
		catch(IOException Ie) {
			throw new DPAException(Ie);
		}
		finally {
			try {
				if(null != inputStream)
					inputStream.close();
				if(null != outputStream)
					outputStream.close();
			}catch(Exception e) {
				throw new DPAException(e);
			}
		}	

		logger.info("HTTP upload ends");
	}

	/**
	 * The method downloads a list of files over HTTP into the step's
	 * temp directory.
	 * 
	 * @param message
	 *            message object of the step.
	 * @param vector
	 *            lists of files to be downloaded.
	 * @throws DPAException
	 *             DPAException thrown if File can not be saved or directory
	 *             can't be created.
	 * 
	 */

	public static Vector<String> downloadFileUsingHTTP(Message message, Vector vector) throws DPAException {

		logger.info("HTTP download starts");
		int size = vector.size();
		File destinationFolder=null;
		String fileName = null;
		String fileNameWithoutid = null;
		String localFilePath = null;
		String remoteFilePath = null;

		Vector localfileNames = new Vector(1);

		String tempFolder=null;
		String destinationDirectory = null;

			tempFolder = DPAConfiguration.getConfiguration("adapter.home") + File.separator + DPAConfiguration
					.getConfiguration("adapter.temp");

		destinationDirectory = tempFolder + File.separator + "distproc" + File.separator + 
				getId(message.getStepInstanceIdentifier());

		destinationFolder = new File(destinationDirectory);
		if(!destinationFolder.exists()){
			if(!destinationFolder.mkdirs()){
				throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS,  new Object[] {
					destinationFolder.getAbsolutePath() });
			}
		}

		for(int i =0 ; i< size ; i++) {

			remoteFilePath = (String)vector.get(i);

			fileName = remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1 , remoteFilePath.length());
			fileNameWithoutid = fileName.substring(fileName.indexOf('_') + 1 , fileName.length());
			checkInsideFolder(destinationFolder, fileName);
			localFilePath = destinationDirectory  + File.separator + fileName;
			logger.debug("Downloaded filepath " + localFilePath);
			downloadUsingHTTP(remoteFilePath, localFilePath);
			localfileNames.add(localFilePath);
		}
		logger.info("HTTP download ends");
		return localfileNames;
	}

	/**
	 *@param remoteFilePath 
	 *		String URL of the file to download
	 * 
	 *@param String localFilePath
	 *		String path to the file to download
	 * 
	 * @return void
	 * @exception DPAException
	 * 
	 */

	public static void downloadUsingHTTP(String remoteFilePath, String localFilePath) throws DPAException{

		InputStream inputStream = null;
		if(null == remoteFilePath)
			remoteFilePath = "http://localhost:8080/distproc/";
		URL url = null;
		try {
			url = new URL(remoteFilePath);
		} catch (MalformedURLException ex) {
			throw new DPAException(ex);
		}

		String protocol= url.getProtocol();

		if(!"http".equals(protocol) &&!"https".equals(protocol)) {
			throw new IllegalArgumentException("Unsupported protocol " + protocol + ".");
		}

		HttpURLConnection huc = null;

		try {
			huc = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			throw new DPAException(e1);
		}

		try {
			inputStream = huc.getInputStream();
		} catch (IOException e1) {
			throw new DPAException(e1);
		}

		FileOutputStream localWriter =  null; 
		int len = 0 ;
		byte[] buf = new byte[DPAConstants.BUF_SIZE];

		try {
			localWriter = new FileOutputStream(localFilePath);
			while ((len = inputStream.read(buf)) != -1) {
				localWriter.write(buf, 0, len);
			}
		}
		catch(FileNotFoundException Fe) {
			throw new DPAException(Fe);
		}
		catch(IOException Ie) {
			throw new DPAException(Ie);
		}
		finally
		{
			try {
				if(null != localWriter)
					localWriter.close();
				inputStream.close();
			}catch(Exception e) {
				throw new DPAException(e);
			}
		}
	}
	/**
	 * Posts a file payload for the step on the queue.
	 * 
	 * @param msg
	 *            message object of the step
	 * 
	 * @param fileAttributes
	 *            file path and file status of the payload
	 * 
	 * @param processStepInstance
	 *            process step instance of the step
	 * 
	 */

	private static void sendFile(Message msg, HashMap fileAttributes, String processStepInstance) 
			throws IEException, DPAException
			{

		Hashtable paramTable = null;
		DPATaskProcessor fTask = null;
		String taskFile = "postMsg.xml";

		fTask = new DPATaskProcessor(taskFile);

		try {
			String payloadName = "payload" + "@"+ msg.getStepInstanceIdentifier();
			Group payloadGroup =  MessageHelper.writeFileGroup(  msg.getStepInstanceIdentifier(),  msg.getHeaderAttributes(), msg.getRepositoryName(), fileAttributes, payloadName, processStepInstance  );
			msg.setStringProperty("inputs", payloadName );
			paramTable = msg.createParamTable();
			fTask.addGroup(payloadGroup);
			fTask.execute(taskFile,paramTable);
		}
		catch(IEException e) {
			logger.info("DPACommon: Error posting message in the Queue: " + e);
			throw new IEException("Error while transferring file " + e);

		}
			}

	/**
	 * @param file
	 *            file to be chunked.
	 * 
	 * @param tempFolder
	 *            folder where chunks are to be preserved.
	 * 
	 * @param processStepInstance
	 *            unique value for this file base on processstepinstance .
	 * 
	 * @return int number of chunked files.
	 * 
	 */

	private static int chunkFile(Message msg, File file, String tempFolder, String processStepInstance) throws DPAException {

		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		int numberofRequests = 0;
		byte[] buf = new byte[DPAConstants.MAX_BYTES_IN_PACKET];
		try {
			fileInputStream = new FileInputStream(file);
			fileOutputStream = null;
			int len ;
			while ((len = fileInputStream.read(buf)) >= 0) {
				fileOutputStream = new FileOutputStream(new File(tempFolder + File.separator +  processStepInstance + numberofRequests));
				numberofRequests++;
				fileOutputStream.write(buf, 0, len);
				fileOutputStream.close();
			}
		}
		catch (java.lang.Exception e) {
			e.printStackTrace();
			throw new DPAException(e);
		}  
		finally
		{ 
			try 
			{
				if(null != fileInputStream)
					fileInputStream.close();
				if(null != fileOutputStream)
					fileOutputStream.close();
			}catch(Exception e) {
				throw new DPAException(e);
			}
		}	

		return numberofRequests;
	}

	public static void postResponse(Message msg, String response) throws DPAException {

		DPATaskProcessor fTask = null;
		String taskfile = "postMsg.xml";
		fTask = new DPATaskProcessor(taskfile);

		String payloadName = "payload" + "@"+ msg.getStepInstanceIdentifier();

		Group group = MessageHelper.writeGroup(msg.getStepInstanceIdentifier(),
				msg.getHeaderAttributes(), msg.getParamMap(),payloadName, response );

		try {
			msg.setStringProperty("inputs", payloadName);
			Hashtable paramTable = msg.createParamTable(); 
			fTask.addGroup(group);
			fTask.execute(taskfile, paramTable);
		} catch (IEException e1) {
			e1.printStackTrace();
			throw new DPAException("Error while posting the response " + e1);
		}		
	}

	/**
	 * @param List of remote file path
	 * @return vector of local file path
	 *
	 */
	public static Vector updateFilepathOnDisk(Message message, Vector remoteFilePaths) throws DPAException {

		int size = remoteFilePaths.size();
		String fileName = null;
		Vector localfileNames = new Vector(1);
		String fileNamePrefix = replaceSpCharacter(message.getJobId());
		String tempFolder = DPAConfiguration.getConfiguration("adapter.home") + File.separator + DPAConfiguration.getConfiguration("adapter.temp");
		String destinationDirectory = tempFolder + File.separator + "distproc" + File.separator + fileNamePrefix;
		File destinationFolder = new File(destinationDirectory);

		if (!destinationFolder.exists()) {
			if (!destinationFolder.mkdirs()) { // can't create temp folder in adapter root

				throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS, new Object[] { destinationFolder.getAbsolutePath() });
			}
		}
		// Get the fileName and merge the file on disk
		for (int i = 0; i < size; i++) {
			fileName = getFilenameFromFilepath((String) remoteFilePaths.get(i));
			mergeFiles(destinationDirectory, fileName);
			String destinationFilePath = destinationDirectory + File.separator + fileName;
			if (logger.isDebugEnabled()) {
				logger.debug("The file on disk is " + destinationFilePath);
			}
			// Add only if the file has been created on disk
			if (new File(destinationFilePath).exists()) {
				localfileNames.add(destinationFilePath); // destination file name
			}
		}

		return localfileNames;
	}

	/**
	 * This method return a file name from a filepath. If no seperator is found it
	 * returns the file as such
	 * 
	 * @param filePath
	 * @return the file name
	 */
	private static String getFilenameFromFilepath(String filePath) {
		String filename;

		int lastSeparatorIndex = filePath.lastIndexOf(File.separator);
		int lastBackslashIndex = filePath.lastIndexOf("\\");
		int lastSlashIndex = filePath.lastIndexOf("/");

		if (lastSeparatorIndex > 0) {
			filename = filePath.substring(lastSeparatorIndex + 1, filePath.length());
		} else if (lastBackslashIndex > 0) {
			filename = filePath.substring(lastBackslashIndex + 1, filePath.length());
		} else if (lastSlashIndex > 0) {
			filename = filePath.substring(lastSlashIndex + 1, filePath.length());
		} else {
			filename = filePath;
		}

		return filename;
	}

	/**
	 * The method gets the registration task.
	 * 
	 * @return Task registration task.
	 */
	public static Task getRegistrationTask() throws DPAException {

		Task task = null;
		Group payloadGroup = null;
		Group registrationConfig = null;
		String serviceName = null;
		String homeFolder = null;
		String instance = null;
		String homeFolderWithOutDoubleBackSlash = null;
		String toolkitSpecificAdapterTaskRoot = null;
		HashMap actionFilesNames = new HashMap();
		Map supportedTasks = null;
		String webjectVersion = null;
		String customWebjectVersion = null;

		task = new Task("registrationtask.xml");

		serviceName = DPAConfiguration.getConfiguration("com.lorlevik.toolkit.serviceName");

		homeFolder = DPAConfiguration.getConfiguration("adapter.home");
		if (homeFolder.indexOf("\\\\") == -1) {
			homeFolderWithOutDoubleBackSlash = homeFolder.replaceAll("\\\\", "/");
		}

		else {
			homeFolderWithOutDoubleBackSlash = homeFolder;
		}

		instance = DPAConfiguration.getConfiguration("windchill.instance");
		toolkitSpecificAdapterTaskRoot = DPAConfiguration.getConfiguration("adapter.task.root");
		String queue = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.queueName");
		String action = "/com/lorlevik/dpimpl/registrationtask.xml";

		try {
			final Map versionMap = (Map) WebjectInfo.getVersionInfo();
			if (logger.isDebugEnabled()) {
			logger.debug("The value of version info : " + versionMap);
			}
			webjectVersion = convertVersionToString((Version) versionMap.get("VERSION"));
			customWebjectVersion = convertVersionToString((Version) versionMap.get("PLUGIN-VERSION"));

		} catch (FileNotFoundException e) {
			throw new DPAException(e, RESOURCE, utilResource.ERR_WEBJECT_INFO_MISSING, null);
		} catch (Exception e) {
			throw new DPAException(e, RESOURCE, utilResource.ERR_WEBJECT_INFO_MISSING, null);
		}

		// Actions/tasks implemented by the toolkit adapter
		getActionFilesName(homeFolderWithOutDoubleBackSlash + File.separator + toolkitSpecificAdapterTaskRoot, actionFilesNames);
		supportedTasks = getSupportedTasks(actionFilesNames);

		payloadGroup = new Group("payload@processstepinstance");
		payloadGroup.addAttributeValue(0, "com.lorlevik.toolkit.serviceName", serviceName);
		payloadGroup.addAttributeValue(0, "adapter.home", homeFolderWithOutDoubleBackSlash);
		payloadGroup.addAttributeValue(0, "corewebjectversion", webjectVersion);
		payloadGroup.addAttributeValue(0, "customwebjectversion", customWebjectVersion);
		Set keySet = supportedTasks.keySet();
		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
			final String key = (String) iterator.next();
			String value = (String) supportedTasks.get(key);
			payloadGroup.addAttributeValue(0, key, value);
		}
		task.addGroup(payloadGroup);
		registrationConfig = new Group("FORM");
		registrationConfig.addAttributeValue(0, "direction", instance);
		registrationConfig.addAttributeValue(0, "queue", queue);
		registrationConfig.addAttributeValue(0, "action", action);
		registrationConfig.addAttributeValue(0, "direction", instance);
		registrationConfig.addAttributeValue(0, "inputs", payloadGroup.getName());
		registrationConfig.addAttributeValue(0, "processstepinstance", "processstepinstance");
		task.setFormGroup(registrationConfig);

		return task;
	}

	/**
	 * Mehtod to check if the task is supported. For a task to be supported it should
	 * be in the supported tasks in dpa.configuration.
	 * 
	 * @param task task to check
	 * @return boolean true or false value
	 */
	public static boolean isTaskSupported(com.infoengine.object.factory.Task task) throws DPAException {

			return isTaskSupported(task.getName());
	}

    public static boolean isTaskSupported(String taskName) throws DPAException{
        String taskFileName = null;
        // Read the supported task from dpa.configuration
        if (logger.isDebugEnabled()){
            logger.debug("Checking if the task "+ taskName + " is supported." );
        }

        String supportedTaskName = DPAConfiguration.getConfiguration("com.lorlevik.dpa.supportedTasks");
        if (logger.isDebugEnabled()){
            logger.debug("Supported Tasks are "+ supportedTaskName );
        }

        if (null == supportedTaskName) // No supported tasks. Can happen if supported Tasks is
                                       // not enabled
        {
            return false;
        }

        // Get the task name. Input could be either the full path name like
        // actionName or just the taskName
        taskFileName = taskName; // task name

        // Strip the path before the last '/'
        String fileName = null;
        int index = taskFileName.lastIndexOf(47);
        if (index != -1) {
            fileName = taskFileName.substring(index + 1);
        }

        if (fileName != null && !fileName.equals("")) {
            String[] taskArr = fileName.split(".xml");
            taskFileName = taskArr[0]; // Get the task name. The task
        }
        // name can contain the fully qualified
        // name like special.distprocDeliverables
        // or just Deliverables

        String[] strSuppArray = supportedTaskName.split(",");

        for (String strSupTask : strSuppArray) {
            if (taskFileName.equalsIgnoreCase(strSupTask)) {
                return true;
            }
        }

        return false;
    }

	/**
	 * Method to get the supported tasks among the given actions, with spaces in
	 * the action names escaped
	 * 
	 * @param HashMap actionName in key with corresponding file path as value
	 * @return HashMap actionName and the corresponding value
	 */
	public static Map getSupportedTasks(Map<String, String> actionFilesNames) throws DPAException {
		

		if (null == actionFilesNames) {
			return null;
		}

		Map supportedTasksDetails = new HashMap();

		Set<Map.Entry<String, String>> setHm = actionFilesNames.entrySet();

		for (Map.Entry<String, String> actionFileName : setHm) {
			String packageDetails = actionFileName.getValue().toString();
			String action = actionFileName.getKey().toString();

			if (isTaskSupported(action)) {
				if (logger.isDebugEnabled()) {
					logger.debug(action + "task is supported");
				}

				try {
					String[] strTemp = action.split(" ");
					if (strTemp.length > 1) // action name contains space in it
					{
						String actionNameWithEncodedSpace = action.replaceAll(" ", "\\\\ ");
						action = actionNameWithEncodedSpace;
					}
				} catch (PatternSyntaxException e) {
					if (logger.isDebugEnabled()) {
						logger.debug("Error while parsing taskname " + action+"for spaces");
					}
				}

				supportedTasksDetails.put(action, packageDetails);

			}

		}

		return supportedTasksDetails;
	}

	private static String convertVersionToString(Version version) {
		StringBuffer sbVersionInfo = new StringBuffer();

		sbVersionInfo.append("Build").append("=").append(version.getBuild()).append(" ");
		sbVersionInfo.append("DSU").append("=").append(version.getCps()).append(" ");
		sbVersionInfo.append("Major").append("=").append(version.getMajor()).append(" ");
		sbVersionInfo.append("Minor").append("=").append(version.getMinor()).append(" ");
		sbVersionInfo.append("Servicepack").append("=").append(version.getServicepack());
		return sbVersionInfo.toString();
	}

	/**
	 * Creates a subscribe task to be added to adapter tasks
	 *  @param queueName : QueueName to Subscribe to
	 *  @param instanceName : Name of the instance
	 *  @param direction : Direction of the Queue Subscription
	 *  @param executeTaskName : Task to execute when a message is received
	 *  @return Task : Subscribe task to be added to adapter tasks
	 * */
	public static Task getSubscribeTask(String queueName, String instanceName, String direction, String executeTaskName) {
		Group formTobeAdded = null;
		Task subscribeTask = null;

		formTobeAdded = new Group("FORM");
		subscribeTask = new Task("subscribe.xml");
		formTobeAdded.addAttributeValue(0, "direction", "com_lorlevik_ggw_jms_direction" + "=\'" + direction + "\'");
		formTobeAdded.addAttributeValue(0, "queue", queueName);
		formTobeAdded.addAttributeValue(0, "executetask", executeTaskName);
		formTobeAdded.addAttributeValue(0, "instance", instanceName);
		subscribeTask.setFormGroup(formTobeAdded);

		return subscribeTask;
	}

	/**
	 * Method to get all the action names and their corresponding file paths
	 * (relative to the "tasks" folder) below the given folder, skipping
	 * "codebase" folders.
	 * 
	 * @param theDir Adapter folder
	 * @param actionFilesNames Returns Action and corresponding file names
	 */
	public static void getActionFilesName(String theDir, Map<String, String> actionFilesNames) {
		
		File dir = new File(theDir);
		File[] subFiles = dir.listFiles();

		for (int i = 0; i < subFiles.length; i++) {
			if (subFiles[i].isDirectory()) {
				if (!subFiles[i].getName().equalsIgnoreCase("codebase"))
					getActionFilesName(subFiles[i].getAbsolutePath(), actionFilesNames);
			} else {
				String strFileName = subFiles[i].getAbsolutePath();
				int index = strFileName.indexOf("tasks");
				strFileName = strFileName.substring(index + 5, (strFileName.length()));
				strFileName = strFileName.replaceAll("\\\\", "/");
				String action = subFiles[i].getName();
				actionFilesNames.put((action.substring(0, action.lastIndexOf("."))), strFileName);
			}
		}

	}

    /**
     * The method builds the request object by gathering necessary
     * information from the input param.
     * @param reqTask - recieved as input
     * @param webject  - recieved as input
     */
    public IeRequest buildRequest(com.infoengine.object.factory.Task reqTask , Webject webject) {
        IeRequest reqReturn  = (IeRequest)reqTask.getRequest().deepClone();
        com.infoengine.object.factory.Task reqTaskObj = new Request(reqReturn).getTask();
        reqTaskObj.setName("");
        
        reqTaskObj.getVdb().clearGroups();
        Enumeration e = webject.paramValues(PARAM_GROUPIN);
        while (e.hasMoreElements()) {
            String groupName = (String)e.nextElement();
            if (groupName != null && groupName.trim().equals("*")){
                reqTaskObj.setVdb((IeCollection)reqTask.getVdb().deepClone());
                break;
            }
            reqTaskObj.addVdb(reqTask.getVdb(groupName));
        }

        return reqReturn;
    }
    
	public static String replaceSpCharacter(String processStepInstance) {
		int underscoreIndex = processStepInstance.indexOf('_');
		String finalProcessStepInstance = processStepInstance;
		if (underscoreIndex > 0) {
			String tempString = processStepInstance.substring(0, underscoreIndex - 10);

			String tempStringFinal = tempString.substring(tempString.lastIndexOf('.') + 1, tempString.length());

			String tempStringF = tempStringFinal + "_job_";

			tempStringF = tempStringF + processStepInstance.substring(processStepInstance.indexOf(':') + 1, processStepInstance.length());

			finalProcessStepInstance = tempStringF;

		}
		return finalProcessStepInstance;
	}
	
	/**
	 * To convert list of strings to csv string
	 * @param aslist
	 * @return the comma separated values, or an empty string
	 */
	public static String listToCSV(List<String> aslist){
		if(aslist != null && !aslist.isEmpty()){
			String tempString = aslist.toString();
			return tempString.substring(1, tempString.length()-1);
		}
		logger.debug("Can not convert list to string. List is either null or empty");
		return "";
	}

    /**
     * The function merges all files of a particular object
     * together and creates a final file on the disk.
     * @param directory directory holding the chunks of the object
     * @param objectName Name of the object
     */
    public static void mergeFiles(String directory, String objectName) throws DPAException {
    	logger.info("Merging the files");
	byte[] buf  = new byte[DPAConstants.MAX_BYTES_IN_PACKET];
	String tempFolder = directory;
	FileInputStream in = null;
	FileOutputStream out = null;
	File temp = null;
	int numberOfFiles = 0;
	try {
	    int len;
	    
	    do {
	    	logger.debug("Merger Files: Input files values are " + tempFolder + File.separator +  objectName +  numberOfFiles);
	        temp = new File(tempFolder + File.separator +  objectName + numberOfFiles);
	        if(null == temp) {
	        	break;
	        }
	        
	        if(!temp.exists()){
	        	break;
	        }
	        
	        if (numberOfFiles == 0) {
	            out = new FileOutputStream(directory + File.separator + objectName );
	        }
	        in = new FileInputStream(temp);
	        while ((len = in.read(buf)) >= 0) {
	            out.write(buf, 0, len);
	        }
	        in.close();
	        numberOfFiles++;
	    } while (numberOfFiles != 0);
	    int index = 0;
	    while (true) {
		File file = new File(tempFolder + File.separator + objectName + index);
		if(file.exists()){
		    file.delete();
		    index++;
		}else{
		    break;
		}
	    }
	} catch (FileNotFoundException e) {
		logger.info("FileNotFoundException " + e.getLocalizedMessage());
		throw new DPAException(e);
	}
	catch (Exception e) {
		logger.info("Exception " + e.getLocalizedMessage());
		throw new DPAException(e);
	}finally{
	    try {
		if(null != in)
		    in.close();
		if(null != out)
		    out.close();
	    } catch (IOException e) {
	    	logger.info("Error closing connection" + e);
	    }
	}
    }
}
