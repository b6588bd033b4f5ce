package com.lorlevik.dpa.toolkit.adapter.util;

import com.infoengine.SAK.Task;
import com.infoengine.au.NamingService;
import com.infoengine.object.factory.Att;
import com.infoengine.object.factory.Group;
import com.lorlevik.dpa.jaxb.schemaObjects.ParamDefinition;
import com.lorlevik.dpa.jaxb.schemaObjects.Webject;
import com.lorlevik.dpa.toolkit.adapter.schemaObjects.WebjectInfo;
import com.lorlevik.dpinfra.jms.MessageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Element;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.codec.binary.Base64;

/**
 * Console driver that runs one adapter task. It prompts for task and webject, gathers the
 * webject's inputs, signs an instance string, sends a group, invokes the task, and then restores
 * the earlier public key, also when it stops early. Exits with -1 if adapter-plugin.xml is
 * missing, -3 if there is no service name, 1 if the naming service fails, -2 on other errors and
 * 0 otherwise.
 */
public class TestGatewayAdapterTask {

	static final String KEY_ALGORITHM = "RSA";
	static final String SIGNATURE_ALGORITHM = "MD5WithRSA";
	private static final String RESOURCE = utilResource.class.getName();

	/**
	 * Maps each input key to its declared type. getRequiredInputs fills it, and getInputs and
	 * downloadFilesToAdapterTemp read it, so it must be filled first.
	 */
	private static HashMap<String, Object> requiredInputs = new HashMap<String, Object>();

