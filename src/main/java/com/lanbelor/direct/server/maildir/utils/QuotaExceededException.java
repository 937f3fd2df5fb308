/*
 * An IOException subtype that carries only a message, so any handler for IOException also catches
 * it.
 */
package com.lanbelor.direct.server.maildir.utils;

import java.io.IOException;

public class QuotaExceededException extends IOException {

	private static final long serialVersionUID = -7086576726073801546L;
	
	public QuotaExceededException(String message) {
		super(message);
	}
}
