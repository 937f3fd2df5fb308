/*
 * Checked exception type whose four constructors only pass an optional message and cause through
 * to Exception, adding no state of their own.
 */
package com.lanbelor.direct.exceptions;

public class DirectCommunicationException extends Exception {

	private static final long serialVersionUID = 3238199183459854619L;


	public DirectCommunicationException() {
		super();
	}
	
	public DirectCommunicationException(String s) {
		super(s);
	}
	
	public DirectCommunicationException(Throwable e) {
		super(e);
	}
	
	public DirectCommunicationException(String s, Throwable t) {
		super(s,t);
	}
	
}
