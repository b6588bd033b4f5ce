/*
 * Sends one file to an HTTP server as a chunked octet-stream POST, over a connection supplied by
 * WCDPAccessHelper for the target URL. beginRequest must come first: it joins the base URI and
 * path, opens and configures the connection and resets the output stream. sendParameter then adds
 * request headers. sendContent streams the data, checks the status and always disconnects, so each
 * upload needs a fresh beginRequest.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import com.infoengine.SAK.IeServiceException;
import com.infoengine.procunit.IELocaleFinder;
import com.lorlevik.dpa.toolkit.adapter.util.auth.WCDPAccessHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class DPAFileUploadHTTP implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so a deserialized instance has neither connection nor stream until beginRequest
	 * runs again.
	 */
	private transient HttpURLConnection connection = null;
	private String languagePreferences = null;
	private transient OutputStream outputStream = null;
	private String password = null;
	private String serverUri = null;
	private URL url = null;
	private String username = null;
	public static final DPALogger logger = DPALogger.getLogger(DPAFileUploadHTTP.class);

	public DPAFileUploadHTTP() {
		super();
	}

	public DPAFileUploadHTTP(String webappUrl) {
		this();
		this.serverUri = webappUrl;
	}

	public void setCredentials(final String username, final String password) {
		this.username = username;
		this.password = password;
	}

	public void setLanguagePreferences(final String lang) {
		this.languagePreferences = lang;
		IELocaleFinder.setLocale(lang);
	}
	
	public void setLocale(final Locale locale) {
		IELocaleFinder.setLocale(locale);
	}
	
	public Locale getLocale() {
		return IELocaleFinder.getLocale();
	}
	
	/**
	 * Puts exactly one slash between base and path: base app with parameter /servlet/DPUploadFile
	 * or servlet/DPUploadFile gives app/servlet/DPUploadFile. An empty parameter fails at charAt
	 * and, like any error here, surfaces as IeServiceException.
	 */
	public void beginRequest(final String parameter) throws IeServiceException {

		try {
			String parmUrl = "";
			if (this.serverUri != null) {
				parmUrl = serverUri;
			}
			if (parameter != null) {
				if (!parmUrl.equals("") && !parmUrl.endsWith("/")) {
					parmUrl += "/";
				}
				if (parameter.charAt(0) == '/') {
					parmUrl += parameter.substring(1);
				} else {
					parmUrl += parameter;
				}
			}
			connection = (HttpURLConnection) WCDPAccessHelper.newSecurityDelegate(parmUrl).getAuthenticatedConnection();

			if (languagePreferences != null) {
				connection.setRequestProperty("Accept-Language",
						languagePreferences);
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Transfer-Encoding", "chunked");
			// null makes sendContent set up streaming on this new connection instead of reusing an
			// earlier stream.
			outputStream = null;
		} catch (final Exception e) {
			throw new IeServiceException(e);
		}
	}

	public void sendParameter(String name, String value)
			throws IeServiceException {
		try {
			connection.setRequestProperty(name, value);
		} catch (final Exception e) {
			throw new IeServiceException(e);
		}
	}

	public void sendContent(String fieldName, String contentType,
			String contentPath, InputStream content) throws IeServiceException {

		try {
			
			File file = new File(contentPath);
			
			// Streaming mode and headers must be set before getOutputStream; chunk length 0 lets
			// the connection pick its default size. Only the file-name part of contentPath goes
			// into Content-Disposition.
			if (outputStream == null) {

				connection.setChunkedStreamingMode(0);
				connection.setRequestProperty("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setRequestProperty("Transfer-Encoding", "chunked");
				outputStream = connection.getOutputStream();
			}

			int bytesRead = 0;
			final byte[] buf = new byte[8192];
			while ((bytesRead = content.read(buf)) != -1) {
				outputStream.write(buf, 0, bytesRead);
			}

			content.close();
			// Closing the stream ends the request body; getResponseCode then waits for the
			// server's answer.
			outputStream.close();

			int responseCode = connection.getResponseCode();

			// Codes 400 to 599 are logged and fail the upload.
			if(responseCode >= 400 && responseCode < 600){
				String message  = "HTTP Response Code: " + responseCode + " " + connection.getResponseMessage();
				logger.error(message);
				throw new IeServiceException(new IOException(message));
			}
			
			connection.disconnect();
			
		} catch (final Exception e) {
			// The status error raised above is rethrown as is rather than wrapped twice.
			if(e instanceof IeServiceException){
				throw (IeServiceException)e;
			}else{
				throw new IeServiceException(e);
			}
		} finally {
			// Also runs on success, so every call ends with the connection disconnected.
			try {
				content.close();
			} catch (final Exception e) {
			}
			if (connection != null)
				connection.disconnect();
		}
	}

}
