/*
 * Shows a playoff upsell dialog at most once per 24 hours. It appears only when config enables it,
 * the account asks for the upsell and a PLAYOFFS package is in the account's package list.
 * Accepting broadcasts a request to open the account page on the playoff section; cancelling just
 * closes the dialog.
 */
package com.garlavo.android.nfl.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.NFLPackages;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class PlayoffUtil
{
	/**
	 * 24 hours in milliseconds: 86,400,000.
	 */
	private static final long PROMPT_PLAYOFF_DURATION = 24 * 60 * 60 * 1000;
	private static final String PLAYOFF_PACKAGE       = "PLAYOFFS";

	public static void promptPlayoff(final Context context)
	{
		if (!needPromptPlayoff(context))
		{
			return;
		}

		// The time is stored before the dialog shows, so the 24-hour wait starts even if the user
		// dismisses it.
		SettingsUtil.setPromptPlayoffTime(context, System.currentTimeMillis());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(0);
		builder.setTitle(R.string.PLAYOFF_ARE_YOU_READY);
		builder.setMessage(R.string.PLAYOFF_AROUND_THE_COMER);
		builder.setPositiveButton(R.string.PLAYOFF_GETPALYOFF, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Extras.key(K.SHOW_ACCOUNT_PAGE_RECEIVER.ACTION));
				intent.putExtra(Extras.key(K.SHOW_ACCOUNT_PAGE_RECEIVER.SHOW_PLAYOFF), true);
				context.sendBroadcast(intent);
			}
		});

		builder.setNegativeButton(R.string.ACCOUNT_SUB_PROMPT_DLG_BUTTON_CANCEL, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});

		builder.show();
	}

	private static boolean needPromptPlayoff(final Context context)
	{
		if (context == null)
		{
			return false;
		}

		boolean showPlayoffsUpsellFlag = ParseUtil.parseBoolean(ConfigManager.getValue("showPlayoffsUpsell"));
		if (!showPlayoffsUpsellFlag)
		{
			return false;
		}

		BaseAccount account = CustomData.getCurrentInstance().getAccount();
		if (!account.needPlayoffUpsell())
		{
			return false;
		}

		long previousTime = SettingsUtil.getPromptPlayoffTime(context);
		long currentTime = System.currentTimeMillis();
		long timeDiffrent = currentTime - previousTime;
		// A stored time of 0 or less counts as never prompted. A prompt 23 hours ago blocks, and
		// one 25 hours ago allows.
		if (previousTime > 0 && timeDiffrent < PROMPT_PLAYOFF_DURATION)
		{
			return false;
		}

		ArrayList<NFLPackages.NFLPackage> packagesList = account.getPackagesList();
		if (null == packagesList)
			return false;

		for (NFLPackages.NFLPackage statusItem : packagesList)
		{
			// Null entries are skipped, and the SKU match ignores case.
			if ((null != statusItem) && PLAYOFF_PACKAGE.equalsIgnoreCase(statusItem.getSku()))
			{
				return true;
			}
		}

		return false;
	}

}
