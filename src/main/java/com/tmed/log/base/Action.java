package com.tmed.log.base;

/**
 * The action an {@link com.tmed.archive.log.ArchiveLogMessage} is recorded under.
 */
public class Action {

	private final String name;

	public Action(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
