/*
 * Parcelable holder for the parsed pages, params and tab groups, filled directly by the parser
 * through its package-visible fields.
 */
package com.garlavo.framework.application.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class ContainerConfig implements Parcelable {

	HashMap<String, Page> pages;

	HashMap<String, String> params;

	HashMap<String, ArrayList<Tab>> tabs;

	public HashMap<String, Page> getPages() {
		return pages;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, ArrayList<Tab>> getTabs() {
		return tabs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order pages, params, tabs; createFromParcel must read back in the same
		// order.
		dest.writeMap(pages);
		dest.writeMap(params);
		dest.writeMap(tabs);
	}

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<ContainerConfig> CREATOR = new Creator<ContainerConfig>() {

		public ContainerConfig createFromParcel(Parcel source) {
			final ContainerConfig config = new ContainerConfig();
			// Each map is read with the class loader of the type it holds, so Page and Tab values
			// can be recreated.
			config.pages = source.readHashMap(Page.class.getClassLoader());
			config.params = source.readHashMap(String.class.getClassLoader());
			config.tabs = source.readHashMap(Tab.class.getClassLoader());
			return config;
		}

		public ContainerConfig[] newArray(int size) {
			return new ContainerConfig[size];
		}
	};

}
