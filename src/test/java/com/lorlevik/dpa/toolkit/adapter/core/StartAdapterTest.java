/*
 * Starts the adapter from copied sample homes in the ways the class comment lists, and checks that
 * each start reaches a listening port or fails with exit code 1 and the expected console text.
 * start() records each launched process in started so that stop() destroys it after the test,
 * while failedStart runs the process to its end instead. The embedding test calls DPAdapterMain
 * inside this JVM, so its listener is not in started.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infoengine.au.SocketAccess;
import com.infoengine.object.IeRequest;
import com.lorlevik.dpa.example.ExampleHost;
import com.lorlevik.dpa.toolkit.adapter.FileServer;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The start paths of the README and the errors a user meets on them. Starts run in a JVM of
 * their own as the README command starts them (class path without the example classes, so the
 * example webject comes only from the home's lib/ jar), except the embedding calls.
 */
class StartAdapterTest {

	private static final String START = DPStartAdapter.class.getName();
	/**
	 * JUnit creates a new instance per test, so this list holds only the current test's processes.
	 */
	private final List<Process> started = new ArrayList<Process>();

	@AfterEach
	void stop() {
		started.forEach(Process::destroy);
	}

	private void start(SampleHome home, String mainClass, String... options) throws Exception {
		started.add(home.java(List.of(options), mainClass));
		// Returns only once the home's port is being awaited successfully, so callers can send
		// requests right away.
		SampleHome.awaitPort(home.port);
	}

	/** Runs the start to its end and returns its console output; the exit code must be 1. */
	private static String failedStart(SampleHome home, String... options) throws Exception {
		Process p = home.java(List.of(options), START);
		String out = SampleHome.output(p);
		// Exit code 1 is the refused start; on mismatch the console output is shown as the
		// message.
		assertEquals(1, p.exitValue(), out);
		return out;
	}

	@Test
	void syncStartServesTheWebjectOfTheHomesLibJar() throws Exception {
		SampleHome home = SampleHome.copy();
		start(home, START);
		// Serves the home folder over HTTP, so the job's INFILE is a URL to a.txt.
		FileServer files = new FileServer(home.dir);
		try {
			Files.writeString(home.file("a.txt").toPath(), "hello");
			Map<String, Vector<String>> inputs = new HashMap<String, Vector<String>>();
			inputs.put("INFILE", new Vector<String>(List.of(files.url("a.txt"))));
			IeRequest request = ExampleHost.webjectRequest(home.path(), "SYNC", "Uppercase", "Uppercase", "job1", null, inputs);
			// A SYNC Uppercase request sent straight to the adapter's socket must come back with
			// SUCCESS=[success] in its VDB.
			IeRequest answer = SocketAccess.send("localhost", home.port, request);
			assertTrue(answer.getVdb().toString().contains("SUCCESS=[success]"), answer.getVdb().toString());
		} finally {
			files.stop();
		}
	}

	@Test
	void fileBasedStartRegistersAndSubscribesItsQueues() throws Exception {
		SampleHome home = SampleHome.copy();
		// ADAPTER_PROPS pointing at the filebased folder makes the start register its queues and
		// tasks, which are logged.
		start(home, START, "-DADAPTER_PROPS=" + home.file("filebased"));
		// Waits for the diagnose queue line; every text in the list below must then appear in the
		// log.
		String log = home.awaitLog("queue=[dpadapterQueue_diagnose]");
		for (String text : List.of("Task registrationtask.xml", "com.lorlevik.toolkit.serviceName=[dpadapter]",
				"adapter.home=[" + home.path() + "]", "corewebjectversion=[Build=1 DSU=0 Major=1 Minor=0",
				"customwebjectversion=[", "Uppercase=[/com/lorlevik/example/Uppercase.xml]",
				"queue=[dpadapterQueue]\n    executetask=[dispatcher.xml]"))
			assertTrue(log.contains(text), text + " not in " + log);
	}

	@Test
	void olderMainStartsTheListener() throws Exception {
		SampleHome home = SampleHome.copy();
		start(home, DPAdapterMain.class.getName());
	}

	@Test
	void initializeThenStartAdapterStartsTheListener() throws Exception {
		SampleHome home = SampleHome.copy();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ADAPTER_HOME", home.path());
		params.put("JAVA_HOME", System.getProperty("java.home"));
		// Runs the embedding path in this JVM: initialize with ADAPTER_HOME and JAVA_HOME, then
		// startAdapter.
		DPAdapterMain.initialize(params);
		DPAdapterMain.startAdapter();
		SampleHome.awaitPort(home.port);
	}

	@Test
	void noAdapterHome() throws Exception {
		// Given after the helper's own -DADAPTER_HOME, the empty value is the one the start reads.
		assertTrue(failedStart(SampleHome.copy(), "-DADAPTER_HOME=").contains("Adapter home is not set"));
	}

	@Test
	void requiredKeyMissing() throws Exception {
		SampleHome home = SampleHome.copy();
		// A null value removes the key, so the start reports the missing windchill.instance and an
		// invalid configuration.
		home.set("configuration.properties", "windchill.instance", null);
		String out = failedStart(home);
		assertTrue(out.contains("windchill.instance keys are either missing"), out);
		assertTrue(out.contains("Invalid configuration"), out);
	}

	@Test
	void fileBasedListenPortOtherThanTcpPort() throws Exception {
		SampleHome home = SampleHome.copy();
		// The file-based TCP port is set one above home.port, so it no longer matches listenPort.
		home.set("filebased/ie.properties", "dpadapter.SocketFactory.hostname.TCPportNumber", "" + (home.port + 1));
		String out = failedStart(home, "-DADAPTER_PROPS=" + home.file("filebased"));
		assertTrue(out.contains("com.lorlevik.dpa.toolkit.listenPort - in configuration.properties , should match"), out);
	}

	@Test
	void fileBasedIePropertiesUnreadable() throws Exception {
		SampleHome home = SampleHome.copy();
		File ie = home.file("filebased/ie.properties");
		// A directory of the same name replaces ie.properties, so reading it fails.
		ie.delete();
		ie.mkdir();
		String out = failedStart(home, "-DADAPTER_PROPS=" + home.file("filebased"));
		assertTrue(out.contains("Error occurred while reading file " + ie), out);
	}

	@Test
	void iePropertiesMissing() throws Exception {
		SampleHome home = SampleHome.copy();
		// Without codebase/WEB-INF/ie.properties the start fails, reporting that full path.
		home.file("codebase/WEB-INF/ie.properties").delete();
		String out = failedStart(home);
		assertTrue(out.contains("Property file not found - " + home.file("codebase/WEB-INF/ie.properties")), out);
	}
}
