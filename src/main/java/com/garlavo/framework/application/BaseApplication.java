/*
 * Sets up shared services when the process starts, then runs a staged start-up that callers drive:
 * application launched, server config loaded, custom data created, initialized. Each stage sets a
 * flag and calls an overridable hook, and notifyInitialized runs any stage that was skipped.
 * backup and restoreIfNeeded carry the config and custom data through a Bundle, so a recreated
 * process can replay the stages from saved state. Config comes from asset XML through
 * ConfigManager, and image fetcher configurations are built per cache type with one reused
 * builder.
 */
package com.garlavo.framework.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;

import com.garlavo.common.application.Log;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.cookie.CookieDispatcher;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.widget.ToastManager;
import com.garlavo.framework.K;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfigParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseApplication extends Application {

	/**
	 * Delay, in milliseconds, between the process exiting in restoreIfNeeded and the alarm
	 * relaunching the launcher activity.
	 */
	private static final long RESTART_MILLISECOND = 1000;

	/**
	 * Static so that getCustomData can hand it out without an instance; set by
	 * notifyCustomDataCreated or by a restore, and saved by backup.
	 */
	private static BaseCustomData sCustomData;

	protected static final int IMAGE_TYPE_THEMED = 1;

	protected static final int IMAGE_TYPE_TEMPORARY = 2;

	protected static final int IMAGE_TYPE_PERSISTENT = 3;

	private static final String DEFAULT_CONFIG = "config.xml";

	private Class<?> mLauncherClass;

	private boolean mInitialized;

	private boolean mCustomDataCreated;

	private boolean mServerConfigLoaded;

	/**
	 * One builder reused by resetBuilder for every image configuration built during a launch;
	 * dropped at the end of onServerConfigLoaded.
	 */
	private ImageFetcherConfiguration.Builder mBuilder;

	/**
	 * Created at launch and kept until notifyServerConfigLoaded uses it to merge the debug config,
	 * then cleared.
	 */
	private ContainerConfigParser mTempConfigParser;

	@Override
	public void onCreate() {
		super.onCreate();
		ToastManager.initToastManager(this);
		Extras.initialize(getPackageName());
		// Logging starts enabled; onServerConfigLoaded initializes it again with the config's
		// logging flag.
		Log.initialize(getAppName(), DeviceUtil.getAppVersionName(this), true);
		HttpDataService.initialize(this);
		HttpDataService.setCookieDispatcher(getCookieDispatcher());
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", DeviceUtil.getNLUserAgent(this, getAppName()));
		HttpDataService.setHttpHeaders(headers);
		initHttpDataService();
		reset();
	}

	@Override
	public void onTerminate() {
		reset();
		super.onTerminate();
	}

	static BaseCustomData getCustomData() {
		return sCustomData;
	}

	//
	// Lifecycle API ----------->
	//

	public final void notifyApplicationLaunched() {
		// Clears the stage flags so a relaunch in the same process runs every stage again; a fresh
		// ContainerConfig is then built from the default asset file.
		reset();
		mTempConfigParser = new ContainerConfigParser(this);
		ConfigManager.load(mTempConfigParser, getDefaultConfig(), true);
		onApplicationLaunched();
	}

	/**
	 * Runs at most once per launch: later calls return at once. Needs notifyApplicationLaunched
	 * first, since it merges getDebugConfig into the same config through mTempConfigParser. With
	 * the default null debug file the parser does nothing, so the config stays as loaded plus any
	 * params, which overwrite keys of the same name.
	 */
	public final void notifyServerConfigLoaded(HashMap<String, String> params) {
		if (!mServerConfigLoaded) {
			mServerConfigLoaded = true;
			if (params != null) {
				ConfigManager.putParams(params);
			}
			ConfigManager.load(mTempConfigParser, getDebugConfig(), false);
			mTempConfigParser = null;
			onServerConfigLoaded();
		}
	}

	/**
	 * Unlike the other stages this one has no guard, so every call replaces sCustomData and runs
	 * the hook again.
	 */
	public final void notifyCustomDataCreated(BaseCustomData customData) {
		mCustomDataCreated = true;
		sCustomData = customData;
		onCustomDataCreated(sCustomData);
	}

	/**
	 * Runs any skipped stage first, with null params and null custom data, so by the time
	 * onInitialized runs both earlier hooks have run.
	 */
	public final void notifyInitialized() {
		mInitialized = true;
		// avoid notifyServerConfigLoaded method is not invoked.
		if (!mServerConfigLoaded) {
			notifyServerConfigLoaded(null);
		}
		// avoid notifyCustomDataCreated method is not invoked.
		if (!mCustomDataCreated) {
			notifyCustomDataCreated(null);
		}
		onInitialized();
	}

	/**
	 * Does nothing once initialized. Without a Bundle the process has lost its state, so it
	 * schedules the launcher activity to start RESTART_MILLISECOND later and exits; with no
	 * launcher activity found it throws instead. With a Bundle it marks every stage done and
	 * replays the hooks in the normal order from the saved config and custom data, then calls
	 * onRestoreFinished.
	 */
	public final void restoreIfNeeded(Bundle savedInstanceState) {
		if (!mInitialized) {
			if (savedInstanceState == null) {
				if (mLauncherClass == null) {
					mLauncherClass = getLauncherClass();
				}
				if (mLauncherClass == null) {
					throw new NullPointerException("Saved instance state is null.");
				}

				final Intent restartIntent = new Intent();
				restartIntent.setClass(this, mLauncherClass);
				final AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_MILLISECOND, PendingIntent
						.getActivity(this, 0, restartIntent, 0));
				System.exit(0);
			}
			mCustomDataCreated = true;
			mServerConfigLoaded = true;
			mInitialized = true;
			final Parcelable config = savedInstanceState.getParcelable(Extras.key(K.BACKUP.SERVER_CONFIG));
			ConfigManager.load(config);
			onApplicationLaunched();
			onServerConfigLoaded();
			sCustomData = restoreCustomData(savedInstanceState);
			onCustomDataCreated(sCustomData);
			onInitialized();
			onRestoreFinished();
		}
	}

	/**
	 * Counterpart of restoreIfNeeded: stores the config and the custom data; the parcelable form
	 * is preferred over serializable, and data that is neither is not saved.
	 */
	public final void backup(Bundle saveInstanceState) {
		final Parcelable config = ConfigManager.getParcelableConfig();
		if (config != null) {
			saveInstanceState.putParcelable(Extras.key(K.BACKUP.SERVER_CONFIG), config);
		}
		if (sCustomData != null) {
			if (sCustomData.isParcelable()) {
				saveInstanceState.putParcelable(Extras.key(K.BACKUP.CUSTOM_DATA_PARCELABLE),
						(Parcelable) sCustomData);
			} else if (sCustomData.isSerializable()) {
				saveInstanceState.putSerializable(Extras.key(K.BACKUP.CUSTOM_DATA_SERIALIZABLE),
						(Serializable) sCustomData);
			}
		}
	}

	//
	// Public API ----------->
	//

	public boolean isInitialized() {
		return mInitialized;
	}

	//
	// Configurator ----------->
	//

	protected void reset() {
		// Called at process start, at terminate and at each launch; cookies are cleared unless
		// shouldClearCookies is overridden to return false.
		mInitialized = false;
		mCustomDataCreated = false;
		mServerConfigLoaded = false;
		if (shouldClearCookies()) {
			HttpDataService.clearCookies(false);
		}
	}

	protected boolean shouldClearCookies() {
		return true;
	}

	protected String getDefaultConfig() {
		return DEFAULT_CONFIG;
	}

	/**
	 * Name of an asset file merged over the default config once server config arrives; null skips
	 * the merge.
	 */
	protected String getDebugConfig() {
		return null;
	}

	protected abstract String getAppName();

	protected void onApplicationLaunched() {
		// Drops existing fetchers before installing the persistent and temporary configurations;
		// by default only the persistent one is set, as isSupportTemporaryImage returns false.
		ImageFetcher.shutdownAll();
		if (isSupportPersistentImage()) {
			ImageFetcher.setPersistentConfiguration(getPersistentImageConfig(resetBuilder()));
		}
		if (isSupportTemporaryImage()) {
			ImageFetcher.setTemporaryConfiguration(getTemporaryImageConfig(resetBuilder()));
		}
	}

	protected void onServerConfigLoaded() {
		Log.initialize(getAppName(), DeviceUtil.getAppVersionName(this), ParseUtil.parseBoolean(ConfigManager
				.getValue("logging")));
		DateUtil.initialize(ConfigManager.getValue("timezone"), ConfigManager
				.getValue("timezone_format"));
		// Themed images are set up here rather than at launch because their version comes from the
		// imageVersion config value.
		if (isSupportThemedImage()) {
			ImageFetcher.setThemedConfiguration(getThemedImageConfig(resetBuilder()));
		}
		mBuilder = null;
	}

	protected void onCustomDataCreated(BaseCustomData customData) {
	}

	protected void onInitialized() {
	}

	protected void onRestoreFinished() {
	}

	//
	// Image & Stub & Error resource ----------->
	//

	protected boolean isSupportThemedImage() {
		return false;
	}

	protected boolean isSupportTemporaryImage() {
		return false;
	}

	protected boolean isSupportPersistentImage() {
		return true;
	}

	protected ImageFetcherConfiguration getThemedImageConfig(ImageFetcherConfiguration.Builder builder) {
		// Version is taken from the imageVersion config value, with 0 given as the parse default.
		final int version = ParseUtil.parseInt(ConfigManager.getValue("imageVersion"), 0);
		builder.setVersion(version);
		builder.setDiscCacheCount(0);
		builder.setStubImage(getStubImageResource(IMAGE_TYPE_THEMED));
		builder.setErrorImage(getErrorImageResource(IMAGE_TYPE_THEMED));
		builder.setDiscCacheDirectory("images-themed");
		return builder.build();
	}

	protected ImageFetcherConfiguration getTemporaryImageConfig(ImageFetcherConfiguration.Builder builder) {
		builder.setVersionRandomly();
		builder.setStubImage(getStubImageResource(IMAGE_TYPE_TEMPORARY));
		builder.setErrorImage(getErrorImageResource(IMAGE_TYPE_TEMPORARY));
		builder.setDiscCacheDirectory("images-temporary");
		return builder.build();
	}

	protected ImageFetcherConfiguration getPersistentImageConfig(ImageFetcherConfiguration.Builder builder) {
		builder.setVersion(0);
		builder.setStubImage(getStubImageResource(IMAGE_TYPE_PERSISTENT));
		builder.setErrorImage(getErrorImageResource(IMAGE_TYPE_PERSISTENT));
		builder.setDiscCacheDirectory("images-persistent");
		return builder.build();
	}

	protected int getStubImageResource(int type) {
		return 0;
	}

	protected int getErrorImageResource(int type) {
		return 0;
	}

	//
	// Http client ----------->
	//

	protected CookieDispatcher getCookieDispatcher() {
		return null;
	}

	protected void initHttpDataService() {

	}

	/**
	 * Creates the shared builder on first use and returns the result of its reset call each time.
	 */
	private ImageFetcherConfiguration.Builder resetBuilder() {
		if (mBuilder == null) {
			mBuilder = new ImageFetcherConfiguration.Builder(this, false);
		}
		return mBuilder.reset();
	}

	/**
	 * Mirrors backup: the parcelable key wins, then the serializable key; with neither present the
	 * result is null.
	 */
	private BaseCustomData restoreCustomData(Bundle savedInstanceState) {
		BaseCustomData customData = null;
		String key = Extras.key(K.BACKUP.CUSTOM_DATA_PARCELABLE);
		if (savedInstanceState.containsKey(key)) {
			customData = savedInstanceState.getParcelable(key);
		} else {
			key = Extras.key(K.BACKUP.CUSTOM_DATA_SERIALIZABLE);
			if (savedInstanceState.containsKey(key)) {
				customData = (BaseCustomData) savedInstanceState.getSerializable(key);
			}
		}
		return customData;
	}

	//
	// Android System API ----------->
	//

	private Class<?> getLauncherClass() {
		// Resolves the class of the first MAIN/LAUNCHER activity in this package; any failure,
		// such as an unloadable class, yields null.
		final PackageManager pm = getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		try {
			String packageName;
			String className;
			for (ResolveInfo info : infos) {
				packageName = info.activityInfo.packageName;
				if (packageName != null && packageName.length() != 0) {
					if (packageName.equals(getPackageName())) {
						className = info.activityInfo.name;
						if (className != null && className.length() != 0) {
							return Class.forName(className);
						}
					}
				}
			}
		} catch (final Exception e) {
			// ignore.
		}
		return null;
	}

}
