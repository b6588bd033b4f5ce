package com.lorlevik.dpa.toolkit.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.dpinfra.jaxb.conflicts.OverrideableConflict;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConflictDocumentTest {

	@TempDir
	File dir;

	@Test
	void aWrittenConflictDocumentReadsBackWithItsConflicts() throws Exception {
		DPAConflictHelper.addNonOverrideableConflict("nocinvalidinputs", "k1", "missing input");
		OverrideableConflict oc = DPAConflictHelper.addOverrideableConflict("occ", "keep", List.of("keep", "replace"), "k2", "exists");
		DPAConflictHelper.addObjectToConflict(oc, "obj1", null, null);
		File file = new File(dir, "c.xml");
		DPAConflictHelper.write(file);
		String xml = Files.readString(file.toPath());
		assertTrue(xml.contains("nocinvalidinputs") && xml.contains("obj1"), xml);

		DPAConflictHelper.addConflicts(file);
		DPAOverrideableConflictException e = assertThrows(DPAOverrideableConflictException.class,
				DPAConflictHelper::throwConflictException);
		assertEquals("k2-exists,", e.getMessage());
	}
}
