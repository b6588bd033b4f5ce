/*
 * DPAConflictHelper collects conflicts in one static pending set per JVM, and write empties it.
 * Every test therefore ends with a write, so the next test starts from an empty set. The tests
 * cover merging a written document back with addConflicts, which exception throwConflictException
 * picks, concurrent additions, the checks write makes before output, and DPAResolutionHelper's
 * filters. Object ids, conflict codes and key/value texts are the only data checked.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.dpinfra.jaxb.conflicts.OverrideableConflict;
import com.lorlevik.dpinfra.jaxb.conflicts.Resolution;
import com.lorlevik.dpinfra.jaxb.conflicts.Resolutions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DPAConflictHelper keeps one pending set for the JVM: each test leaves it written (cleared).
 */
class ConflictDocumentTest {

	@TempDir
	File dir;

	@Test
	void aWrittenConflictDocumentMergesBackAndConflictsAreThrownOverrideableFirst() throws Exception {
		// First set: one non-overrideable conflict and one overrideable with an object, written to
		// c.xml, which also clears the set.
		DPAConflictHelper.addNonOverrideableConflict("nocinvalidinputs", "k1", "missing input");
		OverrideableConflict oc = DPAConflictHelper.addOverrideableConflict("occ", "keep", List.of("keep", "replace"), "k2", "exists");
		DPAConflictHelper.addObjectToConflict(oc, "obj1", null, null);
		File file = new File(dir, "c.xml");
		DPAConflictHelper.write(file);
		String xml = Files.readString(file.toPath());
		assertTrue(xml.contains("nocinvalidinputs") && xml.contains("obj1"), xml);

		// Second set, then merge: the file's non-overrideable conflict displaces "replaced", while
		// the overrideable ones are kept side by side.
		DPAConflictHelper.addNonOverrideableConflict("replaced", "k0", "v0");
		OverrideableConflict first = DPAConflictHelper.addOverrideableConflict("occ0", "keep", List.of("keep"), "k3", "v3");
		DPAConflictHelper.addObjectToConflict(first, "obj0", null, null);
		DPAConflictHelper.addConflicts(file);
		// An overrideable conflict is present, so its exception wins over the non-overrideable
		// one.
		DPAOverrideableConflictException e = assertThrows(DPAOverrideableConflictException.class,
				DPAConflictHelper::throwConflictException);
		// Key-value pairs each followed by a comma: the pending k3 first, then k2 from the file.
		assertEquals("k3-v3,k2-exists,", e.getMessage());
		ByteArrayOutputStream merged = new ByteArrayOutputStream();
		DPAConflictHelper.write(merged);
		assertTrue(merged.toString().contains("nocinvalidinputs") && !merged.toString().contains("replaced")
				&& merged.toString().contains("obj1"), merged.toString());

		// Only a non-overrideable conflict: the base DPAConflictException is thrown, with message
		// "key,value".
		DPAConflictHelper.addNonOverrideableConflict("nocinvalidinputs", "k1", "missing input");
		DPAConflictException ne = assertThrows(DPAConflictException.class, DPAConflictHelper::throwConflictException);
		assertEquals(DPAConflictException.class, ne.getClass());
		assertEquals("k1,missing input", ne.getMessage());
		DPAConflictHelper.write(OutputStream.nullOutputStream());

		// an object added to a conflict already written starts a new set without conflicts
		DPAConflictHelper.addObjectToConflict(oc, "obj2", null, null);
		// No conflict in the set yields a plain DPAException with a generic message.
		DPAException none = assertThrows(DPAException.class, DPAConflictHelper::throwConflictException);
		assertEquals("Unknown error is thrown by the overridden method.", none.getLocalizedMessage());
		DPAConflictHelper.write(OutputStream.nullOutputStream());
	}

	@Test
	void conflictsAddedFromSeveralThreadsAllReachTheDocument() throws Exception {
		List<Thread> threads = new ArrayList<>();
		// The latch releases all eight threads together so their additions overlap.
		CountDownLatch start = new CountDownLatch(1);
		// 8 threads times 2000 additions, each a conflict with one object, gives the 16000
		// expected.
		for (int t = 0; t < 8; t++)
			threads.add(new Thread(() -> {
				try {
					start.await();
					for (int i = 0; i < 2000; i++)
						DPAConflictHelper.addObjectToConflict(
								DPAConflictHelper.addOverrideableConflict("occ", "keep", List.of("keep"), "k", "v"), "o", null, null);
				} catch (DPAException | InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}));
		threads.forEach(Thread::start);
		start.countDown();
		for (Thread t : threads)
			t.join();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DPAConflictHelper.write(out);
		// Splitting on "<dpobject " yields one part more than occurrences, because text follows
		// the last one.
		assertEquals(16000, out.toString().split("<dpobject ").length - 1);
	}

	@Test
	void writeRefusesAnOverrideableConflictWithoutObjectsOrAnObjectWithoutId() throws Exception {
		OverrideableConflict oc = DPAConflictHelper.addOverrideableConflict("occ", "keep", List.of("keep"), "k", "v");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An overrideable conflict without objects is refused.
		assertEquals("Object List must contain DPObject",
				assertThrows(DPAException.class, () -> DPAConflictHelper.write(out)).getMessage());
		// An object without an id is refused too.
		DPAConflictHelper.addObjectToConflict(oc, null, null, null);
		assertEquals("DPObject must contain unique ID",
				assertThrows(DPAException.class, () -> DPAConflictHelper.write(out)).getMessage());
		// Nothing reaches the stream on refusal, and the set stays pending for the retry below.
		assertEquals(0, out.size());
		// The set holds this same object, so setting its id here lets the next write pass.
		oc.getObjectList().getDpobject().get(0).setId("o1");
		DPAConflictHelper.write(out);
		assertTrue(out.toString().contains("id=\"o1\""), out.toString());
	}

	@Test
	void resolutionsAreFilteredByConflictCodeAndByObjectId() throws Exception {
		File file = new File(dir, "r.xml");
		// Codes occ and OCC differ only in case, and so do ids o2 and O2.
		Files.writeString(file.toPath(), "<conflictResolution><resolutions>"
				+ "<resolution conflictCode='occ'><objectList><dpobject id='o1'/><dpobject id='o2'/></objectList></resolution>"
				+ "<resolution conflictCode='OCC'><objectList><dpobject id='o3'/></objectList></resolution>"
				+ "<resolution conflictCode='other'><objectList><dpobject id='O2'/></objectList></resolution>"
				+ "</resolutions></conflictResolution>");
		DPAResolutionHelper helper = new DPAResolutionHelper();
		Resolutions all = helper.getResolution(file.getPath());
		List<Resolution> list = all.getResolution();
		// Code matching ignores case: occ and OCC both match.
		assertEquals(List.of(list.get(0), list.get(1)), helper.getAllResolutionByConflictCode("occ", all));
		// Id matching ignores case too: o2 and O2 match.
		assertEquals(List.of(list.get(0), list.get(2)), helper.getAllResolutionByObjectId("o2", all));
		assertEquals("The file name cannot be directory. " + dir + " is a directory",
				assertThrows(DPAException.class, () -> helper.getResolution(dir.getPath())).getLocalizedMessage());
	}
}
