/*
 * Builds DPARequestContext objects for service dpadapter over hand-made IeRequests whose one
 * webject, Test/ACTION, carries the given params. Each I/O path is checked by writing through one
 * context and reading back through a second context built on the first one's outputs or VDB. setUp
 * copies the sample home and starts HostListener once; the upload and ack tests read the host
 * tasks it captured.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infoengine.log.LogWriter;
import com.infoengine.object.ContentHeader;
import com.infoengine.object.IeCollection;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeMultipartOutputStream;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Param;
import com.infoengine.object.factory.Request;
import com.infoengine.object.factory.Webject;
import com.lorlevik.dpa.toolkit.adapter.FileServer;
import com.lorlevik.dpa.toolkit.adapter.HostListener;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The request context as DPAdapterImpl creates it for a request of the service dpadapter.
 */
class DPARequestContextTest {

	static SampleHome home;

	@BeforeAll
	static void setUp() throws Exception {
		home = SampleHome.copy();
		HostListener.start("dpadapter");
	}

	/**
	 * A context for a request whose webject has the params (name, value, ...) and whose VDB is vdb.
	 */
	static DPARequestContext context(IeCollection vdb, String... params) {
		// Params are read in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// at params[i + 1].
		IeRequest request = new IeRequest();
		Webject webject = new Webject("Test", "ACTION");
		for (int i = 0; i < params.length; i += 2)
			webject.addParam(new Param(params[i], params[i + 1]));
		request.setWebject(webject);
		request.setVdb(vdb);
		return new DPARequestContext(new Request(request), "dpadapter", LogWriter.log, null);
	}

	static DPARequestContext context(String... params) {
		return context(new IeCollection(), params);
	}

	/**
	 * One element of the shape the write and read methods use: a single name mapped to a Vector of
	 * its values.
	 */
	static Hashtable<String, Vector<String>> values(String name, String... values) {
		return new Hashtable<>(Map.of(name, new Vector<>(List.of(values))));
	}

	@Test
	void groupsWrittenOutReadBackThroughGroupIn() {
		DPARequestContext out = context("GROUP_OUT", "out");
		// An explicit name, "payload", overrides the GROUP_OUT param for this group of three
		// elements.
		out.writeGroupOut(new Vector<>(List.of(values("step", "s1"), values("id", "1"), values("id", "2", "3"))), "payload");
		// With no name given the group takes GROUP_OUT's value "out", read back below by that
		// name.
		out.writeGroupOut(values("m", "a", "b"));
		out.writeGroupOut2(new Vector<>(List.of(new Hashtable<>(Map.of("k", "v")), new Hashtable<>(Map.of("k", "w")))), "rows");
		// Without a GROUP_OUT param the written group stays unnamed.
		DPARequestContext unnamed = context();
		unnamed.writeGroupOut2(new Hashtable<>(Map.of("k", "v")));
		assertNull(unnamed.getGroupOut().getName());

		// The reader's VDB is the writer's outputs; readGroupIn() with no argument reads the group
		// GROUP_IN names, "payload".
		DPARequestContext in = context(out.getResponse().getOutputs(), "GROUP_IN", "payload");
		// the header element first, then the other elements merged, the last one winning
		assertEquals(List.of(Map.of("step", List.of("s1")), Map.of("id", List.of("2", "3"))), in.readGroupIn());
		assertEquals(List.of(Map.of("m", List.of("a", "b"))), in.readGroupIn("out"));
		// writeGroupOut2 stores one string per key, and readGroupIn2 returns the rows in the order
		// written.
		assertEquals(List.of(Map.of("k", "v"), Map.of("k", "w")), in.readGroupIn2("rows"));
	}

	@Test
	void objectsWrittenToTheVdbReadBack() {
		DPARequestContext out = context("GROUP_OUT", "objs");
		out.writeObject(values("id", "1", "2"));
		out.writeObject2(new Vector<>(List.of(new Hashtable<>(Map.of("k", "v")))), "pairs");
		// writeObject writes to the VDB, so the outputs stay without any group.
		assertNull(out.getResponse().getOutputs().lastGroup());

		DPARequestContext in = context(out.getResponse().getVdb(), "GROUP_IN", "objs");
		assertEquals(List.of(Map.of("id", List.of("1", "2"))), in.readObject());
		assertEquals(List.of(Map.of("k", "v")), in.readObject2("pairs"));
	}

