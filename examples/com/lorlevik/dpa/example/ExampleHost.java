package com.lorlevik.dpa.example;

import com.infoengine.au.SocketAccess;
import com.infoengine.object.ContentHeader;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Param;
import com.infoengine.object.factory.Task;
import com.infoengine.object.factory.Webject;
import com.lorlevik.dpa.toolkit.adapter.util.TestGatewayAdapterTask;
import com.lorlevik.dpinfra.jms.MessageHelper;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Example host: plays the host's part against a running adapter and prints what comes back.
 *
 * ExampleHost home port mode webject task [name=value ...]
 *
 * It writes a new public key into the adapter home, signs the step instance, sends the webject
 * request with the name=value inputs in the payload group (mode SYNC, ASYNC, ASYNC_FTP or
 * ASYNC_HTTP) and prints the groups of the answer. Webject "-" sends a plain task request
 * instead, the name=value pairs in its FORM group, and prints the groups and files that come
 * back. -Djob=id sets the job id; -Dkey=other signs with a key the adapter does not hold and
 * -Dkey=none leaves the adapter without public.key.
 */
public class ExampleHost {

	public static void main(String[] args) throws Exception {
		Hashtable<String, Vector<String>> values = new Hashtable<String, Vector<String>>();
		for (int i = 5; i < args.length; i++) {
			String[] nameValue = args[i].split("=", 2);
			values.computeIfAbsent(nameValue[0], k -> new Vector<String>()).add(nameValue[1]);
		}
		IeRequest request = "-".equals(args[3]) ? taskRequest(args[4], values)
				: webjectRequest(args[0], args[2], args[3], args[4],
						System.getProperty("job", "job" + System.currentTimeMillis()), System.getProperty("key"), values);
		IeRequest response = SocketAccess.send("localhost", Integer.parseInt(args[1]), request);
		System.out.print(response.getVdb());
		IeMultipartInputStream files = (IeMultipartInputStream) response.getMetaValue("INPUT_STREAM");
		for (ContentHeader h; files != null && (h = files.readBlobInfo()) != null;) {
			System.out.println("File " + h);
			files.readBlob(System.out);
			System.out.println();
		}
	}

	/**
	 * A request to run the webject for the task, with the payload group of a signed step
	 * instance "step:job". key "other" signs with a key the adapter does not hold, "none" removes
	 * public.key from the adapter home.
	 */
	public static IeRequest webjectRequest(String home, String mode, String webjectName, String taskName, String job,
			String key, Map<String, Vector<String>> inputs) throws Exception {
		String stepInstance = "step:" + job;
		// generateKeyPair moves the public.key it finds aside before writing the new one.
		new File(home, "public.key").createNewFile();
		KeyPair keys = TestGatewayAdapterTask.generateKeyPair(home);
		if ("other".equals(key)) {
			// As large as the adapter's key (generateKeyPair), so that the signature fails to
			// verify rather than being refused for its length.
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}
		if ("none".equals(key))
			new File(home, "public.key").delete();
		Map<String, String> header = new HashMap<String, String>();
		header.put("digest", TestGatewayAdapterTask.sign(stepInstance, keys.getPrivate()));
		header.put("jobid", job);
		header.put("stepid", "step1");
		String groupName = "payload@" + stepInstance;
		Task task = new Task();
		task.setName(taskName);
		task.addVdb(MessageHelper.writeGroup(stepInstance, header, inputs, groupName, mode));
		Webject webject = new Webject(webjectName, "ACTION");
		webject.addParam(new Param("INSTANCE", "hostInstance"));
		webject.addParam(new Param("GROUP_IN", groupName));
		task.setWebject(webject);
		return task.getRequest();
	}

	/**
	 * A request to run the task (or fetch the file) of that name, the values in its FORM group.
	 */
	public static IeRequest taskRequest(String taskName, Map<String, Vector<String>> form) {
		Group formGroup = new Group("FORM");
		form.forEach((name, values) -> values.forEach(value -> formGroup.addAttributeValue(0, name, value)));
		IeRequest request = new IeRequest();
		request.setName(taskName);
		request.setContextGroup("FORM", formGroup);
		return request;
	}
}
