/*
 * Runs TestGatewayAdapterTask's main in a child JVM over a fresh sample home per test, typing the
 * task, webject and optional input file at its prompts through SampleHome.answer. It then checks
 * the printed task log, the exit status and that public.key keeps the text written before the run.
 * One test calls WebjectInfo directly in this JVM instead.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.dpa.toolkit.adapter.SampleHome;
import com.lorlevik.dpa.toolkit.adapter.schemaObjects.WebjectInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * TestGatewayAdapterTask run as the README says, its answers typed at the prompts.
 */
class TestGatewayAdapterTaskTest {

	/**
	 * A new home per test, because one test deletes adapter-plugin.xml.
	 */
	SampleHome home;

	@BeforeEach
	void home() throws Exception {
		home = SampleHome.copy();
		// A plain propFile name is looked up in the adapter home itself.
		Files.copy(home.file("codebase/WEB-INF/ie.properties").toPath(), home.file("ie.properties").toPath());
		// A known text in public.key lets the tests show that a run leaves the key unchanged.
		Files.writeString(home.file("public.key").toPath(), "old key");
	}

	Process run(String... args) throws Exception {
		return home.java(List.of(), TestGatewayAdapterTask.class.getName(), args);
	}

	@Test
	void thePromptedFileInputIsCopiedIntoTheHomeAndTheTaskInvoked() throws Exception {
		File input = home.file("a.txt");
		Files.writeString(input.toPath(), "hello");
		Process p = run();
		String out = SampleHome.answer(p, "Uppercase.xml", "Uppercase", input.getPath());
		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("Task Uppercase.xml run by the host stand-in\n  param GROUP_IN = payload@stepinstance"), out);
		// The input is expected copied into the home's temp folder, with backslashes inside the
		// printed path: home/temp\distproc\jobid/a.txt.
		assertTrue(out.contains("INFILE=[" + home.path() + "/temp\\distproc\\jobid/a.txt]"), out);
		assertTrue(out.contains("digest=["), out);
		assertEquals("old key", SampleHome.read(home.file("public.key")));
	}

	@Test
	void aWebjectWithoutInputsTakesTheArgumentsGiven() throws Exception {
		// NOTE=hi is a name=value command-line argument; with no file prompt answered it reaches
		// the task as NOTE.
		Process p = run("NOTE=hi");
		String out = SampleHome.answer(p, "Discover.xml", "DPADiscoverCustomwebject");
		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("Task Discover.xml run by the host stand-in") && out.contains("NOTE=[hi]"), out);
	}

	@Test
	void theWebjectsListedForAnUnknownNameLoadWhenAskedFirst() throws Exception {
		// The keys must be exactly these three webject names, in any order.
		assertEquals(Set.of("DPADiscoverCustomwebject", "DPASubscribeCustomWebject", "Uppercase"),
				WebjectInfo.getAllWebjects().keySet());
	}

	@Test
	void withoutAdapterPluginXmlItExitsWithMinusOne() throws Exception {
		home.file("xml/adapter-plugin.xml").delete();
		Process p = run();
		String out = SampleHome.answer(p, "Uppercase.xml", "Uppercase");
		// exit(-1) shows as 255 because a process exit status keeps only the low eight bits.
		assertEquals(255, p.exitValue(), out);
		assertTrue(out.contains("Could not find the adapter-plugin.xml"), out);
	}

	@Test
	void anArgumentWithoutEqualsExitsWithMinusTwo() throws Exception {
		Process p = run("INFILE");
		String out = SampleHome.answer(p, "Uppercase.xml", "Uppercase");
		// -2 shows as 254; the argument without "=" is refused and public.key stays as written.
		assertEquals(254, p.exitValue(), out);
		assertTrue(out.contains("Illegal argument: INFILE"), out);
		assertEquals("old key", SampleHome.read(home.file("public.key")));
	}
}
