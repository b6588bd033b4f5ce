/*
 * Stand-in for the host framework's locale lookup, written for this project from its callers:
 * the locale set last, else the default locale.
 */
package com.infoengine.procunit;

import com.infoengine.object.factory.Request;

import java.util.Locale;

public class IELocaleFinder {

	private static Locale locale;

	public static void setLocale(String language) {
		locale = language == null ? null : Locale.forLanguageTag(language.replace('_', '-'));
	}

	public static void setLocale(Locale newLocale) {
		locale = newLocale;
	}

	public static Locale getLocale() {
		return locale != null ? locale : Locale.getDefault();
	}

	public static Locale getLocale(Request request) {
		return getLocale();
	}
}
