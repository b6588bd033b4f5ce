/*
 * Contract for objects that supply a target URL and a connection to it that is prepared for
 * authentication.
 */
package com.lorlevik.dpa.toolkit.adapter.util.auth;

import com.lorlevik.dpa.toolkit.adapter.util.DPAException;

import java.net.URLConnection;

public interface SecurityDelegate {
	
	public String getURL();

	public URLConnection getAuthenticatedConnection() throws DPAException;
	
}
