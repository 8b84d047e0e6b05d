/*
 * Decides whether to show a three-button rate-this-app dialog and stores the user's answer in the
 * app's private SharedPreferences, which are named after the package. Callers report app opens and
 * crashes through onAppRatingEvents, which increments stored counters. showAppRatingPrompt stops
 * early if the user has already rated or declined. Otherwise it runs checkRules, which requires,
 * in order, enough days of use, enough opens, no more than the allowed crashes, and at least 24
 * hours since a "later" answer. The thresholds are read from ConfigManager when the shared static
 * AppiRater is built, and the dialog is kept in a static field until destory clears it.
 */
package com.garlavo.android.nfl.library.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Date;

public class AppiRaterUtil {
	
	private static final String TAG = "ReviewLogger";
	
	/** open app event*/
	public static final int EVENT_TYPE_APPLICATION_OPEN = 1;
	
	/** app crash event*/
	public static final int EVENT_TYPE_APPLICATION_CRASH = 2;
	
	private static final String APPLINE_PHONE = "rateApp_appLink_phone";
	private static final String APPLINE_TABLET = "rateApp_appLink_tablet";
	
	/**
	 * 1000*60*60*24 is 86,400,000 ms, which fits in an int, so the product does not overflow
	 * before it is widened to long.
	 */
	private static final long PROMPT_TIME_DURATION = 1000 *60* 60 * 24; //24h
	
	/**
	 * While this is non-null, showAppRatingPrompt builds no new dialog, so at most one prompt is
	 * created between calls to destory.
	 */
	private static Dialog sRateDialog;
	
	/**
	 * A single shared instance whose thresholds and logging flag are fixed when the class is first
	 * loaded.
	 */
	static AppiRater sAppReter = new AppiRater();
	
	public static void showAppRatingPrompt(Context ctx) 
	{
		// Nothing happens unless rating is enabled in config; outside debug mode, a stored rate or
		// no-thanks answer ends the call before any rule is checked.
		if (sAppReter.appRate.enable) {
			final boolean debugMode = sAppReter.appRate.isDebugMode;
			final SharedPreferences sharePreferences = getSharedPreferences(ctx);
			
			if (!debugMode) {
				boolean hasOptReview = sAppReter.hasOptRating(sharePreferences);
				boolean promptNoThanks = sAppReter.hasOptNoThanks(sharePreferences);
				sAppReter.logger.i("[App_Rating] hasOptRating:" + hasOptReview);
				sAppReter.logger.i("[App_Rating] hasOptNoThanks:" + promptNoThanks);
				
				if (hasOptReview || promptNoThanks) 
				{
					return;
				}
			}
			
			// On its first call, checkRules also writes the first-use timestamp as a side effect.
			boolean canCheck = sAppReter.checkRules(ctx, sharePreferences, debugMode);
			if (canCheck) {
				if (sRateDialog == null) 
				{
					sRateDialog = createRatingPrompt(ctx, sharePreferences);
				}
			}
		}
	}
	
	/**
	 * Only drops the held reference so the next showAppRatingPrompt can build a new dialog; it
	 * does not dismiss the dialog.
	 */
	public static void destory() 
	{
		sRateDialog = null;
	}
	
