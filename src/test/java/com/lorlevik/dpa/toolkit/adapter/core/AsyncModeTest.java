/*
 * Runs ASYNC jobs in a copied sample home that keeps its temp files, and checks the messages
 * HostListener captured. Input chunks are merged from temp/distproc/<step>/, outputs go out as
 * FILE messages marked inprogress or end, and a final header message carries SUCCESS. start()
 * patches adapter-plugin.xml once for all tests, adding the Conflicting webject defined below and
 * an UppercaseFILE variant with FILE-typed INFILE and OUTFILE. Each test uses its own step id, so
 * its files and posted messages stay apart in the shared home.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static com.lorlevik.dpa.toolkit.adapter.HostListener.posted;
import static com.lorlevik.dpa.toolkit.adapter.HostListener.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infoengine.object.IeRequest;
import com.lorlevik.dpa.toolkit.adapter.HostListener;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;
import com.lorlevik.dpa.toolkit.adapter.util.DPAConflictException;
import com.lorlevik.dpa.toolkit.adapter.util.DPAConflictHelper;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpinfra.jaxb.conflicts.OverrideableConflict;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ASYNC: inputs merged from the chunks on disk, outputs and the answer posted with postMsg.xml.
 */
class AsyncModeTest {

	static SampleHome home;

	@BeforeAll
	static void start() throws Exception {
		// Keeping temp files lets the tests read the chunk files named in the posted FILE values
		// after process returns.
		home = SampleHome.copy("com.lorlevik.dpa.toolkit.deletetempfiles=false");
		HostListener.start("dpadapter");
		File plugin = home.file("xml/adapter-plugin.xml");
		// Inserts both webjectElement entries before each occurrence of "<adapter-version",
		// appending that text again so the original element stays intact.
		Files.writeString(plugin.toPath(), Files.readString(plugin.toPath()).replace("<adapter-version",
				"<webjectElement webject-name=\"Conflicting\" webject-classname=\"" + Conflicting.class.getName()
						+ "\" description=\"d\"><version major=\"1\" minor=\"0\"/></webjectElement>"
						+ "<webjectElement webject-name=\"UppercaseFILE\" webject-classname=\"com.lorlevik.dpa.example.UppercaseWebject\">"
						+ "<input-param key=\"INFILE\" type=\"FILE\" isRequired=\"true\"/><output-param key=\"OUTFILE\" type=\"FILE\""
						+ " isRequired=\"true\"/><version major=\"1\" minor=\"0\"/></webjectElement><adapter-version"));
	}

	@Test
	void chunkedInputIsMergedAndAnOutputOver5MBIsPostedInChunks() throws Exception {
		File dir = home.file("temp/distproc/big");
		dir.mkdirs();
		// Chunks in.txt0 and in.txt1 are merged in index order into in.txt: 4,000,000 'a' then
		// 2,000,000 'b', 6,000,000 chars in all.
		Files.writeString(new File(dir, "in.txt0").toPath(), "a".repeat(4_000_000));
		Files.writeString(new File(dir, "in.txt1").toPath(), "b".repeat(2_000_000));

		home.process("ASYNC", "Uppercase", "big", "in.txt");

		List<IeRequest> posted = posted("big");
		// The 6,000,000-char output exceeds the 5,242,880-char (5 × 1024 × 1024) chunk, giving two
		// FILE messages (5,242,880 and 757,120 chars) plus the answer.
		assertEquals(3, posted.size());
		assertEquals("inprogress", value(posted.get(0), "FILE", "filestatus"));
		assertEquals("end", value(posted.get(1), "FILE", "filestatus"));
		String first = Files.readString(new File(value(posted.get(0), "FILE", "FILE")).toPath());
		String second = Files.readString(new File(value(posted.get(1), "FILE", "FILE")).toPath());
		assertEquals(5242880, first.length());
		// Comparing the concatenation shows no char is lost or reordered at the chunk boundary.
		assertTrue(("A".repeat(4_000_000) + "B".repeat(2_000_000)).equals(first + second), "the chunks hold the output");
		assertEquals("success", value(posted.get(2), "header", "SUCCESS"));
		// OUTFILE is the full path of the merged output in the step folder, not a chunk name.
		assertEquals(new File(dir, "upper-in.txt").getPath(), value(posted.get(2), "inputs", "OUTFILE"));
	}

	@Test
	void aChunkThatCannotBeWrittenFailsTheJob() throws Exception {
		File dir = home.file("temp/distproc/cut");
		// A directory sits where the second output chunk upper-in.txt1 would go, and the
		// 6,000,000-char input makes that second chunk necessary, so its write fails.
		new File(dir, "upper-in.txt1").mkdirs();
		Files.writeString(new File(dir, "in.txt0").toPath(), "a".repeat(6_000_000));

		home.process("ASYNC", "Uppercase", "cut", "in.txt");

		List<IeRequest> posted = posted("cut");
		// Only the last message is checked: it is the answer and must report fail.
		assertEquals("fail", value(posted.get(posted.size() - 1), "header", "SUCCESS"));
	}

	@Test
	void overrideableConflictsAreSentAndAnsweredFailedconflicts() throws Exception {
		home.process("ASYNC", "Conflicting", "occ");

		List<IeRequest> posted = posted("occ");
		// The conflicts go out as one FILE message ending with "end", then the answer says
		// failedconflicts.
		assertEquals(2, posted.size());
		assertEquals("end", value(posted.get(0), "FILE", "filestatus"));
		String conflicts = Files.readString(new File(value(posted.get(0), "FILE", "FILE")).toPath());
		assertTrue(conflicts.contains("occexists") && conflicts.contains("part1"), conflicts);
		assertEquals("failedconflicts", value(posted.get(1), "header", "SUCCESS"));
	}

	@Test
	void inputsAndOutputsOfTypeFILEAreFilesToo() throws Exception {
		File dir = home.file("temp/distproc/typed");
		dir.mkdirs();
		Files.writeString(new File(dir, "in.txt0").toPath(), "typed");

		home.process("ASYNC", "UppercaseFILE", "typed", "in.txt");

		List<IeRequest> posted = posted("typed");
		// The small output fits one chunk, and for a FILE-typed output the FILE message names
		// upper-in.txt itself.
		assertEquals(2, posted.size());
		assertEquals(new File(dir, "upper-in.txt").getPath(), value(posted.get(0), "FILE", "FILE"));
		assertEquals("success", value(posted.get(1), "header", "SUCCESS"));
	}

	/**
	 * A webject that raises an overrideable conflict.
	 */
	public static class Conflicting extends DPAdapterWebject {
		@Override
		public Map<String, Vector> process(Map<String, Vector> inputParam) throws DPAException, DPAConflictException {
			// Registers the conflict with the helper; the next line attaches object part1 to it,
			// and throwConflictException raises what was collected, so the return below is never
			// reached.
			OverrideableConflict c = DPAConflictHelper.addOverrideableConflict("occexists", "keep", List.of("keep"), "k", "exists");
			DPAConflictHelper.addObjectToConflict(c, "part1", null, null);
			DPAConflictHelper.throwConflictException();
			return null;
		}

		@Override
		public String getStatus() {
			return null;
		}
	}
}