	@Test
	void rowsOfAQueryBecomeElements() throws Exception {
		// An in-memory H2 database, dropped when the try closes the connection.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:parts")) {
			c.createStatement().execute("create table part(id int, name varchar(20))");
			PreparedStatement insert = c.prepareStatement("insert into part values (?, ?)");
			for (String[] row : new String[][] { { "1", "bolt" }, { "2", null }, { "3", "nut" } }) {
				insert.setInt(1, Integer.parseInt(row[0]));
				insert.setString(2, row[1]);
				insert.executeUpdate();
			}
			PreparedStatement query = c.prepareStatement("select id, name from part where id < ? order by id");
			// id < 3 keeps rows 1 and 2; the read-back shows uppercase column names and the SQL
			// null of row 2 as "".
			query.setInt(1, 3);
			DPARequestContext out = context("GROUP_OUT", "parts");
			out.writeObject(query.executeQuery());

			DPARequestContext in = context(out.getResponse().getVdb(), "GROUP_IN", "parts");
			assertEquals(List.of(Map.of("ID", "1", "NAME", "bolt"), Map.of("ID", "2", "NAME", "")), in.readObject2());
		}
	}

	@Test
	void statusGroupsCarryTypeStatusAndMessage() {
		// These JVM-wide properties name the bundle from which the localized status takes its
		// message text.
		System.setProperty("dpadapter.resourcePath", "com.lorlevik.dpa.toolkit.adapter.util");
		System.setProperty("dpadapter.myResourceBundle", "utilResource");
		DPARequestContext c = context("GROUP_OUT", "status");
		c.writeStatus("done");
		c.writeStatus("bad", "other", 3);
		c.writeStatus("3", "localized", new Object[] { "/d" }, 4);
		// Each status group has type 2; writeStatus(msg) uses GROUP_OUT's name and status 1, and
		// the longer forms name the group and status.
		assertEquals(List.of(2, 1, "done"), summary(c.getOutputGroup("status")));
		assertEquals(List.of(2, 3, "bad"), summary(c.getOutputGroup("other")));
		// Key "3" is looked up in utilResource and "/d" is filled into its message.
		assertEquals(List.of(2, 4, "The file name cannot be directory. /d is a directory"),
				summary(c.getOutputGroup("localized")));
	}

	static List<Object> summary(Group g) {
		return List.of(g.getType(), g.getStatus(), g.getMessage());
	}

	@Test
	void paramsAndMetaValuesComeFromTheWebject() {
		// A repeated param yields all its values in order; DBUSER and PASSWD supply getUserName
		// and getPassword.
		DPARequestContext c = context("TYPE", "a", "TYPE", "b", "DBUSER", "db", "PASSWD", "pw");
		assertEquals(List.of("a", "b"), Collections.list(c.getParamValues("TYPE")));
		assertEquals("d", c.getParamValue("NONE", "d"));
		assertEquals(List.of("db", "pw"), List.of(c.getUserName(), c.getPassword()));
		c.addMetaValue("m", "1");
		assertEquals("1", c.getMetaValue("m"));
		// without a webject there is no default either
		assertNull(new DPARequestContext(new Request(new IeRequest()), "dpadapter", LogWriter.log, null)
				.getParamValue("NONE", "d"));
	}

	@Test
	void globalObjectsAreSharedByTheContextsOfAService() {
		DPARequestContext a = context(), b = context();
		DPARequestContext other = new DPARequestContext(new Request(new IeRequest()), "other", LogWriter.log, null);
		a.setGlobalObject("cache", "first");
		b.setGlobalObject("cache", "second");
		// Without the override flag a second set keeps the first value; the flag at the next call
		// replaces it.
		assertEquals("first", b.getGlobalObject("cache"));
		// Global objects are kept per service name, so a context of "other" does not see
		// dpadapter's entry.
		assertNull(other.getGlobalObject("cache"));
		b.setGlobalObject("cache", "second", true);
		// removeGlobalObject returns the stored value and removes it for every context of the
		// service.
		assertEquals("second", a.removeGlobalObject("cache"));
		assertNull(b.getGlobalObject("cache"));
	}

	@Test
	void blobsGoToAndComeFromTheRequestsStreams() throws Exception {
		DPARequestContext c = context();
		// The context finds its streams as the OUTPUT_STREAM and INPUT_STREAM meta values of the
		// underlying IeRequest.
		IeRequest request = c.getRequest().getRequest();
		IeMultipartOutputStream out = new IeMultipartOutputStream();
		request.setMetaValue("OUTPUT_STREAM", out);
		IeMultipartInputStream in = new IeMultipartInputStream();
		in.addBlob(new ContentHeader("File", "in.txt", "text/plain", 2), "hi".getBytes());
		request.setMetaValue("INPUT_STREAM", in);

		c.writeBlobStream(new ByteArrayInputStream("result".getBytes()), "out.txt", "text/plain");
		ContentHeader header = out.getBlobs().readBlobInfo();
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		out.getBlobs().readBlob(written);
		assertEquals(List.of("out.txt", "result"), List.of(header.getFileName(), written.toString()));

		ByteArrayOutputStream read = new ByteArrayOutputStream();
		c.readBlobStream(read);
		assertEquals("hi", read.toString());
		// Reading a blob successfully sets the group out's message "Updated blob".
		assertEquals("Updated blob", c.getGroupOut().getMessage());

		// a blob that cannot be written where the caller wants it is not reported as read
		DPARequestContext failing = context();
		failing.getRequest().getRequest().setMetaValue("INPUT_STREAM", in);
		// Another blob is added so the failing context has one to read.
		in.addBlob(new ContentHeader("File", "in.txt", "text/plain", 2), "hi".getBytes());
		// Writes to a closed nullOutputStream throw IOException, so the copy fails and no group
		// out is set.
		OutputStream closed = OutputStream.nullOutputStream();
		closed.close();
		failing.readBlobStream(closed);
		assertNull(failing.getGroupOut());
	}

	@Test
	void downloadFileFetchesIntoANewTempFolderAndRefusesNamesLeadingOut() throws Exception {
		File served = SampleHome.tempDir("served");
		Files.writeString(new File(served, "a.txt").toPath(), "hello");
		FileServer server = new FileServer(served);
		try {
			// The first URL is fetched before the ".." URL fails the name check, leaving exactly
			// one new folder under temp that holds a.txt.
			Exception e = assertThrows(Exception.class,
					() -> context().downloadFile(new Vector<>(List.of(server.url("a.txt"), server.url("..")))));
			assertTrue(e.getMessage().startsWith("Invalid file name in URL"), e.toString());
			File[] made = home.file("temp").listFiles();
			assertEquals(1, made.length);
			assertEquals(List.of("a.txt"), List.of(made[0].list()));
			assertEquals("hello", Files.readString(new File(made[0], "a.txt").toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	void uploadFileSendsTheFileThroughAddContentItems() throws Exception {
		// The path is resolved against the home; the task must carry INSTANCE, USERNAME and
		// PASSWORD form fields and the file's content, and a missing file throws.
		context().uploadFile(new Vector<>(List.of("codebase/help.txt")));
		IeRequest task = HostListener.tasks("AddContentItems.xml").get(0);
		assertEquals(List.of("hostInstance", "adapter", "secret"), List.of(HostListener.form(task, "INSTANCE"),
				HostListener.form(task, "USERNAME"), HostListener.form(task, "PASSWORD")));
		assertEquals(Files.readString(home.file("codebase/help.txt").toPath()), HostListener.files(task));
		assertThrows(Exception.class, () -> context().uploadFile(new Vector<>(List.of("codebase/none.txt"))));
	}

	@Test
	void sendAckToMOMPostsSuccessOrFailed() throws Exception {
		Group group = new Group("ack");
		group.addAttributeValue(0, "jobid", "7");
		// Each call posts an ack.xml task carrying the group; true gives MSG=success and false
		// gives MSG=failed, in call order.
		context().sendAckToMOM(group, true);
		context().sendAckToMOM(group, false);
		List<IeRequest> acks = HostListener.tasks("ack.xml");
		assertEquals(List.of("STRING=MSG=success", "STRING=MSG=failed"),
				acks.stream().map(t -> HostListener.form(t, "messages")).toList());
		assertEquals("7", HostListener.group(acks.get(1), "ack").getAttributeValue(0, "jobid"));
	}
}
