/*
 * Runs DPAConfigurationUtility.main in this JVM on a fresh home, feeding scripted answers through
 * System.in and capturing what it prints. home writes the starting files with names joined to h
 * the way the tool joins them; off Windows a "\\" is part of the file name. The tests check the
 * rewritten adapter, configuration, start-script and ie.properties files, the numbered backups,
 * and the messages for missing input. The last test reads passwords and a yes/no answer from piped
 * input through UserInputUtilities.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DPAConfigurationUtility on a Windows-layout home: its files are named with the tool's "\"
 * joins.
 */
class DPAConfigurationUtilityTest {

	/**
	 * Answers in prompt order; the outputs show me2 as the user, 16041 the port, pw1 the password,
	 * qcf the queue connection factory and /jdk JAVA_HOME.
	 */
	static final String[] ANSWERS = { "me2", "", "16041", "pw1", "", "qcf", "/jdk" };

	@TempDir
	File dir;
	String h;

	@BeforeEach
	void home() throws Exception {
		h = new File(dir, "h").getPath();
		new File(h).mkdir();
		// The tool finds its home through ADAPTER_HOME; JAVA_HOME is cleared before every test.
		System.setProperty("ADAPTER_HOME", h);
		System.clearProperty("JAVA_HOME");
		// The tool joins these names with "\\", so the test writes them under the same names.
		write("\\adapter.properties", "user=me\n");
		write("\\configuration.properties", "com.lorlevik.toolkit.serviceName=dpadapter\n"
				+ "com.lorlevik.dpa.toolkit.listenPort=16005\ncom.lorlevik.windchill.password=secret\ndropped=x\n");
		write("/bin\\startAdapter.bat", "set JAVA_HOME <x>\nset ADAPTER_HOME <x>\nset WPC_HOME <x>\n");
		// Keys ending in .input give prompt text; supported.tasks and BASE_URI feed the generated
		// files.
		write("/defaults.properties", "supported.tasks=Uppercase\ncom.lorlevik.toolkit.serviceName=dpadapter\n"
				+ "com.lorlevik.dpa.toolkit.listenPort=16005\ncom.lorlevik.dpa.toolkit.listenPort.input=the listen port\n"
				+ "com.lorlevik.windchill.password=\nBASE_URI=dc=localhost\n");
	}

	void write(String name, String text) throws Exception {
		Files.writeString(Path.of(h + name), text);
	}

	String read(String name) throws Exception {
		return Files.readString(Path.of(h + name));
	}

