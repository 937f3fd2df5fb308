/*
 * Checked exception in which the MDN and S/MIME code wrap their failures, keeping the original
 * cause when one is given.
 */
package com.lanbelor.direct.client.rfc5751;

public class DirectMailException extends Exception {

	private static final long serialVersionUID = 5331829748112464311L;

	public DirectMailException() {
	}

	public DirectMailException(String arg0) {
		super(arg0);
	}

	public DirectMailException(Throwable arg0) {
		super(arg0);
	}

	public DirectMailException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