	public static void main(String[] args) {
		KeyPair keys = null;
		String jobId = "jobid";
		try {

			String path = DPAConfiguration.getConfiguration("adapter.home");
			String libPath = path + File.separator + DPAConfiguration.getConfiguration("adapter.lib");
			System.out.println("Loading all jars from " + libPath);
			DPAClassLoader.loadAllJars(new File(libPath));
			String digest = "";
			String xightiSecretKey = "stepinstance";
			String taskName = UserInputUtilities.getStringInput("TaskUri");
			String webject_name = UserInputUtilities.getStringInput("TaskWebject");

			File adapterPluginFile = new File(path + File.separator + "xml" + File.separator + "adapter-plugin.xml");
			if (adapterPluginFile.exists()) {
				// Must run before getInputs, which prompts for each key found here.
				getRequiredInputs(webject_name, adapterPluginFile.getAbsolutePath());
			} else {
				System.out.println("Could not find the adapter-plugin.xml : " + adapterPluginFile.getAbsolutePath()
						+ " Cannot get further inputs for running task");
				System.exit(-1);
			}

			// Moves public.key to public.key1 and writes a new one. recoverPublicKey moves it back
			// at the end of the try block, or at exit if the run stops before.
			keys = generateKeyPair(path);
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						if (new File(path + File.separator + "public.key1").exists()) {
							recoverPublicKey(path, jobId);
						}
					} catch (DPAException e) {
						e.printStackTrace();
					}
				}
			});
			PrivateKey priv = keys.getPrivate();

			// The digest signs the same string sent as "encsignedinstance", so both must come from
			// xightiSecretKey.
			digest = sign(xightiSecretKey, priv);

			Hashtable inputVar = new Hashtable();
			inputVar = getInputs(path, args);

			String serviceName = DPAConfiguration.getConfiguration("com.lorlevik.toolkit.serviceName");

			Hashtable mlistOfArgs = new Hashtable();
			if (serviceName != null && !"".equals(serviceName)) {
				System.out.println("The Instance is " + serviceName);
				mlistOfArgs.put("adapter", serviceName);
			} else {
				System.out.println("Could not get serviceName- Exiting the test task");
				System.out.println("Check the adapter toolkit installation and configuration");
				System.exit(-3);
			}

			String namingServiceType = DPAConfiguration
					.getConfiguration("com.lorlevik.dpa.toolkit.namingServiceName");
			String configUrl = DPAConfiguration
					.getConfiguration("com.lorlevik.dpa.toolkit.propFile");

			// Check whether ConfigUrl is having file name only or the complete path
			// url If it contains file name only, we shall look for the same in the
			// current directory

			if (configUrl.startsWith("file:/") || configUrl.contains(File.separator)) {
				// does nothing
			} else {
				// e.g. "ie.properties" with adapter.home "/opt/adapter" becomes
				// "/opt/adapter/ie.properties".
				configUrl = path + File.separator + configUrl;
			}
			try {
				// Initialised once per JVM; skipped when an instance already exists.
				if (NamingService.getInstance() == null) {
					NamingService.setVMName(serviceName);
					NamingService.newInstance(namingServiceType, configUrl, args);
					NamingService.setGlobalProperties();
				}
			} catch (FileNotFoundException err) {
				System.err.println(configUrl + ": property file not found.");
				System.exit(1);
			} catch (Exception err) {
				System.err.println(configUrl + ": initialization failed.");
				err.printStackTrace();
				System.exit(1);
			}
			Map headerAttributes = new HashMap();

			headerAttributes.put("digest", digest);
			headerAttributes.put("encsignedinstance", xightiSecretKey);
			headerAttributes.put("jobid", jobId);
			headerAttributes.put("stepid", "stepid");

			// download the file into adapter temporary location if the incoming
			// inputs are types of File

			downloadFilesToAdapterTemp(path, jobId, requiredInputs, inputVar);

			// Write the group with the webject name
			String myResponseGroup = "payload@" + xightiSecretKey;
			// By this point file-typed entries in inputVar point to temp copies, and those are the
			// values passed to writeGroup.
			DPATaskProcessor taskProcessor = new DPATaskProcessor(taskName, serviceName);
			Group inputGroup = MessageHelper.writeGroup(xightiSecretKey, headerAttributes, inputVar, myResponseGroup,
					"ASYNC");

			taskProcessor.addGroup(inputGroup);
			Task myTask = new Task(taskName);

			// GROUP_IN carries the same name passed to writeGroup above.
			myTask.addParam("GROUP_IN", myResponseGroup);
			myTask.addParam("PROCESSINSTANCE", xightiSecretKey);

			myTask.addGroup(inputGroup);
			/** Invoke the corresponding webjects */
			myTask.invoke();

			recoverPublicKey(path, jobId);

		}
		catch (ClassNotFoundException e) {
			System.out.println("The adapter test failed, class not found: " + e.getLocalizedMessage());
			System.exit(-2);
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			e.printStackTrace();
			System.exit(-2);
		}
		System.exit(0);

	}

	/**
	 * recover the public key
	 * 
	 * @param currentWorkingDirectory
	 * @param jobId
	 * @throws DPAException
	 */
	private static void recoverPublicKey(String currentWorkingDirectory,
			String jobId) throws DPAException {
		// counter + 1 gives the suffix "1", matching the backup name writeKey creates.
		int counter = 0;
		String pubKeyFileName = "public.key";
		File formerKey = new File(currentWorkingDirectory + File.separator
				+ pubKeyFileName + (counter + 1));
		String newKeyPath = currentWorkingDirectory + File.separator
				+ pubKeyFileName;
		File targetKeyFile = new File(newKeyPath);

		// Delete the new file if it exists.
		if (targetKeyFile.exists()) {
			// If deletion only gets deferred, the rename below can fail and throws message 28.
			if (!targetKeyFile.delete()) {
				targetKeyFile.deleteOnExit();
			}
		}

		// Rename the backup back to the public key file
		if (!formerKey.renameTo(targetKeyFile)) {
			throw new DPAException(RESOURCE, utilResource.ERR_READING_FILE,
					new Object[] { formerKey.getAbsolutePath() });
		}

		formerKey.deleteOnExit();

		// Same directory downloadFilesToAdapterTemp copies into. Only its direct files are
		// removed.
		File distprocFile = new File(currentWorkingDirectory
				+ File.separator + "temp\\distproc\\" + jobId);
		if (distprocFile.exists()) {
			File[] files = distprocFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].delete()) {
					files[i].deleteOnExit();
				}
			}
			if (!distprocFile.delete()) {
				distprocFile.deleteOnExit();
			}
		}
	}

	/**
	 * Read the inputs(required) and validate and proceed the task only if
	 * everything is correct
	 * 
	 * @param path
	 * @param args
	 * @return
	 * @throws Exception
	 */
	private static Hashtable<String, Object> getInputs(String path, String[] args) throws Exception {
		Hashtable inputVar = new Hashtable();
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				String inputArg = args[i];
				// "=" must follow at least one character, so "=x" and "name" are rejected. "a=b=c"
				// keeps "b=c", and "a=" gives an empty value, which is left out.
				if (inputArg.indexOf("=") < 1) {
					throw new Exception("Illegal argument: " + inputArg + ": Should be {name=value} format");
				}
				String[] urlArgs = inputArg.split("=", 2);
				Object inputs = UserInputUtilities.convert(urlArgs[0], urlArgs[1]);
				if (inputs != null) {
					if (inputs instanceof String) {
						if (!"".equals((String) inputs))
							inputVar.put(urlArgs[0], inputs);
					} else {
						inputVar.put(urlArgs[0], inputs);
					}
				}
			}// End of going through all the url args
		}

		// Check for required inputs

		for (String required : requiredInputs.keySet()) {
			if (!inputVar.containsKey(required)) {
				Object obj = requiredInputs.get(required);

				String stringInput = UserInputUtilities.getStringInput(required);
				Object inputs = UserInputUtilities.convert(required, stringInput);
				if (inputs != null) {
					if (inputs instanceof String) {
						// An empty answer leaves the key absent. There is no second prompt.
						if (!"".equals((String) inputs))
							inputVar.put(required, inputs);
					} else {
						inputVar.put(required, inputs);
					}
				}

			}

		}
		return inputVar;
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	private static void getRequiredInputs(String webject_name, String adapterPluginPath) throws Exception {
		List<ParamDefinition> param = new ArrayList<ParamDefinition>();
		Webject wobj = (Webject) WebjectInfo.getInfo(webject_name);
		// An unknown webject lists the known names and leaves param empty, so nothing is required
		// and the run continues.
		if (wobj == null) {
			System.out.println("Given webject " + webject_name + " does not exists. Please check Adapter-plugin.xml");
			for (Iterator iterator = WebjectInfo.getAllWebjects().keySet().iterator(); iterator.hasNext();) {
				String webjectName = (String) iterator.next();
				System.out.println("The webjects is " + webjectName);
			}

		} else {
			param = wobj.getInputParam();
		}

		System.out.println("The required inputs to webject are");
		for (ParamDefinition paramDefinition : param) {
			String ip_key = paramDefinition.getKey();
			
			System.out.println(ip_key +" ");
			Object ip_type = paramDefinition.getType();
			// A duplicate key keeps the later type. A String type containing "File" makes the
			// value a path to copy.
			requiredInputs.put(ip_key, ip_type);
		}

	}

	/**
	 * Unmarshalls the File into an Object
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 * @throws JAXBException
	 */
	private static Element read(File file) throws IOException, JAXBException {
		JAXBContext jc = JAXBContext.newInstance("com.lorlevik.dpa.jaxb.schemaObjects");
		Unmarshaller um = jc.createUnmarshaller();
		return (Element) um.unmarshal(file);
	}

	/**
	 * Writes the user's data to a Group object and returns he Group
	 * 
	 * @param userData
	 *            user data sent by the user
	 * @param groupName
	 *            name of the group to be created
	 * @return Group object
	 */
	private static Group writeGroup(Hashtable userData, String groupName) {
		// Null or empty input gives an unnamed group with no header.
		if (userData == null || userData.isEmpty()) {
			return new Group();
		}
		/* add an element for each item in the query */
		com.infoengine.object.factory.Element mainGroupElement = new com.infoengine.object.factory.Element();
		Enumeration keys = userData.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Object obj = userData.get(key);
			Att att = new Att(key);
			att.addValue(obj);
			mainGroupElement.addAtt(att);
		}
		/* place all elements into a Group object that serves as interface */
		// to the InfoEngine Server
		Group groupInQuestion;
		if (groupName != null) {
			groupInQuestion = new Group(groupName);
		} else {
			groupInQuestion = new Group();
		}
		groupInQuestion.addElement(mainGroupElement);
		groupInQuestion.setType(1);
		groupInQuestion.setStatus(0);
		Map headerAttributes = new HashMap();

		headerAttributes.put("digest", "FDSFSADFASDFASFDASD/asfsadf");
		headerAttributes.put("passfile", "D:\\ptc\\passfile");
		// Make a header of the group
		MessageHelper.addHeader(groupInQuestion, "" + System.currentTimeMillis(), "async", headerAttributes);
		groupInQuestion.printTree();
		return groupInQuestion;
	}

	/**
	 * Generates the private and public key pair with the key length 1024 and
	 * writes the public key to the working directory
	 * 
	 * @param currentWorkingDirectory
	 * @return
	 */

	public static KeyPair generateKeyPair(String currentWorkingDirectory) throws DPAException {
		KeyPairGenerator keyPairGenerator = null;
		try {
			// Key generation uses KEY_ALGORITHM ("RSA"); sign uses SIGNATURE_ALGORITHM.
			keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new DPAException(e);
		}
		keyPairGenerator.initialize(1024, new SecureRandom());
		KeyPair keyPair = keyPairGenerator.generateKeyPair();
		PublicKey publicKey = keyPair.getPublic();
		String publicKeyFileName = "public.key";
		// Precondition: public.key must already exist here. writeKey moves it aside first and
		// throws message 28 otherwise.
		writeKey(publicKey, currentWorkingDirectory, publicKeyFileName);
		return keyPair;
	}

	private static void writeKey(Key key, String currentWorkingDirectory, String keyName)
			throws DPAException {
		FileOutputStream fos = null;
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		boolean backupMade = false;
		File fileKey = new File(currentWorkingDirectory + File.separator + keyName);
		File newFileKey;

		// If the key exists, rename it
		if (fileKey.exists()) {
			newFileKey = new File(currentWorkingDirectory + File.separator + keyName + 1);
			backupMade = fileKey.renameTo(newFileKey);
		}

		if (!backupMade) {
			throw new DPAException(RESOURCE, utilResource.ERR_READING_FILE,
					new Object[] { fileKey.getAbsolutePath() });
		}

		try {
			fos = new FileOutputStream(fileKey);
			baos = new ByteArrayOutputStream(10240);
			oos = new ObjectOutputStream(baos);

			// The file holds a serialised byte[] rather than raw key bytes, so readers must
			// deserialise it.
			oos.writeObject(key.getEncoded());

			fos.write(baos.toByteArray());

		} catch (IOException e) {
			throw new DPAException(e, RESOURCE, utilResource.ERROR_WHILE_WRITING,
					new Object[] { key });
		} finally {
			try {
				if (null != fos) {
					fos.close();
				}

				if (null != baos) {
					baos.close();
				}

				if (null != oos) {
					oos.close();
				}
			} catch (IOException this_ex) {
				throw new DPAException(this_ex, RESOURCE, utilResource.ERROR_WHILE_WRITING,
						new Object[] { key });
			}
		}
	}

	/**
	 * Signs the given string with the private key and returns the encoded
	 * signature
	 * 
	 * @param instance
	 * @param privKey
	 * @return
	 * @throws DPAException
	 */
	public static String sign(String instance, PrivateKey privKey) throws DPAException {

		Signature eng = null;

		try {

			eng = Signature.getInstance(SIGNATURE_ALGORITHM);
			eng.initSign(privKey);

			// Uses the platform default charset, so the signed bytes for non-ASCII text depend on
			// the JVM.
			byte[] byteInstance = instance.getBytes();

			for (int i = 0; i < byteInstance.length; i++) {
				eng.update(byteInstance[i]);
			}

			byte[] encodedData = eng.sign();
			Base64 encoder = new Base64();
			// The signature is returned in Base64 text form, not as raw bytes.
			encodedData = encoder.encodeToString(encodedData).getBytes();

			return new String(encodedData);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new DPAException(e, RESOURCE, utilResource.PUBLIC_KEY_CORRUPT, new Object[] {});
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new DPAException(e, RESOURCE, utilResource.PUBLIC_KEY_CORRUPT, new Object[] {});
		} catch (SignatureException e) {
			e.printStackTrace();
			throw new DPAException(e, RESOURCE, utilResource.PUBLIC_KEY_CORRUPT, new Object[] {});
		}

	}

	/**
	 * copy the file if required inputs are file type
	 * 
	 * @param path
	 * @param jobId
	 * @param requiredInputTypes
	 * @param inputVar
	 * @throws Exception
	 */
	private static void downloadFilesToAdapterTemp(String path, String jobId, HashMap<String, Object> requiredInputTypes,
			Hashtable<String, Object> inputVar) throws Exception {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File sourceFile = null;// this is the source file
		File fileDesc = null;// copy the file to the temp directory
		int bytesRead = 0;
		String destFile = null;
		String dirName = "";
		String fileName = "";

		// Same directory recoverPublicKey removes after the run.
		dirName = path + File.separator + "temp\\distproc\\" + jobId;

		byte[] fileData = new byte[1024 * 4];
		try {
			for (String required : requiredInputTypes.keySet()) {
				Object ip_type = null;

				// check whether user has provided these keys
				if (inputVar.containsKey(required)) {
					ip_type = requiredInputTypes.get(required);
					// check whether the key is file. If yes download that file
					// into temp
					if (ip_type != null && ip_type instanceof String) {
						String ip_type_str = (String) ip_type;
						// Any type string containing "File", e.g. "java.io.File", marks the value
						// as a local path to copy.
						if (ip_type_str.contains("File")) {
							String sourceLocation = (String) inputVar.get(required);
							sourceFile = new File(sourceLocation);
							if (sourceFile.exists()) {
								fileName = sourceFile.getName();
							} else {
								throw new Exception("File not found. The file name is :" + sourceLocation);
							}
							fis = new FileInputStream(sourceFile);
							File distFile = new File(dirName);
							if (!distFile.exists()) {
								if (!distFile.mkdirs()) {
									throw new DPAException(RESOURCE, utilResource.DIR_PATH_NOT_EXISTS,
											new Object[] { distFile.getAbsolutePath() });
								}
							}

							// Only the file name is kept, so two inputs with the same name
							// overwrite each other here.
							destFile = dirName + File.separator + fileName;

							fos = new FileOutputStream(destFile);

							while ((bytesRead = fis.read(fileData)) != -1) {
								fos.write(fileData, 0, bytesRead);
							}
							fos.close();
							fis.close();

							if (destFile != null) {
								// The input now refers to the temp copy instead of the original
								// path.
								inputVar.put(required, destFile);
							}
						}
					}

				}

			}

		} finally {

			if (null != fos) {
				fos.close();
			}

			if (null != fis) {
				fis.close();
			}

		}
	}

}
