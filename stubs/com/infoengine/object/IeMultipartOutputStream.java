/*
 * Stand-in for the host framework's multipart output, written for this project from its callers:
 * the blobs written to it travel back to the caller with the response.
 */
package com.infoengine.object;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IeMultipartOutputStream {

	private final IeMultipartInputStream blobs = new IeMultipartInputStream();

	public void writeBlob(InputStream in, String fieldName, String fileName, String contentType) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		blobs.addBlob(new ContentHeader(fieldName, fileName, contentType, bytes.size()), bytes.toByteArray());
	}

	public void flush() {
	}

	public void writeEOF() {
	}

	public void close() {
	}

	public IeMultipartInputStream getBlobs() {
		return blobs;
	}
}
