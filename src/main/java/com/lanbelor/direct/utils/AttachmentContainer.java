package com.lanbelor.direct.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a Direct mail, in the order they were added.
 */
public class AttachmentContainer {

	private final List<AttachmentItem> list = new ArrayList<AttachmentItem>();

	public void addAttachment(final byte[] data, final String contentType, final String name) {
		list.add(new AttachmentItem(data, contentType, name));
	}

	public List<AttachmentItem> getList() {
		return list;
	}
}
