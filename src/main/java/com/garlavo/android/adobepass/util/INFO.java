/*
 * Version constants that AdobeLog writes in its one-time version line.
 */
package com.garlavo.android.adobepass.util;

public class INFO {
	public static final String S_VERSION = "2.0.0";

	public static final String S_LOCAL_VERSION = "10211429";
}
