/*
 * Turns on the auth prefix trustedAuth and the trusted-auth parameter in a copied sample home,
 * then checks the task URLs WCDPAccessHelper builds and the URLs it rewrites.
 */
package com.lorlevik.dpa.toolkit.adapter.util.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * WCDPAccessHelper reads its settings once per JVM: here the auth prefix and the trusted-auth
 * parameter are on (WCDPAccessHelperWithoutPrefixTest has them off).
 */
class WCDPAccessHelperTest {

	@BeforeAll
	static void setUp() throws Exception {
		SampleHome.copy("com.lorlevik.windchill.auth.enableAuthPrefix=true",
				"com.lorlevik.windchill.auth.authPrefix=trustedAuth",
				"com.lorlevik.windchill.auth.addTrustedAuthParam=true");
	}

	@Test
	void taskUrlsCarryThePrefixAndTheTrustedUser() throws Exception {
		// The default task package is com/lorlevik/dpimpl, and wt.effectiveUid=adapter follows a
		// "?" when the task has no query.
		assertEquals("http://localhost:18080/host/trustedAuth/servlet/IE/tasks/com/lorlevik/dpimpl/t.xml?wt.effectiveUid=adapter",
				WCDPAccessHelper.getURL("t.xml"));
		// With a query present the user is joined with "&", and the second argument replaces the
		// default package.
		assertEquals("http://localhost:18080/host/trustedAuth/servlet/IE/tasks/pkg/t.xml?a=1&wt.effectiveUid=adapter",
				WCDPAccessHelper.getURL("t.xml?a=1", "pkg"));
	}

	@Test
	void updatedUrlsGetThePrefixAfterTheWebApplication() {
		// trustedAuth is inserted right after the first path segment, app.
		assertEquals("http://h:1/app/trustedAuth/servlet/x.xml?b=2&wt.effectiveUid=adapter",
				WCDPAccessHelper.getUpdatedURL("http://h:1/app/servlet/x.xml?b=2"));
		// These stay unchanged: a URL already holding the prefix, a non-http scheme, and one with
		// nothing after the web application.
		for (String kept : new String[] { "http://h:1/app/trustedAuth/servlet/x.xml", "ftp://h:1/app/servlet/x.xml", "http://h:1/app" })
			assertEquals(kept, WCDPAccessHelper.getUpdatedURL(kept));
	}
}
