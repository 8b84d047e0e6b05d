/*
 * Read-only paging state of an archive response. A further page exists while pageNumber is below
 * totalPages; for example, page 2 of 5 has three more.
 */
package com.garlavo.android.nfl.library.bean.network;

import java.io.Serializable;

/**
 * Paging of the archive feed; the page number counts from 1.
 */
public class Paging implements Serializable {

	private static final long serialVersionUID = -2707410622193311784L;

	private int pageNumber;

	private int totalPages;

	public int getPageNumber() {
		return pageNumber;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
