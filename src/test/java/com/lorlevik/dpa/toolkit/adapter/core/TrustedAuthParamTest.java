/*
 * Uploads in ASYNC_HTTP mode with auth prefix trustedAuth and addTrustedAuthParam enabled, and
 * checks that the upload URI has the prefix after /host plus a wt.effectiveUid=adapter query
 * naming the effective user.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlevik.dpa.toolkit.adapter.FileServer;

import org.junit.jupiter.api.Test;

/**
 * ASYNC_HTTP with the auth prefix trustedAuth and addTrustedAuthParam.
 */
class TrustedAuthParamTest {

	@Test
	void theUploadNamesTheEffectiveUser() throws Exception {
		FileServer.Post post = AsyncHttpModeTest.upload("trustedAuth", "com.lorlevik.windchill.auth.enableAuthPrefix=true",
				"com.lorlevik.windchill.auth.authPrefix=trustedAuth", "com.lorlevik.windchill.auth.addTrustedAuthParam=true");

		assertEquals("/host/trustedAuth" + AsyncHttpModeTest.TASK + "?wt.effectiveUid=adapter", post.uri);
	}
}
