/*
 * DPAConfiguration reads each file once per JVM, so setUp puts all x.* settings into a home copy
 * and the keystore before any call. The @Order(1) test runs first, while configuration.properties
 * can still be moved aside before the first read. The other tests check timestamp and ${name}
 * substitution, keystore lookup for encrypted.* values, adapter.properties reads, and which file
 * updateProperty writes to.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.dpa.toolkit.adapter.SampleHome;
import com.lorlevik.windchill.keystore.WTKeyStore;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * DPAConfiguration reads each file once per JVM: the settings are all in place before the first
 * call.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DPAConfigurationTest {

	static SampleHome home;

	@BeforeAll
	static void setUp() throws Exception {
		// Covers %t, ${adapter.home}${dir.sep}, a reference to a key defined later, an undefined
		// reference, and one encrypted value with a keystore entry and one without.
		home = SampleHome.copy("x.stamp=log_%t.txt", "x.dir=${adapter.home}${dir.sep}x",
				"x.nested=${x.dir}/in/${x.win}", "x.win=C:\\\\w", "x.unknown=${no.such}/u",
				"x.pw=encrypted.x.pw", "x.plain=encrypted.none");
		// Only encrypted.x.pw gets a keystore entry; encrypted.none stays unresolved.
		new WTKeyStore(home.path()).put("encrypted.x.pw", "s3cret");
	}

	@Test
	@Order(1)
	void beforeConfigurationPropertiesIsThereUpdatePropertyWritesNothing() throws Exception {
		File config = home.file("configuration.properties"), aside = home.file("configuration.aside");
		// With configuration.properties missing, the update has no file to write.
		assertTrue(config.renameTo(aside));
		try {
			DPAConfiguration.updateProperty("windchill.instance", "other");
		} finally {
			assertTrue(aside.renameTo(config));
		}
		// The update above left the value unchanged.
		assertEquals("hostInstance", DPAConfiguration.getConfiguration("windchill.instance"));
		assertEquals(config.getPath(), DPAConfiguration.getDefaultPreferenceFilename());
	}

	@Test
	void valuesGetTheTimestampAndNamedValuesSubstituted() throws Exception {
		assertTrue(DPAConfiguration.getConfiguration("x.stamp").matches("log_\\d+\\.txt"));
		// ${dir.sep} becomes File.separator, and "C:\\\\w" in the properties text reads as "C:\w".
		assertEquals(home.path() + File.separator + "x/in/C:\\w", DPAConfiguration.getConfiguration("x.nested"));
		// One unresolved reference makes the whole value null.
		assertNull(DPAConfiguration.getConfiguration("x.unknown"));
	}

	@Test
	void encryptedValuesComeFromTheKeystore() throws Exception {
		assertEquals("s3cret", DPAConfiguration.getConfiguration("x.pw"));
		// No keystore entry: the raw value comes back.
		assertEquals("encrypted.none", DPAConfiguration.getConfiguration("x.plain"));
	}

	@Test
	void adapterPropertiesAreReadAndOnlyKeysPresentAreWrittenBack() throws Exception {
		// no adapter.properties yet: the key is written to configuration.properties
		DPAConfiguration.updateProperty("windchill.instance", "other");
		assertEquals("other", load("configuration.properties").get("windchill.instance"));
		assertEquals("other", DPAConfiguration.getConfiguration("windchill.instance"));

		// Written after the first load, yet it is read.
		Files.writeString(home.file("adapter.properties").toPath(), "user=me\nlog=${adapter.home}/l\n");
		assertEquals("me", DPAConfiguration.getAdapterPreference("user"));
		// Substitution also applies to adapter.properties values.
		assertEquals(home.path() + "/l", DPAConfiguration.getAdapterPreference("log"));
		assertEquals("d", DPAConfiguration.getAdapterPreference("none", "d"));
		DPAConfiguration.updateProperty("user", "you");
		// A key in neither file is not added anywhere.
		DPAConfiguration.updateProperty("nokey", "v");
		assertEquals("you", DPAConfiguration.getConfiguration("user"));
		// The write-back keeps the raw "${adapter.home}/l" text, not the substituted value.
		assertEquals(Map.of("user", "you", "log", "${adapter.home}/l"), load("adapter.properties"));
		assertNull(load("configuration.properties").get("nokey"));
	}

	static Properties load(String file) throws IOException {
		Properties p = new Properties();
		try (FileReader r = new FileReader(home.file(file))) {
			p.load(r);
		}
		return p;
	}
}
