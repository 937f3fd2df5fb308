package com.lanbelor.direct.server.mdn;

/**
 * 
 * The basic information that can be found in an MDN message. It correspond more
 * or less to the content of a MDN-MIME part when converted to string, but I
 * needed to create this class in order to have the extended from that in order
 * to have the right processing for both the Success and the Error Messages.
 *
 */

public class MDNMessage
{

	private String disposition;
	private String reporting_UA;
	private String received_from;
	private String arrival_date;
	private String original_recipient;
	private String final_recipient;
	private String action;
	private String original_message_id;
	private String disposition_action;
	/**
	 * The type field is only filled through setType. It is not derived from the disposition here.
	 */
	private String type;
	
	/**
	 * The disposition must contain exactly one ';', otherwise IllegalStateException is thrown. The
	 * text after it is kept untrimmed, e.g. "automatic-action/MDN-sent-automatically; processed"
	 * gives " processed". A trailing ';' also throws, because split drops the empty last piece.
	 */
	public void setDisposition(String disposition)
	{
		this.disposition = disposition;
		String parts [] = disposition.split(";");
		if (parts.length != 2)
			throw new IllegalStateException ("Invalid MDN, no action disposition display/processed can be found: " + disposition);
		this.disposition_action = parts [1];
		
		
	}
	public void setReportingUA(String reporting_UA)
	{
		this.reporting_UA = reporting_UA;
	}
	
	public void setReceivedFrom(String received_from)
	{
		this.received_from = received_from;
	}
	
	public void setArrivalDate(String arrival_date)
	{
		this.arrival_date = arrival_date;
	}
	
	public void setOriginalRecipient(String original_recipient)
	{
		this.original_recipient = original_recipient;
	}
	
	public void setFinalRecipient(String final_recipient)
	{
		this.final_recipient = final_recipient;
	}
	
	public void setAction(String action)
	{
		this.action = action;
	}
	
	public void setOriginal_message_id(String orig_msg_id)
	{
		this.original_message_id = orig_msg_id;
	}
	
	public String getDisposition() {
		return disposition;
	}
	
	public String getReporting_UA() {
		return reporting_UA;
	}

	
	public String getReceived_from() {
		return received_from;
	}

	public String getArrival_date() {
		return arrival_date;
	}
	
	public String getOriginal_recipient() {
		return original_recipient;
	}
		
	public String getFinal_recipient() {
		return final_recipient;
	}
	
	/**
	 * Returns the value stored by setAction.
	 */
	public String getAction1() {
		return action;
	}
	
	public String getOriginal_message_id() {
		return original_message_id;
	}
	
	public String getDispositionAction() {
		return disposition_action;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}


	
}
