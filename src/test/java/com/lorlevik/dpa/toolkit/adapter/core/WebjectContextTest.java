/*
 * Checks that the context DPAdapterImpl sets up for a request reaches the webject it runs. setUp
 * replaces the plugin XML with two webjects defined here. ContextWebject answers with the service
 * name, instance and webject name it sees. SlowWebject holds up its first construction on two
 * semaphores, so the test can serve a second request while the first is paused and then check that
 * each answer keeps its own job id.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static com.lorlevik.dpa.toolkit.adapter.HostListener.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Request;
import com.lorlevik.dpa.example.ExampleHost;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Semaphore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The context DPAdapterImpl builds for a request reaches the webject it runs.
 */
class WebjectContextTest {

	/**
	 * Puts serviceName, instance and the request context's webject name, in that order, into a
	 * single CONTEXT vector.
	 */
	public static class ContextWebject extends DPAdapterWebject {

		@Override
		public Map<String, Vector> process(Map<String, Vector> inputParam) {
			Map<String, Vector> out = new Hashtable<String, Vector>();
			out.put("CONTEXT", new Vector<String>(List.of(serviceName, instance, getRequestContext().getWebjectName())));
			return out;
		}

		@Override
		public String getStatus() {
			return SUCCESS;
		}
	}

	/**
	 * A webject whose first instance is only made once the test lets it.
	 */
	public static class SlowWebject extends ContextWebject {
		/**
		 * made is released once the first construction starts; go keeps that construction blocked
		 * until the test releases it.
		 */
		static final Semaphore made = new Semaphore(0), go = new Semaphore(0);
		/**
		 * Only the first construction blocks; later instances skip the wait.
		 */
		static boolean first = true;

		public SlowWebject() throws InterruptedException {
			if (first) {
				first = false;
				made.release();
				go.acquire();
			}
		}
	}

	static SampleHome home;

	@BeforeAll
	static void setUp() throws Exception {
		home = SampleHome.copy();
		// Overwrites the whole plugin file, so Context and Slow are the only plugin webjects.
		Files.writeString(home.file("xml/adapter-plugin.xml").toPath(), "<Adapter-webjects>"
				+ "<webjectElement webject-name='Context' webject-classname='" + ContextWebject.class.getName() + "'>"
				+ "<version major='1' minor='0'/></webjectElement>"
				+ "<webjectElement webject-name='Slow' webject-classname='" + SlowWebject.class.getName() + "'>"
				+ "<version major='1' minor='0'/></webjectElement><adapter-version major='1' minor='0'/></Adapter-webjects>");
	}

	@Test
	void theWebjectSeesTheServiceTheInstanceAndItsRequest() throws Exception {
		DPAdapterImpl impl = new DPAdapterImpl();
		impl.initialize("dpadapter", LogWriter.log);

		IeRequest answer = impl.processRequest(new Request(
				ExampleHost.webjectRequest(home.path(), "SYNC", "Context", "Uppercase", "ctx", null, Map.of())));

		// Service name from initialize, the home's instance value, and the webject name the
		// request asked for.
		assertEquals(List.of("dpadapter", "hostInstance", "Context"), values(answer, "groupout", "inputs", "CONTEXT"));
	}

	@Test
	void requestsServedAtTheSameTimeEachKeepTheirOwnContext() throws Exception {
		DPAdapterImpl impl = new DPAdapterImpl();
		impl.initialize("dpadapter", LogWriter.log);
		Request slow = new Request(ExampleHost.webjectRequest(home.path(), "SYNC", "Slow", "Uppercase", "slow", null, Map.of()));
		// The slow request runs on another thread, since its webject construction will block.
		CompletableFuture<IeRequest> slowAnswer = CompletableFuture.supplyAsync(() -> impl.processRequest(slow));
		// Returns once the first SlowWebject constructor is inside its wait.
		SlowWebject.made.acquire();

		// While the first request's webject is being made, a second one is served in full.
		IeRequest quick = impl.processRequest(new Request(
				ExampleHost.webjectRequest(home.path(), "SYNC", "Slow", "Uppercase", "quick", null, Map.of())));
		// Lets the blocked construction finish, so the slow request can answer.
		SlowWebject.go.release();

		assertEquals(List.of("quick"), values(quick, "groupout", "header", "jobid"));
		// (the first request's signature no longer verifies: the second one's key replaced public.key)
		assertEquals(List.of("slow"), values(slowAnswer.get(), "groupout", "header", "jobid"));
	}
}
