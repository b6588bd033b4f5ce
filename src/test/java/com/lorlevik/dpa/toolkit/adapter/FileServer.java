package com.lorlevik.dpa.toolkit.adapter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a local HTTP server (the JDK's) that serves the files of a folder under /files/
 * to the sample home's user (adapter:secret) and keeps every POST it receives.
 */
public final class FileServer {

	public static final class Post {
		public final String uri;
		public final Map<String, List<String>> headers;
		public final byte[] body;

		Post(String uri, Map<String, List<String>> headers, byte[] body) {
			this.uri = uri;
			this.headers = headers;
			this.body = body;
		}
	}

	public final File dir;
	public final List<Post> posts = new CopyOnWriteArrayList<Post>();
	/** The status every POST is answered with. */
	public volatile int postStatus = 200;
	/** A permit for each download that hold() keeps waiting. */
	public final Semaphore held = new Semaphore(0);
	private volatile CountDownLatch release;
	private final HttpServer server;

	public FileServer(File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * The URL the adapter downloads the file from; the host's URLs carry a query.
	 */
	public String url(String name) {
		return "http://localhost:" + port() + "/files/" + name + "?v=1";
	}

	/**
	 * Keeps the downloads waiting (30 s at most) until release().
	 */
	public void hold() {
		release = new CountDownLatch(1);
	}

	public void release() {
		release.countDown();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer = new byte[0];
		int status = 200;
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString("adapter:secret".getBytes(StandardCharsets.UTF_8));
		if ("POST".equals(exchange.getRequestMethod())) {
			posts.add(new Post(exchange.getRequestURI().toString(), exchange.getRequestHeaders(),
					exchange.getRequestBody().readAllBytes()));
			status = postStatus;
		} else if (!expected.equals(auth)) {
			status = 401;
		} else {
			if (release != null) {
				held.release();
				try {
					release.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			File f = new File(dir, exchange.getRequestURI().getPath().replaceFirst("^/files/", ""));
			if (f.isFile())
				answer = Files.readAllBytes(f.toPath());
			else
				status = 404;
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(answer);
		}
	}
}
