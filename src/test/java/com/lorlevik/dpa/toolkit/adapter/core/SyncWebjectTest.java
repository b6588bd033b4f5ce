package com.lorlevik.dpa.toolkit.adapter.core;

import static com.lorlevik.dpa.toolkit.adapter.HostListener.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Request;
import com.lorlevik.dpa.example.ExampleHost;
import com.lorlevik.dpa.toolkit.adapter.FileServer;
import com.lorlevik.dpa.toolkit.adapter.HostListener;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SYNC webject requests that succeed, through DPAdapterImpl as the listener hands them over.
 */
class SyncWebjectTest {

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
		Files.writeString(new File(served, "b.txt").toPath(), "second file");
	}

	@BeforeEach
	void forgetSentTasks() {
		HostListener.received.clear();
	}

	static IeRequest run(String job, String webject, String task, String... infiles) throws Exception {
		Map<String, Vector<String>> inputs = Map.of("INFILE", new Vector<String>(List.of(infiles)));
		return impl.processRequest(new Request(ExampleHost.webjectRequest(home.path(), "SYNC", webject, task, job, null,
				infiles.length == 0 ? Map.of() : inputs)));
	}

	@Test
	void eachInputFileIsProcessedAndItsOutputSent() throws Exception {
		IeRequest answer = run("good", "Uppercase", "Uppercase", files.url("a.txt"), files.url("b.txt"));

		assertEquals(List.of("success"), values(answer, "groupout", "header", "SUCCESS"));
		assertEquals(2, values(answer, "groupout", "inputs", "OUTFILE").size());
		List<String> sent = new ArrayList<String>();
		for (IeRequest r : HostListener.tasks("AddContentItems.xml"))
			sent.add(HostListener.files(r));
		assertEquals(List.of("HELLO ADAPTER", "SECOND FILE"), sent);
		assertFalse(home.file("temp/distproc/good").exists(), "temp files removed");
	}

	@Test
	void discoveryListsThreeEntriesPerCustomWebject() throws Exception {
		IeRequest answer = run("disc", "DPADiscoverCustomwebject", "Discover");

		assertEquals(List.of("INFILE:i>>R>>java.io.File|||", "OUTFILE:o>>R>>java.io.File|||",
				"Uppercase|||Writes an upper-case copy of its input file|||"),
				values(answer, "groupout", "inputs", "WEBJECT_INFO"));
	}

	@Test
	void aRequestWhileMaxjobcountRequestsRunIsAnsweredBusy() throws Exception {
		files.hold();
		CompletableFuture<IeRequest> first = CompletableFuture.supplyAsync(() -> {
			try {
				return run("slow", "Uppercase", "Uppercase", files.url("a.txt"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		files.held.acquire();

		IeRequest answer = run("busy", "Uppercase", "Uppercase", files.url("b.txt"));
		files.release();
		IeRequest firstAnswer = first.get();

		assertEquals(List.of("busy"), values(answer, "groupout", "header", "SUCCESS"));
		assertEquals(List.of("success"), values(firstAnswer, "groupout", "header", "SUCCESS"));
	}
}
