/*
 * Stores a bundle name, message key and inserts, and formats them only when asked, through
 * LocaleUtilities.localize, using the JVM default locale for null; subclasses may fill the fields
 * later via setLocalizedMessage.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import java.io.Serializable;
import java.util.Locale;

public class LocaleDependentMessage implements LocalizableMessage, Serializable {
	private String resourceBundle;
	private String messageKey;
	private Object[] textInserts;
	private static final char SUBSTITUTION_CHAR = '\uffff';

	public String getLocalizedMessage(Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		// resourceBundle is typed String, so the bundle-name overload is chosen, and a null name
		// throws IllegalArgumentException.
		return LocaleUtilities.localize(this.resourceBundle, this.messageKey,
				this.textInserts, locale);
	}

	public LocaleDependentMessage(String resourceBundle, String messageKey,
			Object[] textInserts) {
		setLocalizedMessage(resourceBundle, messageKey, textInserts);
	}

	protected LocaleDependentMessage() {
	}

	protected void setLocalizedMessage(String resourceBundle, String messageKey,
			Object[] textInserts) {
		this.resourceBundle = resourceBundle;
		this.messageKey = messageKey;
		this.textInserts = textInserts;
	}
}
