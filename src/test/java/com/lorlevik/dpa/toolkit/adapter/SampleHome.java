package com.lorlevik.dpa.toolkit.adapter;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Request;
import com.lorlevik.dpa.example.ExampleHost;
import com.lorlevik.dpa.toolkit.adapter.core.DPAdapterImpl;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test helper: a copy of the repository's sample adapter home, as target/homes/<temp>/sample-home, with its
 * listen port set to a free one, and JVMs started on it the way the README starts them.
 */
public final class SampleHome {

	public final File dir;
	public final int port;

	private SampleHome(File dir, int port) {
		this.dir = dir;
		this.port = port;
	}

	/**
	 * Copies the sample home (without logs, keys and temp files), sets the listen port and the
	 * given key=value settings in both configuration files, and makes it this JVM's ADAPTER_HOME.
	 */
	public static SampleHome copy(String... settings) throws IOException {
		Path source = Path.of("sample-home").toAbsolutePath();
		Path target = tempDir("dpa").toPath().resolve("sample-home");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				String rel = source.relativize(p).toString();
				if (rel.startsWith("logs") || rel.startsWith("keystore") || rel.startsWith("public.key")
						|| rel.startsWith("temp" + File.separator))
					continue;
				if (Files.isDirectory(p))
					Files.createDirectories(target.resolve(rel));
				else
					Files.copy(p, target.resolve(rel));
			}
		}
		SampleHome home = new SampleHome(target.toFile(), freePort());
		home.setting("com.lorlevik.dpa.toolkit.listenPort=" + home.port);
		home.set("filebased/ie.properties", "dpadapter.SocketFactory.hostname.TCPportNumber", "" + home.port);
		for (String s : settings)
			home.setting(s);
		System.setProperty("ADAPTER_HOME", home.path());
		return home;
	}

	/**
	 * Sets key=value in configuration.properties and filebased/configuration.properties.
	 */
	public void setting(String keyValue) throws IOException {
		String[] kv = keyValue.split("=", 2);
		set("configuration.properties", kv[0], kv[1]);
		set("filebased/configuration.properties", kv[0], kv[1]);
	}

	/**
	 * Replaces the line of the key in the properties file, or appends one; a null value removes
	 * it.
	 */
	public void set(String file, String key, String value) throws IOException {
		Path p = file(file).toPath();
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(p))
			if (!line.startsWith(key + "="))
				lines.add(line);
		if (value != null)
			lines.add(key + "=" + value);
		Files.write(p, lines);
	}

	public File file(String relativePath) {
		return new File(dir, relativePath);
	}

	public String path() {
		return dir.getAbsolutePath();
	}

	public String log() throws IOException {
		return read(file("logs/dpadapter.log"));
	}

	public static String read(File f) throws IOException {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * A new folder below target/homes, which mvn clean removes.
	 */
	public static File tempDir(String prefix) throws IOException {
		return Files.createTempDirectory(Files.createDirectories(Path.of("target/homes")), prefix).toFile().getAbsoluteFile();
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Starts a JVM in the folder holding this home with the start command's class path
	 * (target/classes and target/lib), class loader and settings, plus the given JVM options,
	 * standard error merged into standard output.
	 */
	public Process java(List<String> options, String mainClass, String... args) throws IOException {
		StringBuilder cp = new StringBuilder(new File("target/classes").getAbsolutePath());
		for (File jar : new File("target/lib").listFiles())
			cp.append(File.pathSeparator).append(jar.getAbsolutePath());
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-Xshare:off", "-cp", cp.toString(),
				"-Djava.system.class.loader=com.lorlevik.dpa.toolkit.adapter.util.DPAClassLoader",
				"--add-opens", "java.base/java.net=ALL-UNNAMED",
				"-Dlog4j.configuration=file:" + file("log4j.properties").getAbsolutePath(),
				"-DADAPTER_HOME=" + path(), "-DJAVA_HOME=" + System.getProperty("java.home")));
		command.addAll(options);
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).directory(dir.getParentFile()).redirectErrorStream(true).start();
	}

	/**
	 * Waits for the JVM to end and returns its output.
	 */
	public static String output(Process p) throws Exception {
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor(60, TimeUnit.SECONDS);
		return out;
	}

	/**
	 * Waits until the adapter log holds the text, and returns the log.
	 */
	public String awaitLog(String text) throws Exception {
		for (int i = 0; i < 300 && !log().contains(text); i++)
			Thread.sleep(100);
		return log();
	}

	/**
	 * Types the answers at the JVM's prompts ("Please enter ..."), each once its prompt is
	 * shown, so that each read of System.in gets one answer; then waits for the end and returns
	 * the output.
	 */
	public static String answer(Process p, String... answers) throws Exception {
		StringBuffer out = new StringBuffer();
		Thread reader = new Thread(() -> {
			try (java.io.InputStream in = p.getInputStream()) {
				for (int c; (c = in.read()) != -1;)
					out.append((char) c);
			} catch (IOException e) {
			}
		});
		reader.start();
		try (java.io.OutputStream in = p.getOutputStream()) {
			for (int i = 0; i < answers.length; i++) {
				while (out.toString().split("Please enter ", -1).length <= i + 1 && p.isAlive())
					Thread.sleep(20);
				in.write((answers[i] + "\n").getBytes(StandardCharsets.UTF_8));
				in.flush();
			}
		}
		p.waitFor(60, TimeUnit.SECONDS);
		reader.join(10000);
		return out.toString();
	}

	/**
	 * Waits until something listens on the port of this machine.
	 */
	public static void awaitPort(int port) throws Exception {
		for (int i = 0; i < 300; i++) {
			try (java.net.Socket s = new java.net.Socket("localhost", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IOException("Nothing listens on port " + port);
	}

	/**
	 * Hands the example host's request to run the webject for the task Uppercase (step
	 * "step:job", INFILE the given values) to a new DPAdapterImpl of this JVM, as the listener
	 * does, and returns its answer.
	 */
	public IeRequest process(String mode, String webject, String job, String... infiles) throws Exception {
		DPAdapterImpl impl = new DPAdapterImpl();
		impl.initialize("dpadapter", LogWriter.log);
		return impl.processRequest(new Request(ExampleHost.webjectRequest(path(), mode, webject, "Uppercase", job, null,
				Map.of("INFILE", new Vector<String>(List.of(infiles))))));
	}
}
