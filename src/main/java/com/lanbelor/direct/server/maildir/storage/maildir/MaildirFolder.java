/*
 * Presents one Maildir directory as a JavaMail folder. Opening checks or creates the new/, cur/
 * and tmp/ subdirectories and snapshots the mail files; message numbers are 1-based positions in
 * that snapshot. Appends pass through tmp/ into new/ and, while the folder is open, join the end
 * of the snapshot so they take the next numbers.
 */
package com.lanbelor.direct.server.maildir.storage.maildir;

import com.tmed.archive.log.ArchiveLogMessage;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

/**
 * The Maildir of a MaildirStore as its INBOX. New mail is written to tmp/ and moved to new/;
 * messages are read from new/ then cur/, in delivery order. Flag changes are not written back, so
 * no flag is permanent and expunge removes nothing.
 */
public class MaildirFolder extends Folder {

	/**
	 * Shared by every folder in the JVM and incremented atomically, so two deliveries in the same
	 * millisecond still get different names.
	 */
	private static final AtomicInteger DELIVERIES = new AtomicInteger();
	/**
	 * The part of the runtime name before the first '@', taken once per class load.
	 */
	private static final String PID = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];

	private final File dir;
	private final ArchiveLogMessage l;
	private boolean opened = false;
	private List<File> files = new ArrayList<>();

	MaildirFolder(MaildirStore store, URLName urlname, ArchiveLogMessage log) {
		super(store);
		this.dir = new File(urlname.getFile());
		this.l = log;
	}

	private File sub(String name) {
		return new File(dir, name);
	}

	/** Creates the Maildir when autocreatedir is on; without it a missing Maildir fails. */
	private void checkExists() throws MessagingException {
		if (exists()) {
			return;
		}
		// The cast holds because the constructor only accepts a MaildirStore. If create runs but
		// the directories still are not all there, the same exception is thrown.
		if (!((MaildirStore) store).isAutoCreateDir() || !create(HOLDS_MESSAGES)) {
			throw new FolderNotFoundException(this, "MaildirFolder: no Maildir at " + dir.getAbsolutePath());
		}
	}

	/** The mail files of new/ then cur/, each in name order, which is delivery order. */
	private List<File> mailFiles() {
		List<File> all = new ArrayList<>();
		for (String name : new String[] { "new", "cur" }) {
			File[] found = sub(name).listFiles(new FileFilter() {
				@Override
				public boolean accept(File f) {
					return f.isFile() && !f.getName().startsWith(".");
				}
			});
			// listFiles gives null for a missing or unreadable subdirectory, which then adds
			// nothing.
			if (found != null) {
				// Sorted per subdirectory, so all of new/ comes before all of cur/.
				Arrays.sort(found);
				all.addAll(Arrays.asList(found));
			}
		}
		return all;
	}

	@Override
	public String getName() {
		return "INBOX";
	}

	@Override
	public String getFullName() {
		return "INBOX";
	}

	@Override
	public Folder getParent() throws MessagingException {
		return null;
	}

	@Override
	public boolean exists() throws MessagingException {
		return sub("new").isDirectory() && sub("cur").isDirectory() && sub("tmp").isDirectory();
	}

	@Override
	public Folder[] list(String pattern) throws MessagingException {
		return new Folder[0];
	}

	@Override
	public char getSeparator() throws MessagingException {
		return '.';
	}

	@Override
	public int getType() throws MessagingException {
		return HOLDS_MESSAGES;
	}

	@Override
	public boolean create(int type) throws MessagingException {
		l.addFinest("MaildirFolder: creating the Maildir " + dir.getAbsolutePath());
		// The mkdirs results are ignored and the type is not looked at; success is judged by
		// exists afterwards, so directories already present count as success.
		for (String name : new String[] { "new", "cur", "tmp" }) {
			sub(name).mkdirs();
		}
		return exists();
	}

	@Override
	public boolean hasNewMessages() throws MessagingException {
		String[] found = sub("new").list();
		return found != null && found.length > 0;
	}

	@Override
	public Folder getFolder(String name) throws MessagingException {
		return store.getFolder(name);
	}

	@Override
	public boolean delete(boolean recurse) throws MessagingException {
		throw new MethodNotSupportedException("MaildirFolder: delete");
	}

	@Override
	public boolean renameTo(Folder f) throws MessagingException {
		throw new MethodNotSupportedException("MaildirFolder: renameTo");
	}

	@Override
	public void open(int mode) throws MessagingException {
		if (opened) {
			throw new IllegalStateException("MaildirFolder: already open");
		}
		checkExists();
		// Files placed in new/ by others after this point stay unseen until the next open.
		files = mailFiles();
		this.mode = mode;
		opened = true;
		l.addFinest("MaildirFolder: opened " + dir.getAbsolutePath() + " with " + files.size() + " messages");
	}

	@Override
	public void close(boolean expunge) throws MessagingException {
		if (!opened) {
			throw new IllegalStateException("MaildirFolder: not open");
		}
		opened = false;
	}

	@Override
	public boolean isOpen() {
		return opened;
	}

	@Override
	public Flags getPermanentFlags() {
		return new Flags();
	}

	@Override
	public int getMessageCount() throws MessagingException {
		// Counts the files on disk afresh, not the open snapshot, and needs no open folder.
		checkExists();
		return mailFiles().size();
	}

	@Override
	public Message getMessage(int msgnum) throws MessagingException {
		if (!opened) {
			throw new IllegalStateException("MaildirFolder: not open");
		}
		// msgnum is 1-based; 0 or a number past the snapshot makes List.get throw
		// IndexOutOfBoundsException.
		File f = files.get(msgnum - 1);
		try {
			InputStream in = new FileInputStream(f);
			// That constructor is protected, hence the empty anonymous subclass; it parses the
			// whole stream, so the file can be closed at once.
			MimeMessage message = new MimeMessage(this, in, msgnum) {
			};
			in.close();
			return message;
		} catch (IOException e) {
			throw new MessagingException("MaildirFolder: cannot read " + f, e);
		}
	}

	/**
	 * Each message is written to tmp/ under a unique name, then moved into new/. The zero-padded
	 * delivery counter keeps name order the delivery order.
	 */
	@Override
	public void appendMessages(Message[] msgs) throws MessagingException {
		checkExists();
		for (Message msg : msgs) {
			// With counter 7 the name is "<millis>.<pid>_0000000007.localhost"; the ten-digit
			// padding sorts _0000000010 after _0000000009.
			String unique = System.currentTimeMillis() + "." + PID + "_"
					+ String.format("%010d", DELIVERIES.incrementAndGet()) + ".localhost";
			File tmp = new File(sub("tmp"), unique);
			File delivered = new File(sub("new"), unique);
			try {
				OutputStream out = new FileOutputStream(tmp);
				msg.writeTo(out);
				out.close();
				// Only complete files ever appear in new/; a file system that cannot move
				// atomically throws an IOException, handled like a write failure.
				Files.move(tmp.toPath(), delivered.toPath(), StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				// Messages already moved stay delivered; the rest of the array is not attempted.
				tmp.delete();
				throw new MessagingException("MaildirFolder: cannot deliver to " + dir, e);
			}
			l.addFinest("MaildirFolder: delivered " + delivered.getAbsolutePath());
			if (opened) {
				files.add(delivered);
			}
		}
	}

	@Override
	public Message[] expunge() throws MessagingException {
		return new Message[0];
	}
}
