/*
 * Stand-in for the host framework's socket listener, written for this project. It creates one
 * instance of each processor and initializes them on the calling thread; run() listens on this
 * machine on the port in the system property "<service>.socketAccess.portNum" and serves each
 * connection on its own thread: one IeRequest in, one IeRequest out, by Java serialization. A
 * request with a webject goes to the processor, any other to the task processor; blobs written to
 * the request's output stream travel back as the response's INPUT_STREAM.
 */
package com.infoengine.au;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeMultipartOutputStream;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Request;
import com.infoengine.procunit.IeMultithreadedProcessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketAccess {

	private final IeMultithreadedProcessor processor;
	private final IeMultithreadedProcessor taskProcessor;
	private final LogWriter log;
	private final String service;

	public SocketAccess(Class<?> processorClass, Class<?> taskProcessorClass, LogWriter log, String service) throws SocketAccessException {
		this.log = log != null ? log : LogWriter.log;
		this.service = service;
		processor = create(processorClass);
		taskProcessor = create(taskProcessorClass);
	}

	private IeMultithreadedProcessor create(Class<?> clazz) throws SocketAccessException {
		try {
			IeMultithreadedProcessor p = (IeMultithreadedProcessor) clazz.getDeclaredConstructor().newInstance();
			p.initialize(service, log);
			return p;
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new SocketAccessException(e);
		}
	}

	public void run() {
		int port = Integer.parseInt(System.getProperty(service + ".socketAccess.portNum"));
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			log.println("info", service + ": listening on port " + port);
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		} catch (IOException e) {
			log.println("error", e);
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			IeRequest request = (IeRequest) new ObjectInputStream(s.getInputStream()).readObject();
			IeMultipartOutputStream out = new IeMultipartOutputStream();
			request.setMetaValue("OUTPUT_STREAM", out);
			IeRequest response;
			try {
				response = (request.getWebject() != null ? processor : taskProcessor).processRequest(new Request(request));
			} catch (Exception e) {
				log.println("error", e);
				response = new IeRequest();
				response.getVdb().addGroup(Group.newStatusGroup("ERROR", e.toString(), 1));
			}
			if (response == null)
				response = new IeRequest();
			if (!out.getBlobs().isEmpty())
				response.setMetaValue("INPUT_STREAM", out.getBlobs());
			new ObjectOutputStream(s.getOutputStream()).writeObject(response);
		} catch (IOException | ClassNotFoundException e) {
			log.println("error", e);
		}
	}

	/**
	 * The caller's side: sends the request to the listener and returns its response.
	 */
	public static IeRequest send(String host, int port, IeRequest request) throws IOException {
		try (Socket s = new Socket(host, port)) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(request);
			out.flush();
			return (IeRequest) new ObjectInputStream(s.getInputStream()).readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
