/*
 * Groups one day's program-guide entries for the network schedule screen. Epgs implements the
 * fragment's INetworkAdapter interface and returns its day string as the title, and it holds a
 * list of nested Epg entries. All state is set through plain setters with no checks, so any field
 * may be null or 0.
 */
package com.garlavo.android.nfl.library.bean.network;

import com.garlavo.android.nfl.library.ui.fragment.NetworkScheduleFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class Epgs implements NetworkScheduleFragment.INetworkAdapter, Serializable {

	private static final long serialVersionUID = 1879950418680879751L;

	private String day;

	/**
	 * setEpgs stores the caller's list itself rather than a copy, so later changes the caller
	 * makes to that list show through getEpgs.
	 */
	private ArrayList<Epg> epgs;

	public String getDay() {
		return day;
	}

	public ArrayList<Epg> getEpgs() {
		return epgs;
	}

	@Override
	public String getTitleName() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setEpgs(ArrayList<Epg> epgs) {
		this.epgs = epgs;
	}

	/**
	 * Nested entry holding st and et as longs and t, c, time and localTime as strings. No method
	 * here relates these values to one another or validates them.
	 */
	public static class Epg implements Serializable {

		private static final long serialVersionUID = 6770447921836588544L;

		private long st;
		private String t;
		private String c;
		private String time;
		private String localTime;

		private long et;

		public long getSt() {
			return st;
		}

		public String getT() {
			return t;
		}

		public String getC() {
			return c;
		}

		public String getTime() {
			return time;
		}

		public String getLocalTime() {
			return localTime;
		}

		public void setSt(long st) {
			this.st = st;
		}

		public void setT(String t) {
			this.t = t;
		}

		public void setC(String c) {
			this.c = c;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public void setLocalTime(String localTime) {
			this.localTime = localTime;
		}

		public long getEt() {
			return et;
		}

		public void setEt(long et) {
			this.et = et;
		}
	}
}
