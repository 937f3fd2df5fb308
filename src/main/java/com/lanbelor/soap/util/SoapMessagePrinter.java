package com.lanbelor.soap.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Prints a SOAP message, attachments included, under a title: to standard output or to a stream.
 */
public class SoapMessagePrinter {

	private static final SoapMessagePrinter instance = new SoapMessagePrinter();

	private SoapMessagePrinter() {
	}

	public static SoapMessagePrinter getInstance() {
		return instance;
	}

	public void printMessage(final SOAPMessage message, final String title) throws SOAPException, IOException {
		printMessage(message, title, System.out);
	}

	public void printMessage(final SOAPMessage message, final String title, final OutputStream out)
			throws SOAPException, IOException {
		final PrintStream print = new PrintStream(out, true);
		print.println("---- " + title + " ----");
		message.writeTo(print);
		print.println();
		print.flush();
	}
}
