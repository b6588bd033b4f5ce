/*
 * Runs AsyncHttpModeTest.upload with the auth prefix enabled and set to protocolAuth, serving the
 * input under protocolAuth/. It checks that the POST goes below /host/protocolAuth and still
 * carries Basic authorization.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlevik.dpa.toolkit.adapter.FileServer;

import org.junit.jupiter.api.Test;

/**
 * ASYNC_HTTP with the auth prefix protocolAuth.
 */
class ProtocolAuthPrefixTest {

	@Test
	void theUploadGoesBelowTheprefixWithBasicAuthorization() throws Exception {
		FileServer.Post post = AsyncHttpModeTest.upload("protocolAuth", "com.lorlevik.windchill.auth.enableAuthPrefix=true",
				"com.lorlevik.windchill.auth.authPrefix=protocolAuth");

		assertEquals("/host/protocolAuth" + AsyncHttpModeTest.TASK, post.uri);
		assertEquals(AsyncHttpModeTest.basic(), post.headers.get("Authorization"));
	}
}
