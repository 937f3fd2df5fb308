/*
 * Finds an X509 certificate for an email address, first in a cache and otherwise through a SOAP
 * 1.2 call to the endpoint configured in the properties. The request object is marshalled with
 * JAXB, wrapped into a SOAP message and sent by MassMsgSender. The reply body is then unmarshalled
 * into a response object whose bytes are parsed as a certificate. One JAXB context for the whole
 * package is shared by the static marshaller and unmarshaller factories.
 */
package com.lanbelor.direct.massproviderdirectory;

import com.lanbelor.direct.RemoteLookup;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xml.reader.XmlReader;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

public class MassachussetsProviderDirectory extends RemoteLookup{

	/**
	 * Built lazily and then reused; it is only read or set inside the two static synchronized
	 * factories, which share the class lock.
	 */
	private static JAXBContext jaxbctx = null;
	
	public MassachussetsProviderDirectory(ArchiveLogMessage log, Properties prop) throws FileNotFoundException, IOException {
		super(log, prop);
	}

	@Override
	public X509Certificate getCertificates(String name) {
		try {
			X509Certificate cert = checkIsInCache(name);
			if (cert != null)
				return cert;
			GetSMIMECertificateByDirectEmailAddress smimeCertRq = new GetSMIMECertificateByDirectEmailAddress();
			smimeCertRq.setEmailAddress(name);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			getMarshaller().marshal(smimeCertRq, baos);
			String messageId = UUID.randomUUID().toString();
			SoapMessageCreator creator = new SoapMessageCreator();
			SoapParameter soap_parameter = new SoapParameter(
					new SoapEndpoint(
							properties.getProperty("direct.massachussets.url"),
							SOAPConstants.SOAP_1_2_PROTOCOL),
					"urn:GetSMIMECertificateByDirectEmailAddress",
					messageId,
					null,
					null,
					null);		
			SOAPMessage message = creator.createSoap(soap_parameter, new XmlReader().read(baos.toByteArray()));
			MassMsgSender sender = new MassMsgSender();
			SOAPMessage response = sender.send(message, l, properties);
			SOAPBody body = response.getSOAPBody();
			// extractContentAsDocument takes the body content as a DOM document, and
			// JAXBIntrospector.getValue unwraps a JAXBElement if the unmarshaller returns one.
			GetSMIMECertificateByDirectEmailAddressResponse res = (GetSMIMECertificateByDirectEmailAddressResponse) JAXBIntrospector.getValue(getUnmarshaller().unmarshal(body.extractContentAsDocument()));
			X509Certificate certBack = CertificateReader.readX509(new ByteArrayInputStream(res.getReturn()));
			insertInCache(certBack, name);
			return certBack;
		} catch(Exception e) {
			l.addError("Unable to discover", e);
			return null;
		}
	}
	
	/**
	 * A new Marshaller is created on each call because JAXB marshallers are not thread-safe, while
	 * the context itself is shared.
	 */
	public static synchronized Marshaller getMarshaller() throws JAXBException{
		if(jaxbctx == null)jaxbctx = JAXBContext.newInstance("com.lanbelor.direct.massproviderdirectory");
		Marshaller m = jaxbctx.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return m;
	}
	
	public static synchronized  Unmarshaller getUnmarshaller() throws JAXBException {
		if(jaxbctx == null)jaxbctx = JAXBContext.newInstance("com.lanbelor.direct.massproviderdirectory");
		return jaxbctx.createUnmarshaller();
	}

}
