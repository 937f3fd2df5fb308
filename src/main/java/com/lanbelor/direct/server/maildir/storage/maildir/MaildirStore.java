package com.lanbelor.direct.server.maildir.storage.maildir;

import com.tmed.archive.log.ArchiveLogMessage;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;
import javax.mail.Session;
import javax.mail.URLName;

/**
 * A store over one Maildir: the file part of the URL names its directory (new/, cur/, tmp/).
 * The Maildir is the store's only folder, given both as the default folder and as INBOX.
 */
public class MaildirStore extends javax.mail.Store {

	private final MaildirFolder inbox;

	public MaildirStore(Session session, URLName urlname, ArchiveLogMessage log) {
		super(session, urlname);
		this.inbox = new MaildirFolder(this, urlname, log);
	}

	/** True when the session property mail.store.maildir.autocreatedir is "true". */
	boolean isAutoCreateDir() {
		return Boolean.parseBoolean(session.getProperty("mail.store.maildir.autocreatedir"));
	}

	@Override
	public Folder getDefaultFolder() throws MessagingException {
		return inbox;
	}

	@Override
	public Folder getFolder(String name) throws MessagingException {
		if (name.equalsIgnoreCase("INBOX")) {
			return inbox;
		}
		throw new MethodNotSupportedException("MaildirStore: only INBOX, not " + name);
	}

	@Override
	public Folder getFolder(URLName url) throws MessagingException {
		return getFolder(url.getFile());
	}
}
