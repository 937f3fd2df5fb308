package com.lanbelor.security.ssl;

/**
 * No SSL handler was set up under the name asked for.
 */
public class SSLHandlerNotFoundException extends Exception {

	private static final long serialVersionUID = -2818401946633217310L;

	public SSLHandlerNotFoundException(final String message) {
		super(message);
	}
}
