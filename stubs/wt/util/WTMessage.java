/*
 * Stand-in for the host server's message formatter, written for this project from its callers:
 * the bundle's text for the key, formatted with the inserts in the default locale.
 */
package wt.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class WTMessage {

	public static String getLocalizedMessage(String bundle, String key, Object[] inserts) {
		return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), inserts);
	}
}
