/*
 * Tests DirectXDRSecurity on SOAP 1.2 messages. createSoapEnvelopeWithAttachments builds a body
 * element holding "Ciao", a Direct address block in the header and one text attachment.
 * processOutgoing secures that message for a recipient, and the round-trip tests pass the result
 * to a second instance's processIncoming, then check that the body text and the attachment count
 * come back unchanged. The static log and Properties are set once before any test and shared by
 * every DirectXDRSecurity instance. One test instead reads a stored message from a file and runs
 * only processIncoming on it.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.lanbelor.direct.soap.DirectXDRSecurity;
import com.lanbelor.security.soap.SoapSecurity;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.soap.util.SoapMessagePrinter;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.log.base.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.BasicConfigurator;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class TestDirectXDRSecurity
{
	/**
	 * Created once in the setup method and handed to every DirectXDRSecurity the tests build.
	 */
	private static ArchiveLogMessage log;
	/**
	 * Loaded from remotehisp.properties, then partly overwritten with test key material; shared by
	 * all tests in the class.
	 */
	private static Properties prop;
	
	/**
	 * 
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	@BeforeClass
	public static void log4jConfiguration() throws IOException, GeneralSecurityException
    {
        BasicConfigurator.configure();

        log = new ArchiveLogMessage(new Action("TEST"), "TEST", "TEST");
        
        prop = new Properties();

        // The path is relative to the working directory; if the file is missing, an IOException
        // fails the class setup and no test runs.
        try (FileInputStream in = new FileInputStream("remotehisp.properties")) {
            prop.load(in);
        }

        // Direct
        prop.setProperty("direct.server.keystore",       "test/testData/MassHiway/clinic_HISP_keystore.jks");
        // These calls come after load, so they replace any entries of the same name from the file.
        // Server and client point at one keystore, truststore and alias, so the sending and the
        // receiving instance in a test use the same keys and trust.
        prop.setProperty("direct.server.truststore",     "test/testData/MassHiway/clinic_HISP_truststore.jks");
        prop.setProperty("direct.server.keystore.alias", "direct.clinic.example");
        prop.setProperty("direct.client.keystore",       "test/testData/MassHiway/clinic_HISP_keystore.jks");
        prop.setProperty("direct.client.truststore",     "test/testData/MassHiway/clinic_HISP_truststore.jks");
        prop.setProperty("direct.client.keystore.alias", "direct.clinic.example");
        prop.setProperty("direct.cert.lookup.checkRFC822name", "false");
        
    }
	
	/**
	 * 
	 * @throws Exception
	 */
	@Test
	public void testImportXDRFromRhapsody() throws Exception
	{	
		try
		{
			// Only prints the installed JCA providers to help diagnose crypto setup; nothing is
			// asserted about them.
			Provider p[] = Security.getProviders();
		    
		    for (int i = 0; i < p.length; i++)
		    {
		    	System.out.println(p[i].getName());
		    }
		    
			XmlReader reader = new XmlReader();
		
			Document message = reader.read(new File("test/testData/MassHiway/Received2.xml"));
		
			SoapToDocument std = new SoapToDocument();
		
			// DirectXDRSecurity takes a SOAPMessage, so the parsed DOM document is converted
			// first.
			SOAPMessage messageSoap = std.toSoap(message);
			
			DirectXDRSecurity xdr = new DirectXDRSecurity(messageSoap, log, prop);
			
			// The result is only printed, so this test passes whenever no exception is thrown.
			SOAPMessage back = xdr.processIncoming();
			
			SoapMessagePrinter.getInstance().printMessage(back, "Returned");
		}
		catch (Exception e) 
		{
			// The stack trace is printed and the exception is rethrown, so JUnit still records the
			// failure.
			e.printStackTrace();
			
			throw e;
		}
	}
	
	/**
	 * 
	 * @throws ParserConfigurationException
	 * @throws SOAPException
	 * @throws IOException
	 * @throws DirectCommunicationException
	 */
	@Test
	public void testSignEncrypt() throws ParserConfigurationException, SOAPException, IOException,
			DirectCommunicationException
	{
		SOAPMessage xdr = createSoapEnvelopeWithAttachments();

		SoapMessagePrinter print = SoapMessagePrinter.getInstance();

		print.printMessage(xdr, "Plain");

		DirectXDRSecurity sec = new DirectXDRSecurity(xdr, log, prop);

		Assert.assertNotNull(sec);

		// The recipient matches the d:to address put in the header by
		// createSoapEnvelopeWithAttachments.
		SOAPMessage back = sec.processOutgoing("recipient@direct.clinic.example");

		Assert.assertNotNull(back);

		print.printMessage(back, "Encrypted");
	}
	
	/**
	 * 
	 * @throws Throwable
	 */
	@Test
	public void testEncryptSign() throws Throwable
	{
		try
		{
			SOAPMessage xdr = createSoapEnvelopeWithAttachments();
	
			DirectXDRSecurity sec = new DirectXDRSecurity(xdr, log, prop);
	
			Assert.assertNotNull(sec);
	
			// If true we first encrypt and then sign, if false we sign and then encrypt
			sec.isEncryptBeforeSign = true;
	
			// The flag is set before processOutgoing, so encryption runs before signing here; the
			// default order is sign, then encrypt.
			SOAPMessage back = sec.processOutgoing("recipient@direct.clinic.example");
	
			Assert.assertNotNull(back);
			
			SoapMessagePrinter print = SoapMessagePrinter.getInstance();
	
			print.printMessage(back, "Encrypted");
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
			
			throw e;
		}
	}
	
	/**
	 * 
	 * @throws ParserConfigurationException
	 * @throws SOAPException
	 * @throws IOException
	 * @throws DirectCommunicationException
	 * @throws SAXException
	 */
	@Test
	public void testSignEncryptDecryptValidate() throws ParserConfigurationException, SOAPException, IOException,
			DirectCommunicationException, SAXException
	{
		Provider p[] = Security.getProviders();
	    
	    for (int i = 0; i < p.length; i++)
	    {
	    	System.out.println(p[i].getName());
	    }
	    
		SOAPMessage xdr = createSoapEnvelopeWithAttachments();
		
		// Confirms that the builder attached exactly one part, so the later count checks compare
		// against a known start.
		Assert.assertEquals(1, xdr.countAttachments());

		SoapMessagePrinter smp = SoapMessagePrinter.getInstance();
		
		smp.printMessage(xdr, "XDR");

		DirectXDRSecurity sec = new DirectXDRSecurity(xdr, log, prop);
		
		SOAPMessage back = sec.processOutgoing("recipient@direct.clinic.example");
		
		// Outgoing processing must keep the attachment count at one.
		Assert.assertEquals(1, back.countAttachments());

		smp.printMessage(back, "BACK");
		
		Document doc = SoapSecurity.toDocument(back);
		
		OutputFormat of = new OutputFormat();
		// With indenting off, the serializer adds no whitespace to the secured XML written to the
		// file.
		of.setIndenting(false);
		
		XmlSerializer ser = new XmlSerializer();
		// Writes to a fixed path and overwrites the file on each run.
		try (FileOutputStream out = new FileOutputStream("test/testData/MassHiway/VendorXDRRequest_20130612.xml")) {
			ser.serialize(doc, out, of);
		}

		// A fresh instance on the outgoing result, with the same properties, plays the receiving
		// side.
		DirectXDRSecurity validator = new DirectXDRSecurity(back, log, prop);
		
		SOAPMessage decrypted = validator.processIncoming();

		smp.printMessage(decrypted, "DECRYPTED");

		// The body's first child is the JUNIT_TEST element added by addMetadata; getting "Ciao"
		// back shows the body was restored. This relies on no whitespace node coming before that
		// element.
		String ciao = decrypted.getSOAPBody().getFirstChild().getTextContent();
		
		Assert.assertEquals("Ciao", ciao);
		Assert.assertEquals(1, decrypted.countAttachments());
	}

	/**
	 * 
	 * @throws ParserConfigurationException
	 * @throws SOAPException
	 * @throws IOException
	 * @throws DirectCommunicationException
	 */
	@Test
	public void testEncryptSignValidateDecrypt() throws ParserConfigurationException, SOAPException, IOException,
			DirectCommunicationException
	{
		SOAPMessage xdr = createSoapEnvelopeWithAttachments();
		
		Assert.assertEquals(1, xdr.countAttachments());

		SoapMessagePrinter smp = SoapMessagePrinter.getInstance();
		
		smp.printMessage(xdr, "XDR");

		DirectXDRSecurity sec = new DirectXDRSecurity(xdr, log, prop);

		// This repeats the round trip above, but with encryption done before signing.
		sec.isEncryptBeforeSign = true;
		
		SOAPMessage back = sec.processOutgoing("recipient@direct.clinic.example");
		
		Assert.assertEquals(1, back.countAttachments());

		smp.printMessage(back, "BACK");
		
		DirectXDRSecurity validator = new DirectXDRSecurity(back, log, prop);
		
		SOAPMessage decrypted = validator.processIncoming();

		smp.printMessage(decrypted, "DECRYPTED");

		String ciao = decrypted.getSOAPBody().getFirstChild().getTextContent();
		
		Assert.assertEquals("Ciao", ciao);
		Assert.assertEquals(1, decrypted.countAttachments());
	}
	
	/**
	 * 
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SOAPException
	 * @throws IOException
	 */
	public SOAPMessage createSoapEnvelopeWithAttachments() throws ParserConfigurationException, SOAPException,
			IOException
	{
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

		Document document = builder.newDocument();

		// A null namespace URI gives an element with no namespace.
		Element el = document.createElementNS(null, "JUNIT_TEST");

		el.setTextContent("Ciao");

		// JUNIT_TEST becomes the document root, which addMetadata then moves into the SOAP body.
		document.appendChild(el);

		// The address block and its from/to children share the namespace "urn:direct:addressing"
		// under the prefix d.
		Element directAb = document.createElementNS("urn:direct:addressing", "d:addressBlock");

		Element directFrom = document.createElementNS("urn:direct:addressing", "d:from");
		Element directTo = document.createElementNS("urn:direct:addressing", "d:to");

		directAb.appendChild(directFrom);

		directAb.appendChild(directTo);

		directFrom.setTextContent("mailto:testuser@direct.sender.example");
		directTo.setTextContent("mailto:recipient@direct.clinic.example");

		// Metadata
		MessageFactory messageFactory = new SOAPMessageFactory1_2Impl();

		// Uses the SAAJ SOAP 1.2 factory directly, so the message has a SOAP 1.2 envelope.
		SOAPMessage message = messageFactory.createMessage();

		addMetadata(message, document);

		// Attachment
		AttachmentPart attachment = message.createAttachmentPart("This is an attachment", "text/plain");

		// One text/plain attachment; the round-trip tests expect the count to stay at 1.
		message.addAttachmentPart(attachment);

		// Header with addressing
		Node imported = message.getSOAPHeader().getOwnerDocument().importNode(directAb, true);

		// The imported copy is appended because directAb belongs to another DOM document;
		// appending it directly would throw a WRONG_DOCUMENT_ERR.
		message.getSOAPHeader().appendChild(imported);

		// Saves the changes so the MIME headers reflect the new attachment and header content.
		message.saveChanges();

		return message;
	}

	/**
	 * 
	 * @return
	 * @throws SOAPException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public SOAPMessage createSoapEnvelope() throws SOAPException, ParserConfigurationException, SAXException, IOException
	{
		// Same body as createSoapEnvelopeWithAttachments, but with no header address block and no
		// attachment.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

		Document document = builder.newDocument();

		Element el = document.createElementNS(null, "JUNIT_TEST");

		el.setTextContent("Ciao");

		document.appendChild(el);

		MessageFactory messageFactory = new SOAPMessageFactory1_2Impl();

		SOAPMessage message = messageFactory.createMessage();

		addMetadata(message, document);

		return message;
	}

	/**
	 * SOAPBody.addDocument moves the document's root element into the body and invalidates the
	 * passed document, so callers must not reuse it afterwards.
	 */
	private SOAPBodyElement addMetadata(SOAPMessage message, Document document) throws SOAPException
	{
		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();

		SOAPBody soapBody = envelope.getBody();

		return soapBody.addDocument(document);
	}
}
