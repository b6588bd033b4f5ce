package com.lorlevik.dpa.toolkit.adapter.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Gives the text form of bytes that signatures and keys travel in: every three bytes become four
 * characters.
 */
class Char3in4Encoder {

	public String encode(byte[] data) {
		return Base64.encodeBase64String(data);
	}
}
