/*
 * Stand-in for the host framework's blob header, written for this project from its callers.
 */
package com.infoengine.object;

import java.io.Serializable;

public class ContentHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private final String fileName;
	private final String contentType;
	private final int size;

	public ContentHeader(String fieldName, String fileName, String contentType, int size) {
		this.fieldName = fieldName;
		this.fileName = fileName;
		this.contentType = contentType;
		this.size = size;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public String toString() {
		return fieldName + " " + fileName + " (" + contentType + ", " + size + " bytes)";
	}
}
