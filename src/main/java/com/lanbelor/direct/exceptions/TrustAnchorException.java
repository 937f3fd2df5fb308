/*
 * Checked exception carrying no extra state; its constructors pass an optional message and cause
 * straight to the Exception superclass.
 */
package com.lanbelor.direct.exceptions;

public class TrustAnchorException extends Exception {

	private static final long serialVersionUID = -7252921653014660980L;
	
	
	public TrustAnchorException() {
		super();
	}
	public TrustAnchorException(String msg) {
		super(msg);
	}
	
	public TrustAnchorException(Throwable t) {
		super(t);
	}
	public TrustAnchorException(String msg, Throwable t) {
		super(msg,t);
	}

}
