/*
 * Minimal javax.mail Address that wraps a raw string: equality and hash code depend only on that
 * string, which may be null, toString returns it unchanged, and getType returns null.
 */
package com.lanbelor.direct.client;

import java.util.Objects;

import javax.mail.Address;

public class MAddress extends Address {

	private static final long serialVersionUID = 1274242086527438819L;
	private String mail;
	
	public MAddress(String to) {
		mail = to;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof MAddress && Objects.equals(mail, ((MAddress) obj).mail);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(mail);
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public String toString() {
		return mail;
	}

}
