/*
 * Stand-in for the host framework's localizable message, written for this project from its
 * callers: the bundle's text for the key, formatted with the inserts.
 */
package com.infoengine.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class IEMessage {

	private final String bundle;
	private final String key;
	private final Object[] inserts;

	public IEMessage(String bundle, String key, Object[] inserts) {
		this.bundle = bundle;
		this.key = key;
		this.inserts = inserts;
	}

	public String getLocalizedMessage(Locale locale) {
		String text = ResourceBundle.getBundle(bundle, locale).getString(key);
		return new MessageFormat(text, locale).format(inserts);
	}
}
