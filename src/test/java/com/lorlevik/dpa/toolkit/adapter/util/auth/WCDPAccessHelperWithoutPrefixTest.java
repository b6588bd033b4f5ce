package com.lorlevik.dpa.toolkit.adapter.util.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import org.junit.jupiter.api.Test;

/**
 * The settings of WCDPAccessHelperTest with the auth prefix off, in a JVM of its own.
 */
class WCDPAccessHelperWithoutPrefixTest {

	@Test
	void withoutThePrefixUrlsStayPlainEvenWithTheTrustedFlag() throws Exception {
		SampleHome.copy("com.lorlevik.windchill.auth.addTrustedAuthParam=true");
		assertEquals("http://localhost:18080/host/servlet/IE/tasks/com/lorlevik/dpimpl/t.xml", WCDPAccessHelper.getURL("t.xml"));
		assertEquals("http://h:1/app/servlet/x.xml", WCDPAccessHelper.getUpdatedURL("http://h:1/app/servlet/x.xml"));
	}
}
