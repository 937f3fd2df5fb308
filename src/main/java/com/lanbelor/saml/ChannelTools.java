/*
 * Copies a source channel into a destination until end of stream.
 */
package com.lanbelor.saml;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public final class ChannelTools {

	private ChannelTools() {
	}

	/**
	 * Copies everything the source channel gives into the destination channel.
	 */
	public static void fastChannelCopy(final ReadableByteChannel src, final WritableByteChannel dest)
			throws IOException {
		final ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
		while (src.read(buffer) != -1) {
			buffer.flip();
			dest.write(buffer);
			// compact keeps bytes a partial write left behind.
			buffer.compact();
		}
		buffer.flip();
		// Drains what remains after end of stream; one write may not take all.
		while (buffer.hasRemaining()) {
			dest.write(buffer);
		}
	}
}
