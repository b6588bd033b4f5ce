/*
 * Starts DPStartAdapter in a separate JVM, with ADAPTER_PROPS pointing at the home's filebased
 * settings, and talks to it over its socket with SocketAccess. Each test sends an IeRequest and
 * checks either the reply's INPUT_STREAM or the text the adapter wrote to the home's log. The
 * registration test instead builds two DPATaskProcessorImpl in this JVM, logging to its own file.
 * The child process is destroyed after all tests.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infoengine.au.SocketAccess;
import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Param;
import com.infoengine.object.factory.Task;
import com.infoengine.object.factory.Webject;
import com.lorlevik.dpa.toolkit.adapter.HostListener;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Task requests and the subscribe webject against the adapter started in file-based mode.
 */
class TaskProcessorRequestTest {

	static SampleHome home;
	static Process adapter;

	@BeforeAll
	static void start() throws Exception {
		home = SampleHome.copy();
		// A minimal task template that anXmlNameRunsAsATaskWithTheRequestsGroupsAndForm asks for
		// by name.
		Files.writeString(home.file("codebase/run.xml").toPath(), "<task name=\"run\"/>");
		adapter = home.java(List.of("-DADAPTER_PROPS=" + home.path() + "/filebased"), DPStartAdapter.class.getName());
		// Tests may only send once the child adapter is listening on the home's port.
		SampleHome.awaitPort(home.port);
	}

	@AfterAll
	static void stop() {
		adapter.destroy();
	}

	static IeRequest send(IeRequest request) throws Exception {
		return SocketAccess.send("localhost", home.port, request);
	}

	static IeRequest send(String taskName) throws Exception {
		IeRequest request = new IeRequest();
		request.setName(taskName);
		return send(request);
	}

	@Test
	void registrationRunsOnceForSeveralProcessors() throws Exception {
		File log = home.file("logs/inprocess.log");
		// A log file of its own, so only this JVM's registration lines are counted.
		LogWriter.setLog(new LogWriter(log.getPath(), "dpadapter"));
		new DPATaskProcessorImpl().initialize("dpadapter", LogWriter.log);
		new DPATaskProcessorImpl().initialize("dpadapter", LogWriter.log);
		// Splitting on the phrase gives 2 parts when it occurs once with text after it; a second
		// registration would give 3.
		assertEquals(2, SampleHome.read(log).split("Task registrationtask.xml").length, "registration ran once");
	}

	@Test
	void nonTaskFilesBelowTheTemplateRootComeBackWithTheirBytes() throws Exception {
		// Files under codebase that are not task names come back as their bytes in the reply.
		for (String name : List.of("help.txt", "index.html"))
			assertEquals(SampleHome.read(home.file("codebase/" + name)),
					HostListener.files(send(name)));
	}

	@Test
	void aNameLeadingOutsideTheRootIsNotServedButRunAsATask() throws Exception {
		// A name climbing out of the root gets no INPUT_STREAM; the log shows it was run as a task
		// instead.
		assertNull(send("../configuration.properties").getMetaValue("INPUT_STREAM"));
		assertTrue(home.log().contains("Task ../configuration.properties run by the host stand-in"));
	}

	@Test
	void anXmlNameRunsAsATaskWithTheRequestsGroupsAndForm() throws Exception {
		IeRequest request = new IeRequest();
		request.setName("run.xml");
		// The FORM context group and a VDB group must both reach the task, logged in that order
		// after its line.
		Group form = new Group("FORM");
		form.addAttributeValue(0, "queue", "q1");
		request.setContextGroup("FORM", form);
		Group group = new Group("in");
		group.addAttributeValue(0, "a", "b");
		request.getVdb().addGroup(group);
		assertNull(send(request).getMetaValue("INPUT_STREAM"));
		String log = home.log();
		assertTrue(log.contains("Task run.xml run by the host stand-in\n" + form + group), log);
	}

	@Test
	void theSubscribeWebjectSubscribesWithTheRequestsParameters() throws Exception {
		// A task wrapping one ACTION webject; its QUEUE and TASK params appear in the subscription
		// log line.
		Task task = new Task();
		task.setName("Subscribe");
		Webject webject = new Webject("DPASubscribeCustomWebject", "ACTION");
		webject.addParam(new Param("QUEUE", "q1"));
		webject.addParam(new Param("TASK", "dispatcher.xml"));
		task.setWebject(webject);
		send(task.getRequest());
		assertTrue(home.log().contains("SubscribeQueue: subscribed DPASubscribeCustomWebject with QUEUE=q1 TASK=dispatcher.xml"));
	}
}
