package com.lorlevik.dpa.toolkit.adapter.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Turns the text form written by Char3in4Encoder back into the bytes: every four characters give
 * three bytes.
 */
class Char3in4Decoder {

	public byte[] decode(byte[] text) {
		return Base64.decodeBase64(text);
	}
}
