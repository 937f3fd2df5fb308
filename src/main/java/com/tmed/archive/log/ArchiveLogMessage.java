package com.tmed.archive.log;

import com.tmed.log.base.Action;

import org.apache.log4j.Logger;

/**
 * Log of one action: every line goes to log4j, prefixed with the action, the subject and the
 * device it concerns. Finest lines are logged at TRACE level.
 */
public class ArchiveLogMessage {

	private static final Logger logger = Logger.getLogger(ArchiveLogMessage.class);

	private final String prefix;

	public ArchiveLogMessage(final Action action, final String subject, final String device) {
		this.prefix = "[" + action + "|" + subject + (device == null ? "" : "|" + device) + "] ";
	}

	public ArchiveLogMessage(final Action action, final String subject) {
		this(action, subject, null);
	}

	public boolean shouldLogFinest() {
		return logger.isTraceEnabled();
	}

	public void addFinest(final String message) {
		logger.trace(prefix + message);
	}

	public void finest(final String message) {
		addFinest(message);
	}

	public void addInfo(final String message) {
		logger.info(prefix + message);
	}

	public void addWarn(final String message) {
		logger.warn(prefix + message);
	}

	public void addWarn(final String message, final Throwable e) {
		logger.warn(prefix + message, e);
	}

	public void warn(final String message) {
		addWarn(message);
	}

	public void addError(final String message) {
		logger.error(prefix + message);
	}

	public void addError(final String message, final Throwable e) {
		logger.error(prefix + message, e);
	}
}
