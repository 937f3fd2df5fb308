/*
 * Base for Direct mail clients: each constructor fixes the log and the properties, then builds a
 * JavaMail session from those properties, with authentication only when a user name is configured.
 * createMimeMessage and addDirectHeader stamp messages with headers taken from the properties, and
 * send hands a message to a transport that logs connection and delivery events. Session debug
 * output collects in baos when finest logging is on, and send copies it to the log after each
 * delivery.
 */
package com.lanbelor.direct.client;

import com.tmed.archive.log.ArchiveLogMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public abstract class DirectMessage {
	
	/**
	 * Defaults written by addOptionalHeaders as Content-Language and Content-Description; change
	 * them through the setters before building messages.
	 */
	public String[] languages = new String[]{"en"};
	public String description = "A mail following the DIRECT project specifications";
	
	public final ArchiveLogMessage l;
	public final Properties properties;
	
	/**
	 * Receives session debug output only if finest logging was on when the session was set up;
	 * nothing here resets it, so each send logs everything gathered since construction.
	 */
	public ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	public void setLanguages(String[] languages)
	{
		this.languages = languages;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * Reads remotehisp.properties from the working directory before checking the log, so a missing
	 * file throws before a null log would.
	 */
	public DirectMessage(ArchiveLogMessage log) throws FileNotFoundException, IOException{
		properties = new Properties();
		try (FileInputStream in = new FileInputStream(new File("remotehisp.properties"))) {
			properties.load(in);
		}
		
		if (log == null)
			throw new IllegalArgumentException("No ArchiveLogMessage passed");
		
		l = log;
		
		l.addFinest("DirectMessage: Starting a new DirectMessage client");
		
		try
		{
			l.addFinest("DirectMessage: starting up a session");
			setupSession();
			l.addFinest("DirectMessage: session started");
		}catch(Exception e)
		{
			l.addError("DirectMessage: Unable to establish a session: "+e.getMessage(), e);
			
			// Any session failure turns into an IllegalStateException, so a constructed object
			// always has a session.
			throw new IllegalStateException("Unable to establish a session: "+e.getMessage(),e);
		}
			
	}
	
	/**
	 * Keeps the caller's Properties object as given, so later changes to it are seen by the header
	 * methods.
	 */
	public DirectMessage(ArchiveLogMessage log, Properties prop) {
		
		if (log == null)
			throw new IllegalArgumentException("No ArchiveLogMessage passed");
		
		l = log;
		
		properties = prop;
		
		l.addFinest("DirectMessage: Starting a new DirectMessage client, with properties passed");
		
		try
		{
			l.addFinest("DirectMessage: starting up a session");
			setupSession();
			l.addFinest("DirectMessage: session started");
		}catch(Exception e)
		{
			l.addError("DirectMessage: Unable to establish a session: "+e.getMessage(), e);
			
			throw new IllegalStateException("Unable to establish a session: "+e.getMessage(),e);
		}

	}
	
	public Session session;
	
	/**
	 * A set direct.email.user selects an authenticator returning that user and
	 * direct.email.password, which may be null; otherwise the session has none.
	 */
	private void setupSession() throws Exception {
		
		final String username = properties.getProperty("direct.email.user");
		final String password = properties.getProperty("direct.email.password");
		
		session = null;
		
		if (username != null)
		{
			l.addFinest("DirectMessage: Starting a Session with authentication");
			// getInstance builds a new session each time, not the shared default one.
			session = Session.getInstance(
					properties, new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(username,password);
						}
					}
			);			
		}
		else
		{
			l.addFinest("DirectMessage: Starting a Session without authentication");
			session = Session.getInstance(properties);
		}
		
		try
		{
			l.addFinest("DirectMessage: setting debug to "+Boolean.parseBoolean(properties.getProperty("direct.email.debug")));
			// parseBoolean gives false for a missing or non-"true" value, so debug is off unless
			// set.
			session.setDebug(Boolean.parseBoolean(properties.getProperty("direct.email.debug")));
			
			if (l.shouldLogFinest())
			{
				// Without finest logging, debug output keeps JavaMail's default stream,
				// System.out.
				PrintStream ps = new PrintStream(baos);
				session.setDebugOut(ps);
			}
		}catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * The to string may hold several comma-separated addresses, but each replyTo entry must be a
	 * single address.
	 */
	public MimeMessage createMimeMessage(String from, String to, String subject, String[] replyTo, boolean useDisposition) throws MessagingException{
		
		MimeMessage message = new MimeMessage(session);
		
		message.setFrom(new InternetAddress(from));
		message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		if (replyTo != null) 
		{
			Address[] replyToS = new Address[replyTo.length];
			for (int i=0;i<replyTo.length;i++)
				replyToS[i] = new InternetAddress(replyTo[i]);
			
			message.setReplyTo(replyToS);
		}
		message.setSubject(subject, "UTF-8");
				
		addOptionalHeaders(message);
		
		if (useDisposition) {
			// Read receipts go to direct.dispositionTo when set, otherwise to the first From
			// address just set.
			if (properties.getProperty("direct.dispositionTo") == null)
				message.setHeader("Disposition-Notification-To", message.getFrom()[0].toString());
			else
				message.setHeader("Disposition-Notification-To", properties.getProperty("direct.dispositionTo"));
			message.setHeader("Disposition-Notification-Options", properties.getProperty("direct.dispositionOptions"));
			message.setDisposition("inline");
		}
		
		// saveChanges fills in the derived headers, such as Message-ID, before the message is
		// returned.
		message.saveChanges();

		return message;
	}
	
	/**
	 * The direct.additionalHeaders property must be present, and every comma-separated entry must
	 * contain a colon, or split or pair[1] throws; an empty value fails the same way.
	 */
	public void addOptionalHeaders(MimeMessage message) throws MessagingException
	{
		
		message.setSentDate(new Date());
		
		message.setContentLanguage(languages);
		
		message.setDescription(description);
		message.setHeader("X-Mailer", properties.getProperty("direct.xmailer"));
		message.setHeader("X-Priority", properties.getProperty("direct.xpriority"));
		message.setHeader("Importance", properties.getProperty("direct.importance"));
		
		// comma-separated list of "name:value" header pairs
		String[] additionalHeaders = properties.getProperty("direct.additionalHeaders").split(",");
		
		if (additionalHeaders != null && additionalHeaders.length > 0)
		{
			for (int i=0; i< additionalHeaders.length; i++)
			{
				String item = additionalHeaders[i];
				// Only the text between the first and second colon becomes the value: "X-Site:a:b"
				// sets X-Site to "a", and " X-A : 1 " sets X-A to "1" once trimmed.
				String []pair = item.split(":");
				
				String name = pair[0].trim();
				String value= pair[1].trim();
				
				message.setHeader(name,value);
			}
		}
		
	}
	
	/**
	 * Works on a copy, so the message passed in is left untouched; read receipts always go to its
	 * first From address.
	 */
	public MimeMessage addDirectHeader(MimeMessage mm) throws MessagingException
	{
		MimeMessage message = new MimeMessage(mm);
		
		addOptionalHeaders(message);
		
		message.setHeader("Disposition-Notification-To", mm.getFrom()[0].toString());
		message.setHeader("Disposition-Notification-Options", properties.getProperty("direct.dispositionOptions"));
		message.setDisposition("inline");
		
		message.saveChanges();

		return message;
	}
	
	/**
	 * Needs at least one recipient: the transport is picked by the type of the first one, and all
	 * of them are passed to sendMessage.
	 */
	public void send(Message msg) throws MessagingException
	{
		l.addFinest("DirectMessage: Sending mail");

		Transport transport = session.getTransport(msg.getAllRecipients()[0]);
		transport.addConnectionListener(new ConnectionListener()
		{

			@Override
			public void opened(ConnectionEvent arg0) {
				l.addFinest("DirectMessage: Connection event OPENED reached");
			}

			@Override
			public void disconnected(ConnectionEvent arg0) {
				l.addFinest("DirectMessage: Connection event DISCONNECTED reached");				
			}

			@Override
			public void closed(ConnectionEvent arg0) {
				l.addFinest("DirectMessage: Connection event CLOSED reached");
			}
			
		});
		transport.addTransportListener(new TransportListener()
		{

			@Override
			public void messagePartiallyDelivered(final TransportEvent arg0) {
				// Collects invalid addresses, then valid but unsent ones, one per line, for the
				// warning.
				String s = "";
				Address ad[] = arg0.getInvalidAddresses();
				int i=0;
		        for (i=0; i<ad.length; i++)
		            s = s + ((InternetAddress)ad[i]).getAddress()+"\n";
		        ad = arg0.getValidUnsentAddresses();
		        for (i=0; i<ad.length; i++)
		            s = s + ((InternetAddress)ad[i]).getAddress()+"\n";
		        l.addWarn("DirectMessage: The message has been partially delivered. Should we have to queue it? "+s);
		        throw new IllegalStateException("The message has been partially delivered");
			}

			@Override
			public void messageNotDelivered(final TransportEvent arg0) {
				
				l.addError("DirectMessage: The message has not been delivered");
				
				String s = "";
				Address ad[] = arg0.getInvalidAddresses();
				int i=0;
		        for (i=0; i<ad.length; i++)
		            s = s + ((InternetAddress)ad[i]).getAddress()+"\n";
		        ad = arg0.getValidUnsentAddresses();
		        for (i=0; i<ad.length; i++)
		            s = s + ((InternetAddress)ad[i]).getAddress()+"\n";
				
				throw new IllegalStateException("DirectMessage: The message has not been delivered to the following destinations:"+s);
			}

			@Override
			public void messageDelivered(final TransportEvent arg0) {
				
		         String s = "";
		         Address ad[] = arg0.getValidSentAddresses();
		         int i=0;
		         for (i=0; i<ad.length; i++)
		               s = s + ((InternetAddress)ad[i]).getAddress()+"\n";
		         l.addFinest("DirectMessage: The message has been correctly delivered to: "+ s);
			}
			
		});
		// Connects using the session's properties and authenticator; the finally block closes the
		// transport even when sending throws.
		transport.connect();
		try {
			transport.sendMessage(msg, msg.getAllRecipients());
		} finally {
			transport.close();
		}
		
		// Dumps all debug output captured in baos, which includes the SMTP exchange when debug is
		// on.
		if (l.shouldLogFinest())
			l.addFinest(baos.toString());
	}
}
