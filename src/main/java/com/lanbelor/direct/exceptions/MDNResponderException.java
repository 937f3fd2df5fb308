/*
 * Checked exception with no fields of its own; each constructor forwards its message and cause
 * arguments unchanged to Exception.
 */
package com.lanbelor.direct.exceptions;

public class MDNResponderException extends Exception {


	private static final long serialVersionUID = 5292912987404685563L;

	public MDNResponderException() {
		super();
	}
	
	public MDNResponderException(String s) {
		super(s);
	}
	
	public MDNResponderException(Throwable t) {
		super(t);
	}
	
	public MDNResponderException(String s, Throwable t) {
		super(s,t);
	}
	
}
