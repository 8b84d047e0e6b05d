/*
 * Read-only episode record with getters only. The date is not parsed here, so a malformed value
 * fails only where ArchivesAdapter parses it.
 */
package com.garlavo.android.nfl.library.bean.network;

import java.io.Serializable;

/**
 * One archived show episode of the archive feed. releaseDate stays the raw feed text,
 * "yyyy-MM-dd'T'hh:mm:ss.SSS", which ArchivesAdapter parses.
 */
public class Program implements Serializable {

	private static final long serialVersionUID = 6482311472635014223L;

	private String id;

	private String name;

	private String releaseDate;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getReleaseDate() {
		return releaseDate;
	}
}
