/*
 * A DirectMessage that packs an attachment container into a MIME multipart, one inline body part
 * per attachment, for sending through the base class's session.
 */
package com.lanbelor.direct.client;

import com.lanbelor.direct.utils.AttachmentContainer;
import com.lanbelor.direct.utils.AttachmentItem;
import com.tmed.archive.log.ArchiveLogMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DirectEmail extends DirectMessage {
	
	/**
	 * Registers BouncyCastle once per class load; the JCE keeps a single entry and ignores later
	 * additions of the same provider name.
	 */
	static
	{
		Security.addProvider(new BouncyCastleProvider());
	}

	public DirectEmail(ArchiveLogMessage log, Properties prop){
		super(log, prop);
	}

	public DirectEmail(ArchiveLogMessage log) throws FileNotFoundException, IOException {
		super(log);
	}

	/**
	 * Keeps the container's list order; an empty list gives a multipart with no parts.
	 */
	public MimeMultipart prepareMultipartMixed(AttachmentContainer ac) throws Exception {
		
		l.addFinest("DirectEmail: Preparing a multipart mixed");
		
		try
		{
			MimeMultipart mp = new MimeMultipart();			
			
			int size = ac.getList().size();
			
			l.addFinest("DirectEmail: adding "+size +" attachments");

			for (int i =0;i<size;i++)
			{
				MimeBodyPart mbp = new MimeBodyPart();

				AttachmentItem item = ac.getList().get(i);
				
				// The attachment name is carried as the content type's name parameter, e.g.
				// "application/pdf; name=\"r.pdf\"".
				DataSource ds = new ByteArrayDataSource(item.getData(),item.getContentType()+"; name=\""+item.getName()+"\"");

				mbp.setDataHandler( new DataHandler(ds));
				
				// Base64 keeps the bytes of anything but text, which the hand-off's CRLF
				// conversion would otherwise change (bare CR or LF line ends).
				if (!item.getContentType().toLowerCase().startsWith("text/"))
					mbp.setHeader("Content-Transfer-Encoding", "base64");
				
				mbp.setDescription(item.getName());
				
				// The same name also goes into the inline disposition, so clients can show it as
				// the file name.
				mbp.setDisposition("inline; filename=\""+item.getName()+"\""); 
				
				mp.addBodyPart(mbp);
			}
			return mp;
		}catch(Exception e)
		{
			// The failure is logged and then rethrown unchanged to the caller.
			l.addError("DirectEmail: Unable to prepare multipart mixed",e);
			throw e;
		}

	}
}
