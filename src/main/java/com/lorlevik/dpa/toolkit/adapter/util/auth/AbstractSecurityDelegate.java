/*
 * Holds one target URL and opens an unconfigured connection to it, which subclasses then prepare
 * for authentication.
 */
package com.lorlevik.dpa.toolkit.adapter.util.auth;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public abstract class AbstractSecurityDelegate implements SecurityDelegate {
	private String url = null;
	
	public AbstractSecurityDelegate(String url){
		this.url = url;
	}	
	
	public String getURL(){
		return this.url;
	}

	/**
	 * @return URLConnection for this.getURL()
	 * @throws IOException
	 */
	protected URLConnection getConnection() throws IOException {
		// The URL is parsed on every call, so a malformed one throws MalformedURLException, which
		// is an IOException.
		return new URL(getURL()).openConnection();
	}

}
