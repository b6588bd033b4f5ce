/*
 * Starts an embedded Apache FtpServer whose one user has write permission and the temp root as
 * home, seeds distproc/a.txt, and points a copied sample home at the server's port. It then runs
 * ASYNC_FTP Uppercase jobs through home.process and checks two things: the file stored back on the
 * server, and the answer HostListener captured. The server, the distproc folder and the home are
 * static, set once in start() and shared by both tests; stop() shuts the server after all of them.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static com.lorlevik.dpa.toolkit.adapter.HostListener.posted;
import static com.lorlevik.dpa.toolkit.adapter.HostListener.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infoengine.object.IeRequest;
import com.lorlevik.dpa.toolkit.adapter.HostListener;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ASYNC_FTP: inputs fetched from and outputs stored on the FTP server under distproc/, the answer
 * posted with postMsg.xml.
 */
class AsyncFtpModeTest {

	@TempDir
	static File root;
	static File distproc;
	static SampleHome home;
	static FtpServer ftp;

	@BeforeAll
	static void start() throws Exception {
		// The same free port is written into the home's ftp.server setting below, so the adapter
		// connects to this listener.
		int port = SampleHome.freePort();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("localhost");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("adapter");
		user.setPassword("secret");
		user.setHomeDirectory(root.getAbsolutePath());
		// Without WritePermission the adapter could fetch inputs but not store its outputs.
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		distproc = new File(root, "distproc");
		distproc.mkdirs();
		Files.writeString(new File(distproc, "a.txt").toPath(), "hello ftp");
		home = SampleHome.copy("com.lorlevik.dpa.toolkit.ftp.server=localhost:" + port);
		// Captures what the adapter posts for service dpadapter, which posted(...) reads back per
		// step id.
		HostListener.start("dpadapter");
	}

	@AfterAll
	static void stop() {
		ftp.stop();
	}

	@Test
	void theOutputIsStoredOnTheFtpServerUnderTheStepsId() throws Exception {
		home.process("ASYNC_FTP", "Uppercase", "ftp1", "a.txt");

		// The stored name is the step id followed by the webject's output name: "ftp1" +
		// "upper-a.txt".
		assertEquals("HELLO FTP", Files.readString(new File(distproc, "ftp1upper-a.txt").toPath()));
		List<IeRequest> posted = posted("ftp1");
		assertEquals(1, posted.size());
		assertEquals("success", value(posted.get(0), "header", "SUCCESS"));
		assertEquals("ftp1upper-a.txt", value(posted.get(0), "inputs", "OUTFILE"));
	}

	@Test
	void aMissingInputStoresTheConflictAndAnswersFail() throws Exception {
		home.process("ASYNC_FTP", "Uppercase", "ftp2", "missing.txt");

		// For the missing input the conflict is stored as step id + step id + "_conflict.xml",
		// here "ftp2ftp2_conflict.xml", and must mention nocdownloaderror.
		String conflict = Files.readString(new File(distproc, "ftp2ftp2_conflict.xml").toPath());
		assertTrue(conflict.contains("nocdownloaderror"), conflict);
		assertEquals("fail", value(posted("ftp2").get(0), "header", "SUCCESS"));
	}
}
