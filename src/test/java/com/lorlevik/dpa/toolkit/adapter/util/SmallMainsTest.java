/*
 * Runs the main methods of DPASecurityUsingDES and DPAConflictHelper in child JVMs over one sample
 * home copied once for the class. It then checks what they print and the two XML files
 * DPAConflictHelper leaves in the home's parent folder.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The small mains of DPASecurityUsingDES and DPAConflictHelper, run in the folder holding a
 * sample home (DPAResolutionHelper's lookups are tested with the conflict documents).
 */
class SmallMainsTest {

	static SampleHome home;
	static File folder;

	@BeforeAll
	static void home() throws Exception {
		home = SampleHome.copy();
		// The conflict documents are read from this folder, the home's parent.
		folder = home.dir.getParentFile();
	}

	@Test
	void desEncryptsAndDecryptsItsSampleText() throws Exception {
		String out = SampleHome.output(home.java(List.of(), DPASecurityUsingDES.class.getName()));
		// Expects 32 characters of Base64 after "the encrypted:", then the decrypted text equal to
		// the sample; (?s) lets .* match across the lines printed before.
		assertTrue(out.matches("(?s).* the encrypted:[A-Za-z0-9+/]{32}\\s+ the decrypted:Don't tell anybody!\\s*"), out);
	}

	@Test
	void conflictHelperWritesItsTwoDocumentsInTheWorkingFolder() throws Exception {
		SampleHome.output(home.java(List.of(), DPAConflictHelper.class.getName()));
		String non = SampleHome.read(new File(folder, "NonOverrideableConflict.xml"));
		String over = SampleHome.read(new File(folder, "OverrideableConflict.xml"));
		// Each document must hold only its own kind of conflict: oncc1 never appears in the
		// overrideable file, and conflictcode1 never appears in the other.
		assertTrue(non.contains("<nonOverrideableConflict conflictCode=\"oncc1\">") && !non.contains("conflictcode1"), non);
		// split gives one more piece than there are matches, so subtracting 1 counts occurrences:
		// exactly two overrideableConflict elements with conflictcode1.
		assertEquals(2, over.split("<overrideableConflict conflictCode=\"conflictcode1\"").length - 1, over);
		assertTrue(over.contains("<dpobject id=\"Object2\">") && !over.contains("oncc1"), over);
	}
}
