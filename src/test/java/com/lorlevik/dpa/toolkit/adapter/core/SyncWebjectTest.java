/*
 * Drives SYNC webject requests into one shared DPAdapterImpl and checks both the answer's groupout
 * values and the tasks HostListener records as sent. start copies a sample home with a
 * staging-area setting and adds a NOTE input-param to the plugin XML. It then starts the listener,
 * initializes the adapter and writes the files FileServer serves by URL. forgetSentTasks empties
 * the record before every test, including the nested Conflicts tests, so each test sees only what
 * its own request sent. The test marked @Order(1) runs before the unmarked ones, while no request
 * has yet loaded the webject lists.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static com.lorlevik.dpa.toolkit.adapter.HostListener.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Request;
import com.lorlevik.dpa.jaxb.schemaObjects.Webject;
import com.lorlevik.dpa.example.ExampleHost;
import com.lorlevik.dpa.toolkit.adapter.FileServer;
import com.lorlevik.dpa.toolkit.adapter.HostListener;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;
import com.lorlevik.dpa.toolkit.adapter.schemaObjects.WebjectInfo;
import com.lorlevik.dpa.toolkit.adapter.webject.DPADiscoverCustomwebject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * SYNC webject requests, through DPAdapterImpl as the listener hands them over.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SyncWebjectTest {

	/**
	 * Directory shared by every test; FileServer serves the files start writes into it.
	 */
	@TempDir
	static File served;
	static SampleHome home;
	static FileServer files;
	/**
	 * One adapter for the whole class, nested tests included, so a job lock held by one request is
	 * seen by the next.
	 */
	static final DPAdapterImpl impl = new DPAdapterImpl();

	@BeforeAll
	static void start() throws Exception {
		// The staging-area value set here reappears as the STAGING_AREA of each task sent, as the
		// first test checks.
		home = SampleHome.copy("com.lorlevik.dpa.toolkit.stagingarea=/distproc/shared");
		File plugin = home.file("xml/adapter-plugin.xml");
		// Every "<output-param" gets a NOTE input-param in front of it, which the discovery test
		// finds listed with INFILE.
		Files.writeString(plugin.toPath(), Files.readString(plugin.toPath()).replace("<output-param",
				"<input-param key=\"NOTE\" type=\"java.lang.String\"/><output-param"));
		HostListener.start("dpadapter");
		files = new FileServer(served);
		impl.initialize("dpadapter", LogWriter.log);
		Files.writeString(new File(served, "a.txt").toPath(), "hello adapter");
		Files.writeString(new File(served, "b.txt").toPath(), "second file");
		// An empty input file is what makes the webject's process throw in
		// theWebjectsProcessThrowing.
		Files.writeString(new File(served, "empty.txt").toPath(), "");
	}

	@BeforeEach
	void forgetSentTasks() {
		HostListener.received.clear();
	}

	/**
	 * With no infiles the request carries no INFILE key at all rather than an empty vector; the
	 * key argument is always null here.
	 */
	static IeRequest run(String job, String webject, String task, String... infiles) throws Exception {
		Map<String, Vector<String>> inputs = Map.of("INFILE", new Vector<String>(List.of(infiles)));
		return impl.processRequest(new Request(ExampleHost.webjectRequest(home.path(), "SYNC", webject, task, job, null,
				infiles.length == 0 ? Map.of() : inputs)));
	}

	@Test
	void eachInputFileIsProcessedAndItsOutputSent() throws Exception {
		// Two input files in one request: each is processed and yields its own OUTFILE and its own
		// sent task.
		IeRequest answer = run("good", "Uppercase", "Uppercase", files.url("a.txt"), files.url("b.txt"));

		assertEquals(List.of("success"), values(answer, "groupout", "header", "SUCCESS"));
		assertEquals(2, values(answer, "groupout", "inputs", "OUTFILE").size());
		List<String> sent = new ArrayList<String>();
		for (IeRequest r : HostListener.tasks("AddContentItems.xml"))
			sent.add(HostListener.form(r, "STAGING_AREA") + " " + HostListener.files(r));
		// Order follows the INFILE vector: a.txt's upper-cased text first, then b.txt's, each
		// prefixed by the staging area.
		assertEquals(List.of("/distproc/shared HELLO ADAPTER", "/distproc/shared SECOND FILE"), sent);
		assertFalse(home.file("temp/distproc/good").exists(), "temp files removed");
	}

	@Test
	@Order(1) // before any request loads the webject lists
	void aDiscoveryAfterAFailedOneSucceedsAndTheCoreListLoadsAfterThePlugins() throws Exception {
		// Moving the plugin file aside makes the first discovery fail: it returns no WEBJECT_INFO
		// and reports status "exceptions".
		File plugin = home.file("xml/adapter-plugin.xml"), aside = home.file("plugin.xml");
		plugin.renameTo(aside);
		DPADiscoverCustomwebject failed = new DPADiscoverCustomwebject();
		assertFalse(failed.process(new Hashtable()).containsKey("WEBJECT_INFO"));
		aside.renameTo(plugin);
		// A fresh instance after the file is restored succeeds, so the earlier failure is not
		// kept.
		DPADiscoverCustomwebject discover = new DPADiscoverCustomwebject();
		assertTrue(discover.process(new Hashtable()).containsKey("WEBJECT_INFO"));

		assertEquals(List.of("exceptions", "success"), List.of(failed.getStatus(), discover.getStatus()));
		// The core list is loaded too, so WebjectInfo knows the discovery webject itself with its
		// class name.
		assertEquals(DPADiscoverCustomwebject.class.getName(),
				((Webject) WebjectInfo.getInfo("DPADiscoverCustomwebject")).getWebjectClassname());
	}

	@Test
	void discoveryListsThreeEntriesPerCustomWebject() throws Exception {
		IeRequest answer = run("disc", "DPADiscoverCustomwebject", "Discover");

		// every parameter of a kind in one entry
		assertEquals(List.of("INFILE:i>>R>>java.io.File|||NOTE:i>>java.lang.String|||", "OUTFILE:o>>R>>java.io.File|||",
				"Uppercase|||Writes an upper-case copy of its input file|||"),
				values(answer, "groupout", "inputs", "WEBJECT_INFO"));
	}

	@Test
	void aRequestWhileMaxjobcountRequestsRunIsAnsweredBusy() throws Exception {
		// hold makes FileServer keep incoming downloads waiting, so the first request stays
		// running inside its fetch of a.txt.
		files.hold();
		CompletableFuture<IeRequest> first = CompletableFuture.supplyAsync(() -> {
			try {
				return run("slow", "Uppercase", "Uppercase", files.url("a.txt"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Returns only once the server holds that download, so the first request is known to have
		// taken the job slot.
		files.held.acquire();

		IeRequest answer = run("busy", "Uppercase", "Uppercase", files.url("b.txt"));
		// a request failing before it takes the lock leaves the running request's lock alone
		impl.processRequest(new Request(ExampleHost.webjectRequest(home.path(), "SYNC", "Uppercase", "Uppercase",
				"unsigned", "other", Map.of())));
		// Still busy after the unsigned request failed, showing the running request's lock is
		// intact.
		IeRequest again = run("busyagain", "Uppercase", "Uppercase", files.url("b.txt"));
		// Lets the held download finish, so the first request completes with success.
		files.release();
		IeRequest firstAnswer = first.get();

		assertEquals(List.of("busy"), values(answer, "groupout", "header", "SUCCESS"));
		assertEquals(List.of("busy"), values(again, "groupout", "header", "SUCCESS"));
		assertEquals(List.of("success"), values(firstAnswer, "groupout", "header", "SUCCESS"));
	}

	/**
	 * SYNC webject requests that fail: each answers SUCCESS=failed and sends the job's conflict
	 * document, carrying the conflict code, through AddContentItems.xml.
	 */
	@Nested
	class Conflicts {

		/**
		 * Expects exactly one AddContentItems task, which relies on the outer forgetSentTasks also
		 * running before nested tests.
		 */
		static void assertConflict(String code, String job, String key, String task, Map<String, Vector<String>> inputs)
				throws Exception {
			IeRequest answer = impl.processRequest(new Request(
					ExampleHost.webjectRequest(home.path(), "SYNC", "Uppercase", task, job, key, inputs)));

			assertEquals(List.of("failed"), values(answer, "groupout", "header", "SUCCESS"));
			List<IeRequest> sent = HostListener.tasks("AddContentItems.xml");
			assertEquals(1, sent.size());
			// The sent stream is named after the job, "<job>_conflict.xml", and its contents carry
			// the conflict code as an attribute.
			assertTrue(sent.get(0).getMetaValue("INPUT_STREAM").toString().contains(job + "_conflict.xml"));
			String conflict = HostListener.files(sent.get(0));
			assertTrue(conflict.contains("conflictCode=\"" + code + "\""), conflict);
		}

		static Map<String, Vector<String>> infile(String name) {
			return Map.of("INFILE", new Vector<String>(List.of(files.url(name))));
		}

		@Test
		void aDigestSignedByAnotherKeyFailsVerification() throws Exception {
			// Key "other" signs the request with a key other than the one the adapter checks.
			assertConflict("nocverificationfailed", "other", "other", "Uppercase", infile("a.txt"));
		}

		@Test
		void noPublicKeyInTheHome() throws Exception {
			// Key "none" leaves the home without a public key.
			assertConflict("nocpublickeynotfound", "nokey", "none", "Uppercase", infile("a.txt"));
		}

		@Test
		void aTaskNotAmongTheSupportedTasks() throws Exception {
			assertConflict("noctasknotsupported", "unsupported", null, "Lowercase", infile("a.txt"));
		}

		@Test
		void aRequiredInputMissing() throws Exception {
			// No INFILE at all, although the Uppercase webject requires one.
			assertConflict("nocinvalidinputs", "noinput", null, "Uppercase", Map.of());
		}

		@Test
		void theWebjectsProcessThrowing() throws Exception {
			assertConflict("nocuserprocess", "empty", null, "Uppercase", infile("empty.txt"));
		}
	}
}