	/**
	 * Bumps the open or crash counter for the event and returns whether the commit succeeded; an
	 * unknown event type changes nothing and returns false.
	 */
	public static boolean onAppRatingEvents(Context ctx, int eventType) 
	{
		// This is the same package-named preferences file that getSharedPreferences opens, so the
		// counters written here are the ones checkRules reads.
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		boolean commit = false;
		switch (eventType) {
			case EVENT_TYPE_APPLICATION_OPEN:
				commit = sAppReter.onApplicationOpen(sharedPreferences);
				break;
				
			case EVENT_TYPE_APPLICATION_CRASH:
				commit = sAppReter.onApplicationCrash(sharedPreferences);
				break;

			default:
				break;
		}
		return commit;
	}
	
	
	private static Dialog createRatingPrompt(final Context ctx, final SharedPreferences sharePreferences)
	{
		return DialogHelper.showAlertDialog(ctx, R.string.RATE_APP_TITLE, R.string.RATE_APP_MESSAGE, false, 
				new int[]{R.string.RATE_APP_NOW, R.string.RATE_APP_LATER, R.string.RATE_APP_NO_THANKS}, 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Neutral stores the no-thanks flag for good. Negative stores the current
						// time, which starts the 24-hour wait in checkRules. Positive stores the
						// rated flag and opens the review link. Every click then dismisses the
						// dialog.
						switch (which) 
						{
						case DialogInterface.BUTTON_NEUTRAL:
							/*if click no thanks, then don't show dialog in the future*/
							sAppReter.storePromptNoThanks(sharePreferences);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							sAppReter.createRetingPromptDate(sharePreferences);
							break;
						case DialogInterface.BUTTON_POSITIVE:
							sAppReter.storeOptReview(sharePreferences);
							/*support tablet*/
							String reviewUrl = ConfigManager.getValue(NFLManager.getInstance().isPhone() ? APPLINE_PHONE : APPLINE_TABLET);
                            if(StringUtil.isAllBlankSpace(reviewUrl))
                                reviewUrl = ctx.getString(R.string.RATE_APP_MARKET_LINK) + ctx.getPackageName();

                            /*configured market link, falling back to the default one*/
                            NFLUtils.openLinkSystemBroser(ctx, reviewUrl);
							break;
	
						default:
							break;
						}
						dialog.dismiss();
					}
				}); 
	}
	


	
	/**
	 * Keeps counters, answer flags and timestamps under reviewhelper.* keys, and holds the
	 * thresholds loaded from config.
	 */
	static class AppiRater {
		private static final String RATING_NOTHANKS = "reviewhelper.nothanks";
		private static final String RETING_APPOPEN = "reviewhelper.appopen";
		private static final String RATING_CRASH = "reviewhelper.crash";
		private static final String RATING_SHOWPROMPT = "reviewhelper.showprompt";
		private static final String RATING_APP_INSTALL = "reviewhelper.firstinstall";
		private static final String RATING_RATER = "reviewhelper.opt";
		
		private static final long ONE_DAY = 1000l * 60 * 60 * 24l;
		/**
		 * Boolean.valueOf yields true only for the text "true" in any case, so a missing or other
		 * value turns logging off.
		 */
		private final AppRateLogger logger = new AppRateLogger(Boolean.valueOf(ConfigManager.getValue("logging")));
		private final AppRate appRate= new AppRate(logger);
		
		private AppiRater() {}
		
		private boolean onApplicationOpen(final SharedPreferences sharePreferences) 
		{
			// Read, add one, write back; a missing key reads as 0, so the first open stores 1.
			int appOpen = sAppReter.getApplicationOpen(sharePreferences) + 1;
			return sharePreferences.edit().putInt(RETING_APPOPEN, appOpen).commit();
		}
		
		private boolean onApplicationCrash(final SharedPreferences sharePreferences) 
		{
			int appCrash = sAppReter.getApplicationCrash(sharePreferences) + 1;
			return sharePreferences.edit().putInt(RATING_CRASH, appCrash).commit();
		}
		
		
		/**
		 * Each rule is checked only when the one before it passes, or in debug mode. Example:
		 * thresholds of 3 days, 5 opens and 2 crashes, with 4 days, 6 opens, 1 crash and no stored
		 * prompt date, gives true; the same counts with a "later" answer 10 hours ago gives false.
		 */
		private boolean checkRules(Context ctx, final SharedPreferences sharePreferences, final boolean debugMode) 
		{
			boolean check = false;
			
			boolean checkInstall = checkDaysUse(sharePreferences);
			
			if (checkInstall || debugMode) {
				
				/*Field 2: app open*/
			int appOpen = getApplicationOpen(sharePreferences);
			boolean isAchieve = appOpen >= appRate.appOpens;
			logger.i("[App_Rating] appOpen:" + appOpen + " [Target]:" + appRate.appOpens);
			if (isAchieve || debugMode) {
								
					/*Field 3：crash for app*/
				int appCrash = getApplicationCrash(sharePreferences);
				boolean allowMaxCrash =  appCrash <= appRate.maxCrashes;
				logger.i("[App_Rating] appCrash:" + appCrash + " [Target]:" + appRate.maxCrashes);
				if (allowMaxCrash || debugMode) {
								
						/*check last prompt date*/
					long currentTimeMillis = System.currentTimeMillis();
					long promptTimeMillis = sharePreferences.getLong(RATING_SHOWPROMPT, 0);
					// A value of 0 means no "later" answer has been stored, so the prompt is
					// allowed at once.
					if (promptTimeMillis > 0) {
						logger.i("[App_Rating] promptDate:" + new Date(promptTimeMillis));
						// Example: a "later" at 09:00 yesterday checked at 10:00 today is 25
						// hours, which is at least 24, so the prompt is allowed.
						if (currentTimeMillis - promptTimeMillis >= PROMPT_TIME_DURATION && !debugMode) 
						{
							check = true;
						}
								
					} else {
						check = true;
					}
				}
					
					
					
				}
			}
			return check;
		}
		
		/*Field 1: days used*/
		private boolean checkDaysUse(final SharedPreferences sharePreferences) 
		{
			boolean flag = false;
			
			long currentTimeMillis = System.currentTimeMillis();
			// The first call stores the current time as the start stamp, so days are counted from
			// the first rating check and that first call sees 0 days.
			long firstInstallDate = sharePreferences.getLong(RATING_APP_INSTALL, 0);
			if (firstInstallDate == 0) 
			{
				storeAppInstallStamp(sharePreferences, currentTimeMillis);
				firstInstallDate = currentTimeMillis;
			}
			// Integer division rounds down: 47 hours counts as 1 day.
			int daysUse = (int) ((currentTimeMillis-firstInstallDate)/ONE_DAY);
			logger.i("[App_Rating] daysUse:" + daysUse + " [Target]" + appRate.daysUsed);
			if (daysUse >= appRate.daysUsed)
			{
				flag = true;
			}
			
			return flag;
		}

		
		
		
		
	/*prompt date*/
		final boolean createRetingPromptDate(final SharedPreferences sharePreferences) 
		{
			// Writing the current time here restarts the 24-hour wait that checkRules enforces.
			return sharePreferences.edit().putLong(RATING_SHOWPROMPT, System.currentTimeMillis()).commit();
		}

		final boolean storeOptReview(final SharedPreferences sharePreferences) 
		{
			return sharePreferences.edit().putBoolean(RATING_RATER, true).commit();
		}
		
		/*no thanks flag*/
		final boolean storePromptNoThanks(final SharedPreferences sharePreferences) 
		{
			return sharePreferences.edit().putBoolean(RATING_NOTHANKS, true).commit();
		}
		
		private boolean storeAppInstallStamp(final SharedPreferences sharePreferences, final long stampTime) 
		{
			 return sharePreferences.edit().putLong(RATING_APP_INSTALL, stampTime).commit();
		}
	
		
	/*Check*/
		private boolean hasOptRating(final SharedPreferences sharePreferences) 
		{
			// Either this flag or the no-thanks flag makes showAppRatingPrompt return early
			// outside debug mode.
			return sharePreferences.getBoolean(RATING_RATER, false);
		}
		/*no thanks flag*/
		private boolean hasOptNoThanks(final SharedPreferences sharePreferences) 
		{
			return sharePreferences.getBoolean(RATING_NOTHANKS, false);
		}
		
		
		private int getApplicationOpen(final SharedPreferences sharePreferences) 
		{
			return sharePreferences.getInt(RETING_APPOPEN, 0);
		}
		
		private int getApplicationCrash(final SharedPreferences sharePreferences)
		{
			return sharePreferences.getInt(RATING_CRASH, 0);
		}
		
		
		
		/**
		 * Reads the thresholds once. enable is true only for the text "true", and any number that
		 * is missing or cannot be parsed becomes 0.
		 */
		private final class AppRate {
			
			private final boolean enable;
			private final int daysUsed;
			private final int appOpens;
			private final int maxCrashes;
			
			/*For Debug mode*/
			private final boolean isDebugMode = false;
			
			public AppRate(AppRateLogger logger) 
			{
				this.enable = Boolean.valueOf(ConfigManager.getValue("rateApp_enable"));
				this.daysUsed = formatStringToInteger(ConfigManager.getValue("rateApp_daysUsed"));
				this.appOpens = formatStringToInteger(ConfigManager.getValue("rateApp_appOpens"));
				this.maxCrashes = formatStringToInteger(ConfigManager.getValue("rateApp_maxCrashes"));
				if (logger != null && logger.canPrintLogger()) 
				{
					logger.i("App_Rating[T]: enable:" + enable + " | appOpens:" + appOpens + " | daysUsed:" + daysUsed + " | maxCrashes:" + maxCrashes);
				}
			}
			
			/**
			 * Any parse failure, including null input, returns 0. A threshold of 0 lets the days
			 * and opens rules pass at once, and allows no crashes.
			 */
			private int formatStringToInteger(String value) 
			{
				int result=0;
				try {
					result = Integer.valueOf(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			
		}
	}
	
	private static SharedPreferences getSharedPreferences(Context ctx)
	{
		SharedPreferences sharePreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return sharePreferences;
	}
	
	/**
	 * Writes to Log.i under TAG only when the flag given at construction is true.
	 */
	private static class AppRateLogger {
		
		private final boolean mLogger;
		
		public AppRateLogger(boolean mLogger)
		{
			this.mLogger = mLogger;
		}
		
		public boolean canPrintLogger() 
		{
			return mLogger;
		}
		
		public void i(String message) 
		{
			if (mLogger) 
			{
				Log.i(TAG, message);
			}
		}
	}
}
