/*
 * Holds one message's sender, its destination and relay flow; the destination string picks the
 * transport, a URL meaning SOAP (XDR) and an address meaning SMTP, and getTo returns whichever
 * field that choice set.
 */
package com.lanbelor.direct.client;

import java.io.Serializable;

public class HispDirectAddressing  implements Serializable {

	
	private static final long serialVersionUID = 1971303859189804868L;
	private String toXdr;
	private String fromMail;
	private String toMail; 
	private String remoteIP = null;
	private boolean isSoap= false;
	
	private HISPRelayFlow relayFlow = null; 

	/**
	 * No destination is set, so getTo returns null until setTo or a field setter is called.
	 */
	public HispDirectAddressing(String fromMail) throws Exception {
		this.fromMail = fromMail;
	}

	public HispDirectAddressing(String to, String fromMail) throws Exception {
		this.fromMail = fromMail;
		checkTo(to);
	}

	public void setTo(String to) throws Exception {
		checkTo(to);
	}
	
	public HISPRelayFlow getRelayFlow(){
		return relayFlow;
	}
	
	public void setRelayFlow(HISPRelayFlow relayFlow)
	{
		this.relayFlow = relayFlow;
	}
	
	/**
	 * Depends on isSoap, which only checkTo changes; setToMail and setToXdr never switch it.
	 */
	public String getTo() {
		return isSoap ? getToXdr():getToMail();
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}

	public String getToMail() {
		return toMail;
	}

	public void setToMail(String toMail) {
		this.toMail = toMail;
	}

	// http(s) destinations go over SOAP (XDR), addresses with '@' over SMTP
	private void checkTo(String to) throws Exception
	{
		// A null destination is ignored and keeps any earlier choice.
		if (to == null)
			return;
		if (to.startsWith("http"))
		{
			isSoap = true;
			toXdr=to;
		}
		else if (to.indexOf("@") != -1)
		{
			isSoap = false;
			toMail = to;
		}
		else
		{
			throw new Exception("HispDirectAddressing unknown TO destination protocol :"+to);
		}
	}
	
	
	public String getToXdr() {
		return toXdr;
	}

	public void setToXdr(String toXdr) {
		this.toXdr = toXdr;
	}

	public String getFromMail() {
		return fromMail;
	}

	public void setFromMail(String fromMail) {
		this.fromMail = fromMail;
	}

	public boolean isSoap() {
		return isSoap;
	}

	
	public String toString()
	{
		return 	"ToXdr<"+toXdr+"> ToMail<"+toMail+"> , FromMail:<"+fromMail+">, " +
				"usedProtocol :"+(isSoap?"SOAP":"SMTP")+" -  relayFlow :"+relayFlow;
	}
}
