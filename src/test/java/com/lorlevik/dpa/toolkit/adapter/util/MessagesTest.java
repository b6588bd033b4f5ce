/*
 * Checks that message keys resolve to US English texts with their inserts filled and apostrophes
 * kept. It checks this both through LocaleUtilities.localize and through DPAException, whose
 * getMessage gives the bundle and key instead of the text.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class MessagesTest {

	private static final String RESOURCE = utilResource.class.getName();

	@Test
	void utilResourceTextsComeWithTheirInsertsAndApostrophes() {
		assertEquals("The directory path passed is not a valid path or doesn't exists /x.",
				LocaleUtilities.localize(RESOURCE, "14", new Object[] { "/x" }, Locale.US));
		DPAException e = new DPAException(RESOURCE, "14", new Object[] { "/y" });
		assertEquals("The directory path passed is not a valid path or doesn't exists /y.", e.getLocalizedMessage());
		// The expected string has two spaces after "Message:" and joins the bundle and key with a
		// slash, for example "…utilResource/14".
		assertEquals("Message:  Resource bundle/Message key = " + RESOURCE + "/14", e.getMessage());
	}

	@Test
	void aClassStandsForTheBundleOfItsPackage() {
		// Given the class DPAConfiguration instead of a bundle name, key 3 must still resolve to
		// its directory text with /d inserted twice.
		assertEquals("The file name cannot be directory. /d is a directory",
				LocaleUtilities.localize(DPAConfiguration.class, "3", new Object[] { "/d" }, Locale.US));
	}
}
