/*
 * Holds cast settings behind getters and setters: an app id, on/off switches, a volume step, a
 * title and two activity classes. The constructor fills the defaults and logs the result through
 * toString. Casting, notification, lockscreen and reconnect start on, while debugging and
 * stop-on-disconnect start off. After construction, setters can change every field except the app
 * id. The class implements Serializable, so instances can be written out whole.
 */
package com.garlavo.android.chromecast;

import android.app.Activity;

import com.garlavo.android.chromecast.activity.NLVideoCastControllerActivity;
import com.garlavo.android.chromecast.utils.NLCastLogUtils;

import java.io.Serializable;

public class NLCastConfiguration implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -1122664630434530267L;
	/**
	 * Being static, the tag is not part of the serialized form.
	 */
	private final static String S_LOG_TAG = NLCastLogUtils.makeLogTag(NLCastConfiguration.class);

	/**
	 * Only the constructor sets this, since it has no setter, so it stays fixed for the life of
	 * the instance.
	 */
	private String appId;
	private boolean enableChromeCast;
	private boolean enableNotification;
	private boolean enableLockscreen;
	private boolean enableDebugging;
	private boolean stopOnDisconnect;
	private boolean reconnectIfPossible;
	private double volumeIncrement;
	private String showCaseViewTitle;
	private Class<? extends NLVideoCastControllerActivity> targetActivityClass;

	/**
	 * Stays null until setTargetActivityParent is called, because the constructor never sets it.
	 */
	private Class<? extends Activity> targetActivityParent;

	/**
	 * Null arguments are stored as given. Every flag and the volume step get fixed defaults here,
	 * and the caller can override them afterwards through the setters.
	 */
	public NLCastConfiguration(String appId, String showCaseViewTitle,
			Class<? extends NLVideoCastControllerActivity> targetActivityClass) {
		super();
		this.appId = appId;
		this.enableChromeCast = true;
		this.enableNotification = true;
		this.enableLockscreen = true;
		this.enableDebugging = false;
		this.stopOnDisconnect = false;
		this.reconnectIfPossible = true;
		this.volumeIncrement = 0.05;

		this.showCaseViewTitle = showCaseViewTitle;
		this.targetActivityClass = targetActivityClass;

		// This runs after every default is set, so the info log line shows the full starting state
		// rather than partly filled fields.
		NLCastLogUtils.logI(S_LOG_TAG, "NLCastConfiguration create instance. set default value: " + this);
	}

	public boolean isEnableChromeCast() {
		return enableChromeCast;
	}

	public void setEnableChromeCast(boolean enableChromeCast) {
		this.enableChromeCast = enableChromeCast;
	}

	public double getVolumeIncrement() {
		return volumeIncrement;
	}

	/**
	 * The value is stored as given, with no range check. The default is 0.05.
	 */
	public void setVolumeIncrement(double volumeIncrement) {
		this.volumeIncrement = volumeIncrement;
	}

	public boolean isEnableNotification() {
		return enableNotification;
	}

	public void setEnableNotification(boolean enableNotification) {
		this.enableNotification = enableNotification;
	}

	public boolean isEnableLockscreen() {
		return enableLockscreen;
	}

	public void setEnableLockscreen(boolean enableLockscreen) {
		this.enableLockscreen = enableLockscreen;
	}

	public boolean isEnableDebugging() {
		return enableDebugging;
	}

	public void setEnableDebugging(boolean enableDebugging) {
		this.enableDebugging = enableDebugging;
	}

	public boolean isStopOnDisconnect() {
		return stopOnDisconnect;
	}

	public void setStopOnDisconnect(boolean stopOnDisconnect) {
		this.stopOnDisconnect = stopOnDisconnect;
	}

	public String getAppId() {
		return appId;
	}

	public boolean isReconnectIfPossible() {
		return reconnectIfPossible;
	}

	public void setReconnectIfPossible(boolean reconnectIfPossible) {
		this.reconnectIfPossible = reconnectIfPossible;
	}

	public String getShowCaseViewTitle() {
		return showCaseViewTitle;
	}

	public void setShowCaseViewTitle(String showCaseViewTitle) {
		this.showCaseViewTitle = showCaseViewTitle;
	}

	public Class<? extends NLVideoCastControllerActivity> getTargetActivityClass() {
		return targetActivityClass;
	}

	/**
	 * Narrower than the constructor parameter: it takes exactly
	 * Class<NLVideoCastControllerActivity>, not a wildcard.
	 */
	public void setTargetActivityClass(Class<NLVideoCastControllerActivity> targetActivityClass) {
		this.targetActivityClass = targetActivityClass;
	}

	public Class<? extends Activity> getTargetActivityParent() {
		return targetActivityParent;
	}

	public void setTargetActivityParent(Class<? extends Activity> targetActivityParent) {
		this.targetActivityParent = targetActivityParent;
	}

	@Override
	public String toString() {
		// Class fields print through Class.toString, for example class a.MyActivity, and unset
		// ones print null.
		return "NLCastConfiguration [appId=" + appId + ", enableChromeCast=" + enableChromeCast + ", enableNotification="
				+ enableNotification + ", enableLockscreen=" + enableLockscreen + ", enableDebugging=" + enableDebugging
				+ ", stopOnDisconnect=" + stopOnDisconnect + ", reconnectIfPossible=" + reconnectIfPossible
				+ ", volumeIncrement=" + volumeIncrement + ", showCaseViewTitle=" + showCaseViewTitle
				+ ", targetActivityClass=" + targetActivityClass + ", targetActivityParent=" + targetActivityParent
				+ "]";
	}

}
