/*
 * Shared, stateless printer that writes a SOAP message's envelope as indented XML to a stream,
 * standard output by default, between a title line and a trailing line break. The envelope goes
 * through an identity Transformer, so attachments and MIME headers are not printed.
 */
package com.lanbelor.soap.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Prints a SOAP message's envelope, indented, under a title line.
 */
public class SoapMessagePrinter {

	private static final SoapMessagePrinter INSTANCE = new SoapMessagePrinter();

	public static SoapMessagePrinter getInstance() {
		return INSTANCE;
	}

	public void printMessage(final SOAPMessage message, final String title) throws SOAPException, IOException {
		printMessage(message, title, System.out);
	}

	public void printMessage(final SOAPMessage message, final String title, final OutputStream out)
			throws SOAPException, IOException {
		// The title is written as UTF-8 bytes before the XML, for example "request" gives ----
		// request ----.
		out.write(("---- " + title + " ----" + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
		try {
			final Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// Leaving out the XML declaration starts the output at the Envelope element.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(message.getSOAPPart().getEnvelope()), new StreamResult(out));
		} catch (final TransformerException e) {
			// Transformer failures are wrapped, so callers only handle SOAPException and
			// IOException.
			throw new SOAPException(e);
		}
		out.write(System.lineSeparator().getBytes(StandardCharsets.UTF_8));
		// The stream is flushed but not closed, so System.out stays usable afterwards.
		out.flush();
	}
}
