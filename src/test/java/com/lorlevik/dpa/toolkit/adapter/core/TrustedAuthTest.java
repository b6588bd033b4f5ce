/*
 * Uploads in ASYNC_HTTP mode with the trustedAuth prefix enabled but no addTrustedAuthParam: the
 * URI gains the prefix and no query, and no Authorization header is sent.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorlevik.dpa.toolkit.adapter.FileServer;

import org.junit.jupiter.api.Test;

/**
 * ASYNC_HTTP with the auth prefix trustedAuth, without addTrustedAuthParam.
 */
class TrustedAuthTest {

	@Test
	void theUploadGoesBelowThePrefixWithoutAuthorization() throws Exception {
		FileServer.Post post = AsyncHttpModeTest.upload("trustedAuth", "com.lorlevik.windchill.auth.enableAuthPrefix=true",
				"com.lorlevik.windchill.auth.authPrefix=trustedAuth");

		assertEquals("/host/trustedAuth" + AsyncHttpModeTest.TASK, post.uri);
		// The prefix alone decides this: no Authorization header is sent.
		assertNull(post.headers.get("Authorization"));
	}
}
