/*
 * Opens an HTTP connection to the delegate's URL and adds a Basic Authorization header built from
 * credentials fixed at construction.
 */
package com.lorlevik.dpa.toolkit.adapter.util.auth;

import com.infoengine.util.Base64;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public class ProtocolAuthDelegate extends AbstractSecurityDelegate{
	private final static String AUTHORIZATION = "Authorization";
	private final static String BASIC_AUTHORIZATION = "Basic ";
	
	private String username;
	private String password;
	
	public ProtocolAuthDelegate(String url){
		// Both credentials stay null with this constructor, so the header encodes the text
		// null:null.
		this(url, null, null);
	}
	
	public ProtocolAuthDelegate(String url, String username, String password) {
		super(url);
		this.username = username;
		this.password = password;
	}
	
	/**
	 * Opens the connection and sets the BASIC Authorization header
	 * from the configured username and password.
	 * @return java.net.HttpURLConnection
	 * @throws DPAException
	 */
	@Override
	public URLConnection getAuthenticatedConnection() throws DPAException {
		try {
			// A connection that is not an HttpURLConnection makes this cast throw a
			// ClassCastException, which the catch below does not wrap.
			HttpURLConnection conn = (HttpURLConnection)super.getConnection();		
			// Credentials u and p are sent as Basic followed by the Base64 encoding of u:p.
			String encodeStr = Base64.encode(username + ":" + password);
			conn.setRequestProperty(AUTHORIZATION, BASIC_AUTHORIZATION + encodeStr);
			return conn;
		} catch (IOException e) {
			throw new DPAException(e);
		}
	}
}
