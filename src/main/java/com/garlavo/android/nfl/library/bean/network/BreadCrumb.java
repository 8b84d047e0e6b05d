/*
 * Serializable wrapper around an Item array that forms a breadcrumb trail; the setter and getter
 * share the array reference.
 */
package com.garlavo.android.nfl.library.bean.network;

import java.io.Serializable;
import java.util.Arrays;

public class BreadCrumb implements Serializable {

	private static final long serialVersionUID = -5908766646976605064L;

	private Item[] item;

	public void setItem(Item[] item) {
		this.item = item;
	}

	public Item[] getItem() {
		return item;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array instead of throwing, and prints each
		// element through Item.toString.
		return "BreadCrumb [item=" + Arrays.toString(item) + "]";
	}
}
