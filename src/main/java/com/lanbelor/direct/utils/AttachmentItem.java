package com.lanbelor.direct.utils;

/**
 * One attachment of a Direct mail: its bytes, content type and file name.
 */
public class AttachmentItem {

	private final byte[] data;
	private final String contentType;
	private final String name;

	public AttachmentItem(final byte[] data, final String contentType, final String name) {
		this.data = data;
		this.contentType = contentType;
		this.name = name;
	}

	public byte[] getData() {
		return data;
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return name;
	}
}
