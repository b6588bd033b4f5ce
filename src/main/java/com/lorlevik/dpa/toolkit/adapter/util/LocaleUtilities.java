/*
 * Turns message keys into localized text: every localize overload funnels into the five-argument
 * String version, with objects mapped to their class, classes mapped to a bundle name, a missing
 * locale replaced by Locale.getDefault() and a missing loader passed as null. That version loads
 * the bundle, hides apostrophes, applies MessageFormat and restores them.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class LocaleUtilities {
	private static final char SUBSTITUTION_CHAR = '\uffff';

	public static Locale getLocaleFromString(String localeString) {
		// StringTokenizer skips empty tokens, so "en_US" and "en__US" both give language en and
		// country US, "en" gives language only, and an empty string or more than three parts gives
		// null.
		StringTokenizer tokenizer = new StringTokenizer(localeString, "_");

		int tokenCount = tokenizer.countTokens();
		Locale locale;
		if (tokenCount == 3) {
			locale = new Locale((String) tokenizer.nextElement(),
					(String) tokenizer.nextElement(),
					(String) tokenizer.nextElement());
		} else {
			if (tokenCount == 2)
				locale = new Locale((String) tokenizer.nextElement(),
						(String) tokenizer.nextElement());
			else
				locale = tokenCount == 1 ? new Locale(
						(String) tokenizer.nextElement(), "")
						: null;
		}
		return locale;
	}

	public static String localize(Object target, String messageKey,
			Object[] textInserts, Locale locale) {
		return localize(target, messageKey, textInserts, locale,
				null);
	}

	public static String localize(Object target, String messageKey,
			Object[] textInserts, Locale locale,
			ClassLoader loader) {
		// A Class argument is used as is; any other object stands for its runtime class, so a null
		// target fails here.
		Object resolvedClass = target instanceof Class ? (Class) target
				: target.getClass();
		return localize((Class) resolvedClass, messageKey, textInserts,
				locale, loader);
	}

	public static String localize(Class clazz, String messageKey,
			Object[] textInserts, Locale locale) {
		return localize(clazz, messageKey, textInserts, locale,
				null);
	}

	public static String localize(Class clazz, String messageKey,
			Object[] textInserts, Locale locale,
			ClassLoader loader) {
		String resourceName;
		// A ResourceBundle subclass is looked up under its own fully qualified name.
		if (ResourceBundle.class.isAssignableFrom(clazz)) {
			resourceName = clazz.getName();
		} else {
			resourceName = clazz.getPackage().getName();

			// e.g. package a.b.util resolves to a.b.util.utilResource
			if (resourceName.indexOf(".") != -1) {
				resourceName = resourceName
						+ "."
						+ resourceName.substring(resourceName.lastIndexOf(".") + 1);
			}
			// A package without a dot, such as util, gets only the suffix: utilResource.
			resourceName = resourceName + "Resource";
		}

		return localize(resourceName, messageKey, textInserts, locale,
				loader);
	}

	public static String localize(String resourceName, String messageKey,
			Object[] textInserts, Locale locale) {
		return localize(resourceName, messageKey, textInserts, locale,
				null);
	}

	public static String localize(String resourceName, String messageKey,
			Object[] textInserts, Locale locale,
			ClassLoader loader) {
		if (resourceName == null)
			throw new IllegalArgumentException(
					"The resource_name parameter cannot be null.");
		if (messageKey == null)
			throw new IllegalArgumentException(
					"The message_key parameter cannot be null.");
		if (locale == null) {
			throw new IllegalArgumentException(
					"The locale parameter cannot be null.");
		}

		ResourceBundle bundle = null;
		// With no loader, getBundle uses its default lookup; a missing bundle or key raises
		// MissingResourceException, which is not caught here.
		if (loader == null) {
			bundle = ResourceBundle.getBundle(resourceName,
					locale);
		} else
			bundle = ResourceBundle.getBundle(resourceName,
					locale, loader);
		try
		{
			// Quotes are swapped out before MessageFormat and restored after, so "Don't {0}" with
			// insert x yields "Don't x" instead of the apostrophe opening quoted text and leaving
			// {0} unfilled.
			return postFormatMessage(
					MessageFormat.format(
							preFormatMessage(bundle
									.getString(messageKey)),
							textInserts));
		} catch (ClassCastException e) {
			throw new RuntimeException(MessageFormat.format(
					"Message ''{0}'' in resource ''{1}'' is not a string",
					new Object[] { messageKey, resourceName }),
					e);
		}
	}

	public static String localize(Object target, String messageKey,
			Object[] textInserts) {
		return localize(target, messageKey, textInserts, (ClassLoader) null);
	}

	public static String localize(Object target, String messageKey,
			Object[] textInserts, ClassLoader loader) {
		return localize(target, messageKey, textInserts,
				Locale.getDefault(), loader);
	}

	public static String localize(Class clazz, String messageKey,
			Object[] textInserts) {
		return localize(clazz, messageKey, textInserts, (ClassLoader) null);
	}

	public static String localize(Class clazz, String messageKey,
			Object[] textInserts, ClassLoader loader) {
		return localize(clazz, messageKey, textInserts,
				Locale.getDefault(), loader);
	}

	public static String localize(String resourceName, String messageKey,
			Object[] textInserts) {
		return localize(resourceName, messageKey, textInserts, (ClassLoader) null);
	}

	public static String localize(String resourceName, String messageKey,
			Object[] textInserts, ClassLoader loader) {
		return localize(resourceName, messageKey, textInserts,
				Locale.getDefault(), loader);
	}

	// Hides single quotes from MessageFormat, except those around quoted braces
	private static final String preFormatMessage(String message) {
		// Each pass takes whichever of '{' or '}' comes first, replaces apostrophes in the text
		// before it, copies the three-character token unchanged so MessageFormat prints a literal
		// brace, and resumes after it; "It's '{'x'}'" keeps both tokens and only the apostrophe in
		// It's is replaced. The loop ends when neither token remains.
		StringBuffer buffer = new StringBuffer(64);
		String remaining = message;
		while (true) {
			if (remaining.indexOf("'{'") >= 0 && (remaining.indexOf("'}'") < 0
					|| remaining.indexOf("'{'") < remaining.indexOf("'}'"))) {
				int openIndex = remaining.indexOf("'{'");
				buffer.append(remaining.substring(0, openIndex).replace('\'',
						SUBSTITUTION_CHAR));
				buffer.append("'{'");
				remaining = remaining.substring(openIndex + 3);
				continue;
			}

			if (remaining.indexOf("'}'") < 0) {
				buffer.append(remaining.replace('\'', SUBSTITUTION_CHAR));
				break;
			}
			int closeIndex = remaining.indexOf("'}'");
			buffer.append(remaining.substring(0, closeIndex).replace('\'',
					SUBSTITUTION_CHAR));
			buffer.append("'}'");
			remaining = remaining.substring(closeIndex + 3);
		}

		return buffer.toString();
	}

	private static final String postFormatMessage(String message) {
		// Runs after formatting, so a SUBSTITUTION_CHAR inside an insert also comes out as an
		// apostrophe.
		return message.replace(SUBSTITUTION_CHAR, '\'');
	}

	/**
	 * The single insert fills {0}; the default locale and default bundle lookup are used.
	 */
	public static String xsltlocalize(String resourceName, String messageKey,
			String insert) {
		Object[] inserts = { insert };
		return localize(resourceName, messageKey, inserts);
	}
}
