package com.lorlevik.dpa.toolkit.adapter.core;

import static com.lorlevik.dpa.toolkit.adapter.HostListener.posted;
import static com.lorlevik.dpa.toolkit.adapter.HostListener.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlevik.dpa.toolkit.adapter.FileServer;
import com.lorlevik.dpa.toolkit.adapter.HostListener;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ASYNC_HTTP with the default security delegate. upload(...) serves the other delegate tests,
 * one class each, since WCDPAccessHelper reads its settings once per JVM.
 */
class AsyncHttpModeTest {

	static final String TASK = "/servlet/IE/tasks/com/lorlevik/dpimpl/AddContentItems.xml";

	/**
	 * Runs an ASYNC_HTTP request with the settings against a FileServer standing for the host
	 * (its /files/<prefix>/a.txt being the input), checks the posted answer and returns the one
	 * POST of the output file.
	 */
	static FileServer.Post upload(String prefix, String... settings) throws Exception {
		File served = SampleHome.tempDir("served");
		File input = new File(served, prefix + "/a.txt");
		input.getParentFile().mkdirs();
		Files.writeString(input.toPath(), "hello http");
		FileServer host = new FileServer(served);
		try {
			SampleHome home = SampleHome.copy(settings);
			home.setting("com.lorlevik.dpa.toolkit.windchill.url=http://localhost:" + host.port() + "/host");
			HostListener.start("dpadapter");

			home.process("ASYNC_HTTP", "Uppercase", "http1", host.url("a.txt"));

			assertEquals("success", value(posted("http1").get(0), "header", "SUCCESS"));
			assertEquals(1, host.posts.size());
			FileServer.Post post = host.posts.get(0);
			assertEquals("HELLO HTTP", new String(post.body, StandardCharsets.UTF_8));
			assertEquals(List.of("step:http1"), post.headers.get("Processstepinstance"));
			return post;
		} finally {
			host.stop();
		}
	}

	static List<String> basic() {
		return List.of("Basic " + Base64.getEncoder().encodeToString("adapter:secret".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void theOutputIsPostedToTheHostWithBasicAuthorization() throws Exception {
		FileServer.Post post = upload("");

		assertEquals("/host" + TASK, post.uri);
		assertEquals(basic(), post.headers.get("Authorization"));
	}
}
