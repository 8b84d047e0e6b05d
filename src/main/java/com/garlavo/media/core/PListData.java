/*
 * Parses a plist string and keeps the resulting object: parse registers one new object with
 * another, feeds it the string, and stores the result.
 */
package com.garlavo.media.core;

import com.longevitysoft.android.b.a.a.g;
import com.longevitysoft.android.b.a.b;
import com.longevitysoft.android.b.a.c;

import java.io.Serializable;

public class PListData implements Serializable {

	public static final long serialVersionUID = 123456L;
	private g pList;

	public PListData() {
	}

	public void parse(String plist) {

		b mHandler = new b();
		c mParser = new c();

		mParser.a(mHandler);
		try {
			// 开始分析
			mParser.a(plist);

		} catch (Exception e) {
			// 分析过程中抛出异常

			e.printStackTrace();
		}
		// This runs whether or not parsing threw, because the exception is only printed.
		setpList(((b) mParser.a()).a());
	}

	public g getpList() {
		return pList;
	}

	public void setpList(g pList) {
		this.pList = pList;
	}
}
