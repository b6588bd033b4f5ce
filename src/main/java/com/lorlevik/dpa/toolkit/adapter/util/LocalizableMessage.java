/*
 * Contract for messages that render their text for a given locale.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import java.util.Locale;

public interface LocalizableMessage {
	public abstract String getLocalizedMessage(Locale locale);
}
