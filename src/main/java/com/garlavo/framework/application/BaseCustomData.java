/*
 * Base for the session data. getCurrentInstance returns the application's current instance, and
 * the two checks tell which kind of backup that instance supports.
 */
package com.garlavo.framework.application;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * The application's data for the session, kept by {@link BaseApplication} and backed up with the
 * instance state when it is Parcelable or Serializable.
 */
public abstract class BaseCustomData {

	public static BaseCustomData getCurrentInstance() {
		return BaseApplication.getCustomData();
	}

	public boolean isParcelable() {
		return this instanceof Parcelable;
	}

	public boolean isSerializable() {
		return this instanceof Serializable;
	}
}
