/*
 * Sends a SOAP message over a client TLS connection built from keystore and truststore files named
 * in the supplied properties, and returns the reply. send loads both stores, makes sure a named
 * SSL handler exists, resolves the endpoint URL through that handler and hands the message to the
 * inherited request method, while readFile supplies the raw store bytes.
 */
package com.lanbelor.direct.massproviderdirectory;

import com.lanbelor.security.ssl.ClientHTTPSSocket;
import com.lanbelor.security.ssl.HttpsSocketSetup;
import com.lanbelor.security.ssl.SSLHandlerNotFoundException;
import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.util.SoapMessagePrinter;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class MassMsgSender extends SoapClient{

	public synchronized SOAPMessage send(SOAPMessage msg, ArchiveLogMessage log, Properties properties) throws Exception {
		// Both stores are read and turned into managers on every call, although they are only used
		// when the handler below has to be created.
		byte[] keysb = MassMsgSender.readFile(properties.getProperty("direct.massachussets.keystore"));
		byte[] trustb = MassMsgSender.readFile(properties.getProperty("direct.massachussets.truststore"));

		KeyManager[] km = HttpsSocketSetup.getInstance().getPrivateKeyManager(keysb, properties.getProperty("direct.massachussets.keystore.pass").toCharArray());

		TrustManager[] tm = HttpsSocketSetup.getInstance().getTrustedKeyManager(trustb, properties.getProperty("direct.massachussets.truststore.pass").toCharArray());

		// Looking the handler up first means it is initialized once per handler name; later calls
		// find it and skip initialization.
		try {
			ClientHTTPSSocket.getSSLHandler(properties.getProperty("direct.massachussets.ssl.handler"));
		} catch(SSLHandlerNotFoundException e){
			// handler not registered yet: create it on first use
			ClientHTTPSSocket.initSSLHandler(properties.getProperty("direct.massachussets.ssl.handler"), km, tm, null, properties.getProperty("direct.massachussets.ssl.cipherSuite"), "TLSv1.2");
		}
		URL u = ClientHTTPSSocket.getSSLHandler(properties.getProperty("direct.massachussets.ssl.handler")).Connect(properties.getProperty("direct.massachussets.url"));
		// A null message or log ends the call here with a SOAPException, before any request goes
		// out.
		if(log == null || msg == null)throw new SOAPException("Parameter Mismatch");
		try{
			u.openConnection();
			SOAPMessage response = request(msg, u);
			if(log.shouldLogFinest()){
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        final SoapMessagePrinter printer = SoapMessagePrinter.getInstance();
		        printer.printMessage(response, "Response", baos);
		        log.addFinest(baos.toString());
			}
			return response;
		}catch(Exception e){
			// Failures from the request or the response logging are wrapped in SOAPException,
			// while errors from loading the stores above propagate unwrapped.
			throw new SOAPException(e);
		}
	}
	
	private static byte[] readFile(String fname) throws Exception {
		File f = new File(fname);
		int len = (int)f.length();
		byte[] data = new byte[len];
		FileInputStream fin = new FileInputStream(f);
		fin.read(data);
		fin.close();
		return data;
	}

}
