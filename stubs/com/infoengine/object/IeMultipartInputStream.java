/*
 * Stand-in for the host framework's multipart input, written for this project from its callers:
 * the blobs of a request, each a header and its bytes, read one after the other.
 */
package com.infoengine.object;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

public class IeMultipartInputStream implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Vector<ContentHeader> headers = new Vector<ContentHeader>();
	private final Vector<byte[]> contents = new Vector<byte[]>();
	private int current = -1;

	public void addBlob(ContentHeader header, byte[] content) {
		headers.add(header);
		contents.add(content);
	}

	public boolean isEmpty() {
		return headers.isEmpty();
	}

	/**
	 * Moves to the next blob and returns its header, or null after the last one.
	 */
	public synchronized ContentHeader readBlobInfo() {
		if (current + 1 >= headers.size())
			return null;
		current++;
		return headers.get(current);
	}

	public synchronized void readBlob(OutputStream os) throws IOException {
		if (current >= 0 && current < contents.size())
			os.write(contents.get(current));
	}

	/**
	 * Writes every blob not yet read.
	 */
	public void streamBlobs(OutputStream os) throws IOException {
		while (readBlobInfo() != null)
			readBlob(os);
	}

	public String toString() {
		return headers.toString();
	}
}
