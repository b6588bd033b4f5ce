/*
 * Stand-in for the host framework's service address, written for this project from its callers.
 */
package com.infoengine.object;

public class ObjectDestination {

	private final String host;
	private final int port;

	public ObjectDestination(String host, int port, Object protocol, String service, String name, int flags) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
