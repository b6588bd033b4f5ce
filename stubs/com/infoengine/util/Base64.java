/*
 * Stand-in for the host framework's Base64 helper, written for this project; it hands on to
 * commons-codec.
 */
package com.infoengine.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(String text) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(text.getBytes(StandardCharsets.UTF_8));
	}
}
