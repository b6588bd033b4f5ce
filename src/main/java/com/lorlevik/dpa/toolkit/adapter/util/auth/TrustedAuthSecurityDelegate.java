/*
 * Opens a connection to the URL and, for HTTPS only, installs a socket factory from an SSL context
 * that uses the platform's default trust managers. Connections with any other scheme are returned
 * unchanged.
 */
package com.lorlevik.dpa.toolkit.adapter.util.auth;

import com.lorlevik.dpa.toolkit.adapter.util.DPAException;

import java.io.IOException;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class TrustedAuthSecurityDelegate extends AbstractSecurityDelegate {
	/**
	 * The field is static, so every instance shares one context, and it is built on the first
	 * HTTPS connection.
	 */
	private static SSLContext sc = null;
	
	private void initialize() throws NoSuchAlgorithmException,
			KeyManagementException {
		
		// Use the platform's default trust managers to validate certificate chains
		sc = SSLContext.getInstance("SSL");
		sc.init(null, null, new java.security.SecureRandom());
	}

	public TrustedAuthSecurityDelegate(String url){
		super(url);
	} 

	@Override
	public URLConnection getAuthenticatedConnection() throws DPAException{		
		try {
			URLConnection conn = super.getConnection();
			if(conn instanceof HttpsURLConnection){
				try {	
					if(sc == null){
						initialize();
					}
					// Host names are checked by the platform's default host name verifier
					((HttpsURLConnection)conn).setSSLSocketFactory(sc.getSocketFactory());
	
				} catch (Exception ex) {
					// If building the context fails, the error is printed and the connection is
					// returned with its default socket factory.
					ex.printStackTrace();
				}
			}
			return conn;
		} catch (IOException e) {
			throw new DPAException(e);
		}	
	}
	
}
