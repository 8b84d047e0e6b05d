/*
 * Serializable breadcrumb element that pairs an id with a value. The value field is named
 * item_value, but its @AutoFill annotation gives the key "item", which differs from the field
 * name.
 */
package com.garlavo.android.nfl.library.bean.network;

import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Item implements Serializable {

	private static final long serialVersionUID = -3866547304000979002L;

	private String id;
	@AutoFill(key = "item")
	private String item_value;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setItem_value(String item_value) {
		this.item_value = item_value;
	}

	public String getItem_value() {
		return item_value;
	}

	@Override
	public String toString() {
		return "Item [id=" + id + ", item_value=" + item_value + "]";
	}
}
