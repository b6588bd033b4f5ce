package com.lorlevik.dpa.toolkit.adapter;

import com.infoengine.au.NamingService;
import com.infoengine.au.SocketAccess;
import com.infoengine.log.LogWriter;
import com.infoengine.object.IeCollection;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeRequest;
import com.infoengine.object.ObjectDestination;
import com.infoengine.object.factory.Att;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Request;
import com.infoengine.procunit.IeMultithreadedProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: plays the host's listener with the stand-in's SocketAccess. Registered as the
 * address of a service, it receives the tasks sent to that service and keeps them.
 */
public class HostListener implements IeMultithreadedProcessor {

	public static final List<IeRequest> received = new CopyOnWriteArrayList<IeRequest>();

	/**
	 * The groups every answer carries, as the VDB the host's task gives back.
	 */
	public static final IeCollection answer = new IeCollection();

	public void initialize(String serviceName, LogWriter logWriter) {
	}

	public IeRequest processRequest(Request request) {
		received.add(request.getRequest());
		IeRequest response = new IeRequest();
		response.addCollection(answer);
		return response;
	}

	/**
	 * Starts a listener on a free port and registers it as the service's address.
	 */
	public static void start(String service) throws Exception {
		int port = SampleHome.freePort();
		System.setProperty("hostlistener.socketAccess.portNum", "" + port);
		SocketAccess access = new SocketAccess(HostListener.class, HostListener.class, LogWriter.log, "hostlistener");
		Thread t = new Thread(access::run);
		t.setDaemon(true);
		t.start();
		SampleHome.awaitPort(port);
		NamingService.addService(service, new ObjectDestination("localhost", port, null, service, service, 0));
	}

	/**
	 * The received requests for the task, in order.
	 */
	public static List<IeRequest> tasks(String taskName) {
		List<IeRequest> found = new CopyOnWriteArrayList<IeRequest>();
		for (IeRequest r : received)
			if (taskName.equals(r.getName()))
				found.add(r);
		return found;
	}

	public static String form(IeRequest request, String name) {
		Object value = request.getContextGroup("FORM").getAttributeValue(0, name);
		return value == null ? null : value.toString();
	}

	public static Group group(IeRequest request, String name) {
		return (Group) request.getVdb().getGroup(name);
	}

	/**
	 * The values of the attribute in the group's element marked with the meta value name=name
	 * ("header" or "inputs"), none when it is missing.
	 */
	public static List<Object> values(IeRequest request, String group, String element, String name) {
		Att att = group(request, group).getElementWithMetaValue(element, element).getAtt(name);
		return att == null ? List.of() : Collections.list(att.getValues());
	}

	/**
	 * The text of the files the request carries.
	 */
	public static String files(IeRequest request) throws IOException {
		IeMultipartInputStream in = (IeMultipartInputStream) request.getMetaValue("INPUT_STREAM");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null)
			in.streamBlobs(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * The postMsg.xml tasks posted for the job, in order; value(...) reads their payload group.
	 */
	public static List<IeRequest> posted(String job) {
		List<IeRequest> found = new CopyOnWriteArrayList<IeRequest>();
		for (IeRequest r : tasks("postMsg.xml"))
			if (job.equals(form(r, "jobid")))
				found.add(r);
		return found;
	}

	/**
	 * The first value of the attribute in the element (meta value "header", "inputs" or "FILE")
	 * of the payload group a postMsg.xml task carries.
	 */
	public static String value(IeRequest posted, String element, String name) {
		List<Object> v = values(posted, form(posted, "inputs"), element, name);
		return v.isEmpty() ? null : v.get(0).toString();
	}
}
