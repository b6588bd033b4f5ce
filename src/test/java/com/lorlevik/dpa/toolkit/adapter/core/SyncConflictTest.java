package com.lorlevik.dpa.toolkit.adapter.core;

import static com.lorlevik.dpa.toolkit.adapter.HostListener.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Request;
import com.lorlevik.dpa.example.ExampleHost;
import com.lorlevik.dpa.toolkit.adapter.FileServer;
import com.lorlevik.dpa.toolkit.adapter.HostListener;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SYNC webject requests that fail: each answers SUCCESS=failed and sends the job's conflict
 * document, carrying the conflict code, through AddContentItems.xml.
 */
class SyncConflictTest {

	@TempDir
	static File served;
	static SampleHome home;
	static FileServer files;
	static final DPAdapterImpl impl = new DPAdapterImpl();

	@BeforeAll
	static void start() throws Exception {
		home = SampleHome.copy();
		HostListener.start("dpadapter");
		files = new FileServer(served);
		impl.initialize("dpadapter", LogWriter.log);
		Files.writeString(new File(served, "a.txt").toPath(), "hello adapter");
		Files.writeString(new File(served, "empty.txt").toPath(), "");
	}

	@BeforeEach
	void forgetSentTasks() {
		HostListener.received.clear();
	}

	static void assertConflict(String code, String job, String key, String task, Map<String, Vector<String>> inputs)
			throws Exception {
		IeRequest answer = impl.processRequest(new Request(
				ExampleHost.webjectRequest(home.path(), "SYNC", "Uppercase", task, job, key, inputs)));

		assertEquals(List.of("failed"), values(answer, "groupout", "header", "SUCCESS"));
		List<IeRequest> sent = HostListener.tasks("AddContentItems.xml");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).getMetaValue("INPUT_STREAM").toString().contains(job + "_conflict.xml"));
		String conflict = HostListener.files(sent.get(0));
		assertTrue(conflict.contains("conflictCode=\"" + code + "\""), conflict);
	}

	static Map<String, Vector<String>> infile(String name) {
		return Map.of("INFILE", new Vector<String>(List.of(files.url(name))));
	}

	@Test
	void aDigestSignedByAnotherKeyFailsVerification() throws Exception {
		assertConflict("nocverificationfailed", "other", "other", "Uppercase", infile("a.txt"));
	}

	@Test
	void noPublicKeyInTheHome() throws Exception {
		assertConflict("nocpublickeynotfound", "nokey", "none", "Uppercase", infile("a.txt"));
	}

	@Test
	void aTaskNotAmongTheSupportedTasks() throws Exception {
		assertConflict("noctasknotsupported", "unsupported", null, "Lowercase", infile("a.txt"));
	}

	@Test
	void aRequiredInputMissing() throws Exception {
		assertConflict("nocinvalidinputs", "noinput", null, "Uppercase", Map.of());
	}

	@Test
	void theWebjectsProcessThrowing() throws Exception {
		assertConflict("nocuserprocess", "empty", null, "Uppercase", infile("empty.txt"));
	}
}
