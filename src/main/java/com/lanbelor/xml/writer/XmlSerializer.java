/*
 * Writes a DOM Document to a stream through an identity Transformer, taking the indent flag,
 * indent width and encoding from an OutputFormat. Transform errors surface as IOException, and the
 * stream is left open for the caller.
 */
package com.lanbelor.xml.writer;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM Document to a stream, indented and encoded as the OutputFormat says.
 */
public class XmlSerializer {

	public void serialize(final Document doc, final OutputStream out, final OutputFormat format)
			throws IOException {
		try {
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, format.getIndenting() ? "yes" : "no");
			// The width is set only when indenting is on, for example getIndent() of 4 gives four
			// spaces per nesting level.
			if (format.getIndenting())
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
						String.valueOf(format.getIndent()));
			// The encoding decides both the bytes written and the encoding named in the XML
			// declaration.
			transformer.setOutputProperty(OutputKeys.ENCODING, format.getEncoding());
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (final TransformerException e) {
			throw new IOException("Unable to write the document", e);
		}
	}
}
