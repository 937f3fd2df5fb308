/*
 * A serializable pair of endpoint kinds giving the direction a message is relayed; toString prints
 * it as, e.g., "LOCAL --> REMOTE_HISP".
 */
package com.lanbelor.direct.client;

import java.io.Serializable;

public class HISPRelayFlow implements Serializable {
	
	private static final long serialVersionUID = -9218905161679445678L;

	public enum HISPRelayItem { LOCAL, REMOTE, LOCAL_HISP, REMOTE_HISP };
	
	private HISPRelayItem from;
	private HISPRelayItem to;

	public HISPRelayFlow(HISPRelayItem from, HISPRelayItem to)
	{
		this.from = from;
		this.to = to;
	}

	public HISPRelayItem getFrom() {
		return from;
	}

	public void setFrom(HISPRelayItem from) {
		this.from = from;
	}

	public HISPRelayItem getTo() {
		return to;
	}

	public void setTo(HISPRelayItem to) {
		this.to = to;
	}
	
	public String toString()
	{
		return this.from +" --> "+this.to;
	}
	
}