	/**
	 * Runs the tool in this JVM, one answer per read of System.in, and returns what it printed.
	 */
	static String run(String[] args, String... answers) {
		Iterator<String> next = List.of(answers).iterator();
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Single-byte reads get end of input, while each bulk read returns exactly one answer plus
		// a newline. A buffered reader therefore takes one answer per fill, and once the answers
		// run out it sees end of input.
		System.setIn(new InputStream() {
			public int read() {
				return -1;
			}

			public int read(byte[] b, int off, int len) {
				if (!next.hasNext())
					return -1;
				byte[] answer = (next.next() + "\n").getBytes();
				System.arraycopy(answer, 0, b, off, answer.length);
				return answer.length;
			}
		});
		// Output and errors go to the same buffer, so a message is found wherever it was printed.
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		// Restoring in finally keeps a failing run from leaving the streams replaced for later
		// tests.
		try {
			DPAConfigurationUtility.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	void aRunSetsUpTheHomeAndASecondKeepsNumberedBackups() throws Exception {
		String original = read("\\configuration.properties");
		run(new String[] { "defaults.properties" }, ANSWERS);
		String config = read("\\configuration.properties");
		assertEquals("user=me2\n", read("\\adapter.properties"));
		// dropped=x is gone, the password is replaced by its encrypted name, and the naming
		// service, ie.properties location and supported tasks are added.
		assertEquals("com.lorlevik.toolkit.serviceName=dpadapter\ncom.lorlevik.dpa.toolkit.listenPort=16041\n"
				+ "com.lorlevik.windchill.password=encrypted.com.lorlevik.windchill.password\n"
				+ "com.lorlevik.dpa.toolkit.namingServiceName=dpadapter\ncom.lorlevik.dpa.toolkit.propFile=file:///" + h
				+ "\\\\ie.properties\ncom.lorlevik.dpa.supportedTasks=Uppercase", config);
		// Each "set NAME <x>" line becomes "set NAME=value", with an empty value where none was
		// given.
		assertEquals("set JAVA_HOME=/jdk\nset ADAPTER_HOME=" + h + "\nset WPC_HOME=\n", read("/bin\\startAdapter.bat"));
		Properties ie = new Properties();
		ie.load(new FileReader(h + "\\ie.properties"));
		assertEquals("16041", ie.get("dpadapter.SocketFactory.hostname.TCPportNumber"));
		assertEquals("dc=localhost", ie.get("dpadapter.jms.baseUri"));
		assertEquals("qcf", ie.get("dpadapter.msg.queueConnectionFactory"));
		assertEquals("/jdk", ie.get("dpadapter.JAVA_HOME"));

		// Second run: backups are numbered in order, .1 holding the starting file and .2 the first
		// run's output.
		run(new String[] { "defaults.properties" }, ANSWERS);
		assertEquals(original, read("\\configuration.properties.1"));
		assertEquals(config, read("\\configuration.properties.2"));
		// On Windows both names are the same file.
		Files.copy(Path.of(h + "\\configuration.properties"), Path.of(h, "configuration.properties"));
		// The stored encrypted name resolves to the answered pw1, so the tool put it in the
		// keystore.
		assertEquals("pw1", DPAConfiguration.getConfiguration("com.lorlevik.windchill.password"));
	}

	@Test
	void withoutAnArgumentItGivesMessage33() {
		assertTrue(run(new String[0]).contains("Please specify the property file as the argument"));
	}

	@Test
	void withoutSupportedTasksItGivesMessage35AndTouchesNoFile() throws Exception {
		write("/defaults.properties", "BASE_URI=dc=localhost\n");
		assertTrue(run(new String[] { "defaults.properties" }).contains("Please specify the supported tasks"));
		// Checked before anything is changed: no backup of adapter.properties is made.
		assertFalse(new File(h + "\\adapter.properties.1").exists());
	}

	@Test
	void anEmptyJavaHomeAnswerGivesMessage31() {
		// Same answers as ANSWERS except an empty JAVA_HOME.
		String out = run(new String[] { "defaults.properties" }, "me2", "", "16041", "pw1", "", "qcf", "");
		assertTrue(out.contains("JAVA_HOME is a required field"), out);
	}

	@Test
	void withoutAListenPortDefaultAndWithAHelpOfLongWordsTheSetUpEnds() throws Exception {
		// No listen-port default and a 130-character help text; with fewer prompts, five answers
		// suffice.
		write("/defaults.properties", "supported.tasks=Uppercase\ncom.lorlevik.toolkit.serviceName=dpadapter\n"
				+ "com.lorlevik.toolkit.serviceName.help=" + "x".repeat(130) + "\nBASE_URI=dc=localhost\n");
		String out = run(new String[] { "defaults.properties" }, "me2", "", "", "qcf", "/jdk");
		// The long help text is printed whole.
		assertTrue(out.contains("x".repeat(130)), out);
		assertEquals("set JAVA_HOME=/jdk\nset ADAPTER_HOME=" + h + "\nset WPC_HOME=\n", read("/bin\\startAdapter.bat"), out);
		Properties ie = new Properties();
		ie.load(new FileReader(h + "\\ie.properties"));
		// With no default and an empty answer, the port is written as an empty value.
		assertEquals("", ie.get("dpadapter.SocketFactory.hostname.TCPportNumber"));
	}

	@Test
	void aPipedPasswordEndsItsMaskingAndTheEndOfInputAnswersNo() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		try {
			for (int i = 0; i < 5; i++) {
				// A fresh stream for each of the five reads, each ending after "pw".
				System.setIn(new ByteArrayInputStream("pw\n".getBytes()));
				assertEquals("pw", UserInputUtilities.readPassword("p"));
			}
			System.setIn(new ByteArrayInputStream(new byte[0]));
			// Empty input must answer no, within five seconds, instead of waiting.
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertFalse(UserInputUtilities.getBooleanInput("q")));
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// Gives the masking threads time to end before checking that none remains.
		Thread.sleep(200);
		assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().endsWith("EraserThread")));
	}
}
