/*
 * Starts a HostListener for the service dpadapter once per class and primes its answer with a
 * groupout group and a result group. It then drives DPATaskProcessor, MessageHelper and
 * DPACommon.uploadFileUsingHTTP against that listener, or against a local FileServer for uploads.
 * Each test inspects the task requests the listener recorded (form values, uploaded file content,
 * groups sent) and the groups read back from the answer. The answer is shared by all tests, so
 * every task sent gets the same two groups.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infoengine.SAK.IeServiceException;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Att;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import com.lorlevik.dpa.toolkit.adapter.FileServer;
import com.lorlevik.dpa.toolkit.adapter.HostListener;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;
import com.lorlevik.dpinfra.jms.MessageHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tasks for the service dpadapter reach HostListener, which answers with a groupout group and a
 * result group.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TaskProcessorAndMessageHelperTest {

	/**
	 * A new temporary folder per test holds the input file and serves as the FileServer root.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void setUp() throws Exception {
		// The returned home is not kept; the copy is made before the listener starts.
		SampleHome.copy();
		HostListener.start("dpadapter");
		Group groupout = new Group("groupout");
		groupout.addAttributeValue(0, "dispatched", "yes");
		// Two attributes both named a, with values x, "" and y, give readGroup the case that must
		// fold into the single list [x, y].
		Att a = new Att("a"), again = new Att("a");
		a.addValue("x");
		a.addValue("");
		again.addValue("y");
		Element e = new Element();
		e.addAtt(a);
		e.addAtt(again);
		Group result = new Group("result");
		result.addElement(e);
		// result is added after groupout, so it is the last group of the answer.
		HostListener.answer.addGroup(groupout);
		HostListener.answer.addGroup(result);
	}

	@Test
	@Order(1) // before any MessageHelper is made
	void messageGroupsAreBuiltAndRead() {
		Map<String, Object> input = Map.of("IN", "v", "L", new Vector<>(List.of("a", "b")), "N", 5, "jobid", "in");
		Group g = MessageHelper.writeGroup("step:1", Map.of("jobid", 7), input, "payload", "SYNC");
		// Worked case: the String IN gives one value, the Vector L gives a and b, and the Integer
		// 5 under N gives none. jobid collects "in" from the input before "7" from the first map,
		// and writeGroup adds processstepinstance and communicationmode from its first and last
		// arguments.
		assertEquals(Map.of("IN", List.of("v"), "L", List.of("a", "b"), "N", List.of(), "jobid", List.of("in", "7"),
				"processstepinstance", List.of("step:1"), "communicationmode", List.of("SYNC")), MessageHelper.readGroupIn(g));
		// Although jobid holds "in" and "7", getAttribute must answer "7"; an absent name gives
		// null.
		assertEquals("7", MessageHelper.getAttribute(g, "jobid"));
		assertNull(MessageHelper.getAttribute(g, "none"));

		Group f = MessageHelper.writeFileGroup("step:1", Map.of(), "docs", new HashMap<>(Map.of("FILE", "a.txt")), "files", "ASYNC");
		// The group is named after the fifth argument and carries the message FILE_GROUP; the
		// repository name "docs" comes back under repositoryname.
		assertEquals(List.of("files", "FILE_GROUP"), List.of(f.getName(), f.getMessage()));
		assertEquals(Map.of("repositoryname", List.of("docs"), "FILE", List.of("a.txt"), "processstepinstance", List.of("step:1"),
				"communicationmode", List.of("ASYNC")), MessageHelper.readGroupIn(f));
		// With an empty file map the group has zero elements, so the step and mode are not written
		// either.
		assertEquals(0, MessageHelper.writeFileGroup("step:1", Map.of(), "docs", new HashMap<>(), "files", "ASYNC").getElementCount());
		// getMap parses the brace form of comma-separated key=value pairs into a map of strings.
		assertEquals(Map.of("a", "1", "b", "2"), MessageHelper.getMap("{a=1,b=2}"));
	}

	@Test
	void executeSendsFormParamsAndFileAndReadsTheGroupsBack() throws Exception {
		File file = new File(dir, "in.txt");
		Files.writeString(file.toPath(), "content");
		DPATaskProcessor processor = new DPATaskProcessor("Run.xml");
		processor.execute("Run.xml", new Hashtable<>(Map.of("A", "1")), file.getPath());
		IeRequest task = HostListener.tasks("Run.xml").get(0);
		// The listener saw A=1 in the FORM group and the file's text as the uploaded stream.
		assertEquals(List.of("1", "content"), List.of(HostListener.form(task, "A"), HostListener.files(task)));
		// the last group by default; empty values left out, values of one name gathered
		assertEquals(List.of(Map.of("a", List.of("x", "y"))), processor.readGroup());
		// Naming a group reads that group instead of the last one.
		assertEquals(List.of(Map.of("dispatched", List.of("yes"))), processor.readGroup("groupout"));
	}

	@Test
	void httpUploadsFailOnAnErrorAnswerAndSkipMissingFiles() throws Exception {
		File file = new File(dir, "in.txt");
		Files.writeString(file.toPath(), "content");
		FileServer host = new FileServer(dir);
		// The FileServer answers every post with 400, so executeRequest must throw
		// IeServiceException, yet only after sending the body.
		host.postStatus = 400;
		try {
			assertThrows(IeServiceException.class, () -> new DPATaskProcessor().executeRequest(
					"http://localhost:" + host.port() + "/AddContentItems.xml", new Hashtable<>(), file.getPath()));
			assertEquals("content", new String(host.posts.get(0).body));
			// A path that does not exist is skipped, giving an empty list rather than an
			// exception.
			assertEquals(List.of(), DPACommon.uploadFileUsingHTTP(null, new Vector<>(List.of(dir + "/none.txt"))));
		} finally {
			host.stop();
		}
	}

	@Test
	void postToMOMAndDispatchTaskReachTheTaskProcessorByClassName() throws Exception {
		MessageHelper helper = new MessageHelper();
		Group payload = new Group("payload");
		payload.addAttributeValue(0, "k", "v");
		// The target is the processor class name followed by "@adapter"; the queue value arrives
		// as a form value and the payload as a group, in a postMsg.xml task.
		helper.postToMOM(payload, DPATaskProcessor.class.getName() + "@adapter", "dpadapter", new Hashtable<>(Map.of("queue", "q1")));
		IeRequest post = HostListener.tasks("postMsg.xml").get(0);
		assertEquals(List.of("q1", "v"), List.of(HostListener.form(post, "queue"), HostListener.group(post, "payload").getAttributeValue(0, "k")));

		// dispatchTask runs DispatchTask.xml and hands back the groupout group of the answer, not
		// the last group.
		Group out = (Group) helper.dispatchTask(payload, DPATaskProcessor.class.getName(), "dpadapter", new Hashtable<>());
		assertEquals("yes", out.getAttributeValue(0, "dispatched"));
		assertEquals("v", HostListener.group(HostListener.tasks("/com/lorlevik/dpimpl/DispatchTask.xml").get(0), "payload")
				.getAttributeValue(0, "k"));
	}
}
