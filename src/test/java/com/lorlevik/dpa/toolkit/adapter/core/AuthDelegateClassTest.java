/*
 * Runs AsyncHttpModeTest.upload with authDelegateClass naming TokenDelegate, in a class of its
 * own, and checks that the output's POST carries the delegate's token header and no Basic
 * Authorization. TokenDelegate takes the plain connection from getConnection and adds X-Token; an
 * IOException becomes a DPAException.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorlevik.dpa.toolkit.adapter.FileServer;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.auth.AbstractSecurityDelegate;

import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ASYNC_HTTP with authDelegateClass naming the author's delegate.
 */
class AuthDelegateClassTest {

	@Test
	void theUploadGoesThroughTheAuthorsDelegate() throws Exception {
		FileServer.Post post = AsyncHttpModeTest.upload("",
				"com.lorlevik.windchill.auth.authDelegateClass=" + TokenDelegate.class.getName());

		assertEquals(List.of("token-42"), post.headers.get("X-token"));
		// Naming a delegate replaces the default Basic header instead of adding to it.
		assertNull(post.headers.get("Authorization"));
	}

	public static class TokenDelegate extends AbstractSecurityDelegate {
		/**
		 * The base class is built from the host URL string it is given.
		 */
		public TokenDelegate(String url) {
			super(url);
		}

		@Override
		public URLConnection getAuthenticatedConnection() throws DPAException {
			try {
				URLConnection connection = getConnection();
				connection.setRequestProperty("X-Token", "token-42");
				return connection;
			} catch (IOException e) {
				throw new DPAException(e);
			}
		}
	}
}
